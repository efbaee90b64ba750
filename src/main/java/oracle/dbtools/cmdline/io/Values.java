package oracle.dbtools.cmdline.io;

import java.io.IOException;

import javax.inject.Inject;

import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/* Class to encapsulate other definitions of values.
 * Basically this is a wrapper to oracle.dbtools.common.util.PrimitiveTypes
 */
@Provides
public class Values {

	@Inject
	Values(Secrets secrets){
		this.secrets = secrets;
	}

	/**
	 * Return the primitive type as a string. If the object is a primitive or
	 * String type then return as a string. Otherwise throw.
	 *
	 * <pre>
	 * // Return the prompt as a string
	 * return asString(prompt);
	 * </pre>
	 *
	 * @param value the object to convert
	 * @return the String from value
	 */
	final String asString(Object value) {
		return oracle.dbtools.common.util.PrimitiveTypes.string(value);
	}

	/**
	 * Given a string convert to the correct object type. If the type is a
	 * primitive or String type converted from the String. Otherwise throw.
	 *
	 * <pre>
	 * // Return the string as an Integer
	 * return valueOf(Integer.class, "123" ) ;
	 * </pre>
	 *
	 * @param type to convert to
	 * @param value either a String or a value as a String
	 * @return the type converted
	 */
	final <T> T valueOf(Class<T> type, String value) {
		return oracle.dbtools.common.util.PrimitiveTypes.valueOf(value, type);
	}

    /**
     * Only arrays are accepted; any other type throws IllegalArgumentException. A non-null object
     * is required, since getClass() is called first.
     */
    public String asSecret( Object object ) throws IOException {
        // The isArray check passes for any array type, but the cast below then fails with
        // ClassCastException unless it is a char[].
        if( object.getClass().isArray()) {
            char[] c = (char[]) object;
            return secrets.encrypt(c);
        }
        throw new IllegalArgumentException("Must be a char[] array");
    }
    Secrets secrets(){
       return secrets;
    }

    
    /**
     * This is the reverse of asSecret: the chars are turned into a String and then decrypted by
     * the same Secrets instance.
     */
    public char [] secret( char [] cipherText) throws IOException {
        return secrets.decrypt(new String(cipherText));
    }
	private final Secrets secrets;
	public static Values getInstance(){
	   return INSTANCE;
	}
	/**
	 * The shared instance is built eagerly when the class loads, using Secrets.getInstance()
	 * rather than injection.
	 */
	private static final Values INSTANCE = new Values(Secrets.getInstance());
}
