package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * There are two categories of pool type:
 * 
 * Legacy Pool Types: Categorise ORDS pools by suffix.
 * 
 * Modern Pool Types: Categorise other ORDS pools by location and use case.
 * Modern pool types can be injected into the consuming {@link Connection}
 */
public enum PoolType
	implements MaybeInjectable {


	/**
	 * Legacy pool type: require configuration and activation using the Pool API.
	 * May not be injected into consuming {@link Connection}.
	 */	
	APEX_LISTENER( "_al" ),
	
	/**
	 * Legacy pool type: require configuration and activation using the Pool API.
	 * May not be injected into consuming {@link Connection}.
	 */
	APEX_REST_PUBLIC_USER( "_rt" ),

	/**
	 * Modern pool type: must not require configuration.
	 * Can be injected into consuming {@link Connection}.
	 * 
	 * TODO implement
	 */
	EMBEDDED( "" ),

	/**
	 * Modern pool type: must not require configuration.
	 * Can be injected into consuming{@link Connection}.
	 * 
	 * TODO implement
	 * 
	 */	
	LOCAL( "" ),
	
	/**
	 * Legacy pool type: require configuration and activation using the Pool API.
	 * May not be injected into consuming {@link Connection}.
	 */	
	ORDS_PUBLIC_USER( "_pu" ), // ORDS Public User
	// TODO Use 'PU' instead of 'ORDS_PUBLIC_USER' as base pool name, e.g. hr.PU.
	
	/**
	 * Legacy pool type: require configuration and activation using the Pool API.
	 * May not be injected into consuming {@link Connection}.
	 */	
	PLSQL( "" ),
	
	/**
	 * Modern pool type: must not require configuration.
	 * Can be injected into consuming {@link Connection}.
	 * 
	 * TODO implement
	 */	
	REMOTE( "" );

	private final String suffix;

	private PoolType(
		String suffix ) {

		this.suffix = suffix;
	}

	private static final Set<TypeQualifier<Connection>> DO_NOT_INJECT =
		Collections.emptySet();

	private static final String FILE_EXTENSION = ".xml";

	private static final Set<TypeQualifier<Connection>> INJECT_NON_LEGACY_POOL =
		new LinkedHashSet<>( Arrays.asList( TypeQualifier.provides( Connection.class ) ) );

	/**
	 * Only these three suffixes are stripped by basePoolName; types with an empty suffix add
	 * nothing.
	 */
	private static final List<String> SUFFIXES =
		Arrays.asList( APEX_LISTENER.suffix, APEX_REST_PUBLIC_USER.suffix, ORDS_PUBLIC_USER.suffix );
	
	@Override
	public Set<TypeQualifier<Connection>> injectionConstraints() {

		if ( injectsConnection() ) {

			return INJECT_NON_LEGACY_POOL;
		}

		return DO_NOT_INJECT;
	}

	@Override
	public boolean injectsConnection() {

		return !isLegacy();
	}

	public boolean isLegacy() {

		// Every type except LOCAL, REMOTE and EMBEDDED is legacy and gets no Connection injection.
		return this != LOCAL && this != REMOTE && this != EMBEDDED;
	}

	public boolean validate() {
		// EMBEDDED and REMOTE are the only types that fail validation.
		return
			this == LOCAL || isLegacy();
	}
	
	/**
	 * Strips any known suffix, lower-cases the base name and appends this type's suffix, e.g.
	 * "HR_pu.xml" as APEX_LISTENER gives "hr_al".
	 */
	public String poolName(
		String name ) {

		final String basePool = basePoolName( name );

		final StringBuilder b =
			new StringBuilder( name.length() );

		b.append( basePool.toLowerCase() );
		b.append( suffix );

		return b.toString();
	}

	/**
	 * Read pool name from a file name, e.g. foo.xml -> foo.
	 */
	public static String basePoolName(
		String name ) {

		String basePool =
			stripFileExtension( name );

		String suffix =
			suffix( basePool );

		// The suffix starts at the last underscore, e.g. "hr_rt" gives "_rt" and base "hr";
		// "my_pool" keeps its name because "_pool" is not known.
		if ( SUFFIXES.contains( suffix ) ) {

			basePool =
				basePool.substring( 0, basePool.length() - suffix.length() );
		}

		return basePool;
	}

	public interface Abbreviations {

		String APEX_LISTENER = "al";
		String APEX_REST_PUBLIC_USER = "rt";
		String EMBEDDED = "em";
		String LOCAL = "lo";
		String ORDS_PUBLIC_USER = "pu";
		String PLSQL = "pl";
		String REMOTE = "re";
	}

	public static PoolType of(
		String token ) {

		PoolType poolType;

		// Abbreviations are case-sensitive, and "pl" or any unknown token maps to PLSQL; a null
		// token throws NullPointerException.
		switch ( token )  {

		case Abbreviations.APEX_LISTENER:

			poolType = APEX_LISTENER;
			break;

		case Abbreviations.APEX_REST_PUBLIC_USER:

			poolType = APEX_REST_PUBLIC_USER;
			break;

		case Abbreviations.ORDS_PUBLIC_USER:

			poolType = ORDS_PUBLIC_USER;
			break;

		case Abbreviations.EMBEDDED:

			poolType = EMBEDDED;
			break;

		case Abbreviations.LOCAL:

			poolType = LOCAL;
			break;

		case Abbreviations.REMOTE:

			poolType = REMOTE;
			break;

		default:

			poolType = PLSQL;
			break;
		}

		return poolType;
	}
	
	public static final PoolType poolType(
		CharSequence fileName ) {

		final String name =
			stripFileExtension( fileName );

		final String suffix =
			suffix( name );

		if ( suffix != null ) {

			for ( PoolType poolType : values() ) {

				// Types with an empty suffix are skipped, so names without a known suffix fall
				// back to PLSQL.
				if ( !poolType.suffix.isEmpty() && poolType.suffix.equals( suffix) ) {

					return poolType;
				}
			}
		}

		return PLSQL;
	}

	private static String stripFileExtension(
		CharSequence fileName ) {

		String text =
			fileName.toString();

		// Only a lower-case ".xml" ending is removed.
		if ( text.endsWith( FILE_EXTENSION ) ) {

			text =
				text.substring( 
					0, 
					text.length() - FILE_EXTENSION.length() );
		}

		return text;
	}

	private static String suffix(
		String name ) {

		int suffix = name.lastIndexOf( '_' );

		if ( suffix != -1 ) {

			String text = name.substring( suffix );
			return text;
		}

		return null;
	}

}
