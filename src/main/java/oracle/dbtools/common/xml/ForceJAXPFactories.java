/*
 * Picks concrete JAXP and StAX factory implementations, preferring the JDK's bundled internal
 * Xalan, Xerces and StAX classes over the standard discovery done by each factory's newInstance.
 * The constructor resolves those classes by name once and stores them in final fields; for the
 * transformer it stores a static creation method instead of a class. Each accessor then builds
 * from the stored class or method, and falls back to the standard newInstance lookup when the
 * field is null or instantiation yields nothing. On a runtime where java.lang.Module exists, every
 * field stays null, so only standard lookup is used there.
 */
package oracle.dbtools.common.xml;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPathFactory;

import oracle.dbtools.common.util.Reflections;

class ForceJAXPFactories implements JAXPFactory {

    ForceJAXPFactories() {
        // Decided once per instance; the result controls whether any internal class is looked up
        // at all.
        boolean usesModules = usesModules();

        if (usesModules) {
            // With all five fields null, every accessor goes straight to the standard newInstance
            // lookup.
            transformerFactoryMethod = null;
            documentBuilderFactoryType = null;
            saxParserFactoryType = null;
            xpathFactoryType = null;
            xmlInputFactoryType = null;
        } else {
            final Class<? extends TransformerFactory> transformerFactoryType =
                    load("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl",
                            TransformerFactory.class);

            // A local is used because the final field can be assigned only once, after the lookup
            // has settled on either the method or null.
            Method transformerFactoryMethod = null;
            if (transformerFactoryType == null) {
                transformerFactoryMethod = null;
            } else {
                try {
                    // Any throwable from the method lookup, including linkage errors, is
                    // swallowed, so a failed lookup does not abort construction and the
                    // transformer accessor falls back instead.
                    transformerFactoryMethod =
                            Reflections.method(transformerFactoryType, "newTransformerFactoryNoServiceLoader");
                } catch (Throwable t) {
                    transformerFactoryMethod = null;
                }
            }
            this.transformerFactoryMethod = transformerFactoryMethod;

            // Each load returns null when the class can't be resolved, leaving that factory on the
            // standard lookup.
            documentBuilderFactoryType =
                    load("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl",
                            DocumentBuilderFactory.class);
            saxParserFactoryType =
                    load("com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl",
                            SAXParserFactory.class);
            xpathFactoryType =
                    load("com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl",
                            XPathFactory.class);
            xmlInputFactoryType =
                    load("com.sun.xml.internal.stream.XMLInputFactoryImpl",
                            XMLInputFactory.class);
        }
    }

    @Override
    public DocumentBuilderFactory documentBuilderFactory() {
        if (documentBuilderFactoryType == null) {
            return DocumentBuilderFactory.newInstance();
        }
        // Both arguments are evaluated before nvl runs, so the standard newInstance lookup is
        // performed on every call even when the internal type instantiates; the same holds for the
        // other accessors that use nvl.
        return nvl(newInstance(documentBuilderFactoryType), DocumentBuilderFactory.newInstance());
    }

    @Override
    public SAXParserFactory saxParserFactory() {
        if (saxParserFactoryType == null) {
            return SAXParserFactory.newInstance();
        }
        return nvl(newInstance(saxParserFactoryType), SAXParserFactory.newInstance());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ForceJAXPFactories [documentBuilderFactoryType=");
        builder.append(documentBuilderFactoryType);
        builder.append(", saxParserFactoryType=");
        builder.append(saxParserFactoryType);
        builder.append(", transformerFactoryMethod=");
        builder.append(transformerFactoryMethod);
        builder.append(", xmlInputFactoryType=");
        builder.append(xmlInputFactoryType);
        builder.append(", xpathFactoryType=");
        builder.append(xpathFactoryType);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public TransformerFactory transformerFactory() {
        if (transformerFactoryMethod == null) {
            return TransformerFactory.newInstance();
        }
        try {
            // The method is static, so it is invoked with a null receiver and no arguments;
            // Class.cast checks that the result is a TransformerFactory and passes null through to
            // nvl unchanged.
            final Object instance = transformerFactoryMethod.invoke(null);
            return nvl(TransformerFactory.class.cast(instance), TransformerFactory.newInstance());
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // Reflective failures fall back to standard discovery instead of propagating to the
            // caller.
            return TransformerFactory.newInstance();
        }
    }

    @Override
    public XMLInputFactory xmlInputFactory() {
        if (xmlInputFactoryType == null) {
            return XMLInputFactory.newInstance();
        }
        return nvl(newInstance(xmlInputFactoryType), XMLInputFactory.newInstance());
    }

    @Override
    public XPathFactory xpathFactory() {
        if (xpathFactoryType == null) {
            return XPathFactory.newInstance();
        }
        return nvl(newInstance(xpathFactoryType), XPathFactory.newInstance());
    }

    /**
     * Resolves a class by name through Class.forName and casts it unchecked to the requested
     * factory subtype; any exception, such as ClassNotFoundException, becomes null.
     */
    private static <T> Class<? extends T> load(String typeName, Class<T> type) {
        try {
            @SuppressWarnings("unchecked")
            final Class<? extends T> worksWell = (Class<? extends T>) Class.forName(typeName);
            return worksWell;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates an instance through the declared no-argument constructor; any exception from the
     * lookup, from access checks or from the constructor itself becomes null, so callers can fall
     * back.
     */
    private static <T> T newInstance(Class<? extends T> type) {
        try {
            final T instance = type.getDeclaredConstructor().newInstance();
            return instance;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns expected unless it is null, in which case it returns fallback; for example nvl(null,
     * f) gives f.
     */
    private static <T> T nvl(T expected, T fallback) {
        if (expected == null) {
            return fallback;
        }
        return expected;
    }

    /**
     * Detects a module-system runtime by whether java.lang.Module can be loaded; if it is absent,
     * the runtime is older and the internal classes are loaded directly.
     */
    private static boolean usesModules() {
        try {
            Class.forName("java.lang.Module");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Each field is null when its internal implementation is unavailable or modules are in use,
     * and the accessors treat null as a signal to use standard discovery.
     */
    private final Class<? extends DocumentBuilderFactory> documentBuilderFactoryType;
    private final Class<? extends SAXParserFactory> saxParserFactoryType;
    private final Method transformerFactoryMethod;
    private final Class<? extends XMLInputFactory> xmlInputFactoryType;
    private final Class<? extends XPathFactory> xpathFactoryType;
}
