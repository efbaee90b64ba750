/*
 * Wraps java.lang.reflect lookups so that callers get either a plain result or an unchecked
 * exception from unrecoverable(...), never a checked reflection exception. Name-based field access
 * goes through field(...), which walks the superclass chain up to but not including Object. The
 * fieldValue overloads then force accessibility before reading or writing. The Selector from
 * hasAnnotations and the annotated-constructor filter both test elements for annotations; the
 * filter does this through addElementsAnnotatedWith.
 */
package oracle.dbtools.common.util;

import static oracle.dbtools.common.UnrecoverableException.unrecoverable;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public abstract class Reflections {

    /**
     * Exact classes that isPrimitive treats as simple values besides real primitives: the wrappers
     * plus String, BigDecimal and BigInteger. Subclasses are not matched because the check uses
     * equals.
     */
    private static final Class<?>[] PRIMITIVES = { String.class, Integer.class, Boolean.class, Double.class, Long.class,
            Short.class, Byte.class, Character.class, Float.class, BigDecimal.class, BigInteger.class };

    public static Iterable<Annotation> annotations(Class<?> clazz) {
        return Arrays.asList(clazz.getAnnotations());
    }

    public static Iterable<Annotation> annotations(final Field f) {
        return Arrays.asList(f.getAnnotations());
    }

    /**
     * Any Throwable from loading, including linkage or initialization errors, yields false.
     * Class.forName also initializes the class when it succeeds.
     */
    public static boolean available(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * Parameter types are resolved by Class.forName, so primitive names such as "int" are not
     * found and the result is false. getMethod sees only public methods, inherited ones included.
     */
    public static boolean available(String className, String methodName, String... parameterTypeNames) {
        try {
            Class<?> clazz = Class.forName(className);
            Class<?>[] parameterTypes = new Class<?>[parameterTypeNames.length];
            for (int i = 0; i < parameterTypeNames.length; i++) {
                parameterTypes[i] = Class.forName(parameterTypeNames[i]);
            }

            clazz.getMethod(methodName, parameterTypes);
            return true;
        } catch (ClassNotFoundException | SecurityException | NoSuchMethodException e) {
            return false;
        }
    }

    public static Class<?> clazz(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw unrecoverable(e);
        }
    }

    /**
     * getDeclaredConstructor finds constructors of any visibility, but only on clazz itself.
     * NoSuchMethodException and any other failure come back wrapped by unrecoverable.
     */
    public static <T> Constructor<T> constructor(final Class<T> clazz, final Class<?>... parameterTypes) {
        try {
            return clazz.getDeclaredConstructor(parameterTypes);
        } catch (Exception e) {
            throw unrecoverable(e);
        }
    }

    public static Iterable<Method> declaredMethods(final Class<?> clazz) {
        return Arrays.asList(clazz.getDeclaredMethods());
    }

    /**
     * The nearest declaration wins, so a subclass field shadows a same-named superclass field. A
     * lookup failure at one level is ignored and the search moves up. Starting from Object.class
     * or null finds nothing and throws NoSuchFieldException.
     */
    public static Field field(final Class<?> clazz, final String name) throws NoSuchFieldException {
        Field field = null;
        Class<?> curr = clazz;
        while (field == null && curr != null && !curr.equals(Object.class)) {
            try {
                field = curr.getDeclaredField(name);
            } catch (@SuppressWarnings("unused") Exception e) {
            }
            curr = curr.getSuperclass();
        }
        if (null == field) {
            throw new NoSuchFieldException(name);
        }
        return field;
    }

    /**
     * Collects the subclass fields first, then each superclass in turn, including static and
     * private fields. A shadowed name appears once per declaring class, and Object's fields are
     * left out.
     */
    public static Iterable<Field> fields(Class<?> clazz) {
        ArrayList<Field> fields = new ArrayList<Field>();
        Class<?> curr = clazz;
        while (curr != null && !curr.equals(Object.class)) {
            Field[] current = curr.getDeclaredFields();
            for (Field field : current) {
                fields.add(field);
            }
            curr = curr.getSuperclass();
        }
        return fields;
    }

    /**
     * A null instance returns null without touching f. Otherwise f is made accessible, and that
     * change stays on the Field object passed in.
     */
    public static Object fieldValue(Object instance, final Field f) {
        if (instance != null) {
            f.setAccessible(true);
            try {
                return f.get(instance);
            } catch (Exception e) {
                throw unrecoverable(e);
            }
        }
        return null;
    }

    public static Object fieldValue(Object instance, final String name) {
        if (instance != null) {
            try {
                // Uses the runtime class of instance, so fields declared in subclasses of the
                // static type are found. A missing name surfaces as an unrecoverable exception.
                Field f = field(instance.getClass(), name);
                f.setAccessible(true);
                return f.get(instance);
            } catch (Exception e) {
                throw unrecoverable(e);
            }
        }
        return null;
    }

    public static void fieldValue(Object instance, final String name, Object value) {
        if (instance != null) {
            try {
                Field f = field(instance.getClass(), name);
                f.setAccessible(true);
                // Don't try to set primitive to null
                if (f.getType().isPrimitive() && null == value) {
                    return;
                }
                // A null value only reaches this line for reference fields; a null aimed at an int
                // field returns above, leaving the old number in place. A non-null value of the
                // wrong type makes set throw, and that exception is wrapped.
                f.set(instance, value);
            } catch (Exception e) {
                throw unrecoverable(e);
            }
        }
    }

    /**
     * Only constructors declared on type itself are checked, in getDeclaredConstructors order. If
     * none carries the annotation, the result is an empty array.
     */
    public static <T extends Annotation> Constructor<?>[] getConstructorsAnnotatedWith(final Class<?> type,
            final Class<T> annotationType) {
        ArrayList<Constructor<?>> constructors = new ArrayList<Constructor<?>>();
        Constructor<?>[] current = type.getDeclaredConstructors();
        addElementsAnnotatedWith(current, constructors, annotationType);
        return constructors.toArray(new Constructor[constructors.size()]);
    }

    /**
     * Each call returns a new stateless Selector for use with the Selectors combinators. It is
     * true when the field carries any annotation.
     */
    public static Selector<Field> hasAnnotations() {
        return new Selector<Field>() {

            @Override
            public Boolean apply(Field x) {
                return x.getAnnotations().length > 0;
            }

        };
    }

    /**
     * Example: int.class is true through Class.isPrimitive, Integer.class is true through the
     * table, and Number.class is false.
     */
    public static boolean isPrimitive(Class<?> type) {
        boolean isPrimitive = type.isPrimitive();
        if (!isPrimitive) {
            for (Class<?> c : PRIMITIVES) {
                if (c.equals(type)) {
                    isPrimitive = true;
                    break;
                }
            }
        }
        return isPrimitive;
    }

    /**
     * Return types are ignored. The test passes when the names and the exact parameter lists match
     * and actual is declared in the expected class or a subtype of it. Example: expected
     * Object.toString with actual String.toString gives true; the reverse gives false.
     */
    public static boolean matches(final Method expected, final Method actual) {
        if (expected.getName().equals(actual.getName())) {
            if (Arrays.equals(expected.getParameterTypes(), actual.getParameterTypes())) {
                Class<?> expectedDeclaredType = expected.getDeclaringClass();
                Class<?> actualDeclaredType = actual.getDeclaringClass();
                return expectedDeclaredType.isAssignableFrom(actualDeclaredType);
            }
        }
        return false;
    }

    /**
     * Searches only methods declared on clazz itself, of any visibility, not inherited ones. The
     * NoSuchMethodException is thrown inside the try, so it also leaves wrapped by unrecoverable.
     * Null arguments raise a bare NullPointerException before the search starts.
     */
    public static Method method(final Class<?> clazz, final String name, final Class<?>... parameterTypes) {
        if (clazz == null || name == null || parameterTypes == null) {
            throw new NullPointerException();
        }
        try {
            for (Method m : clazz.getDeclaredMethods()) {
                if (name.equals(m.getName()) && Arrays.equals(parameterTypes, m.getParameterTypes())) {
                    return m;
                }
            }
            throw new NoSuchMethodException(name + "(" + Arrays.toString(parameterTypes) + ")");
        } catch (Exception e) {
            throw unrecoverable(e);
        }
    }

    /**
     * Uses the declared no-argument constructor without forcing accessibility, unlike the
     * Constructor overload below. A missing or inaccessible constructor surfaces wrapped.
     */
    public static <T> T newInstance(final Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw unrecoverable(e);
        }
    }

    public static <T> T newInstance(final Constructor<T> ctor, final Object... args) {
        try {
            // Forcing access lets non-public constructors obtained from constructor(...) be
            // invoked. Exceptions thrown by the constructor itself arrive as
            // InvocationTargetException and are wrapped.
            ctor.setAccessible(true);
            final T t = ctor.newInstance(args);
            return t;
        } catch (Exception e) {
            throw unrecoverable(e);
        }
    }

    /**
     * Appends, in array order, each element that carries annotationType directly according to
     * getAnnotation. The matches collection is changed in place.
     */
    private static <T extends AnnotatedElement, A extends Annotation> void addElementsAnnotatedWith(
            final T[] elements, final Collection<T> matches, final Class<A> annotationType) {
        for (T element : elements) {
            if (element.getAnnotation(annotationType) != null) {
                matches.add(element);
            }
        }
    }

}
