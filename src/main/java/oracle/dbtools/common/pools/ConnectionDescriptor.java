/*
 * Classifies a JDBC connection for pooling by reading the session's container id, container name
 * and session user, then decides whether the connection may switch containers, look up schema
 * metadata, proxy to schemas or resolve schemas. descriptor() builds an instance from a live
 * connection and configuration, and schema(DataSourceIdentifier) derives a new instance for a
 * target container or schema. Every field is final, so each change yields a new descriptor. The
 * two transient flags affect the capability checks but are left out of equals, hashCode and
 * toString.
 */
package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.plugin.api.conf.Configuration;

public class ConnectionDescriptor {
	
	/**
	 * Oracle deployment kind, derived from the container name by type() or fixed by the caller.
	 */
	public static enum OracleConnectionType {
		
		CDB,
		NON_CONTAINER,
		NON_ORACLE,
		PDB;
		
		/**
		 * NON_CONTAINER and NON_ORACLE both fall to the default branch and get DBA.
		 */
		public String defaultDBARole() {
			
			switch ( this ) {
			case CDB:
				
				return DEFAULT_CDB_DBA_ROLE;
				
			case PDB:
				
				return DEFAULT_PDB_DBA_ROLE;
				
			default:
				
				return DEFAULT_NONCONTAINER_DBA_ROLE;
			}
		}
		
		public boolean supportsContainerSwitch() {
			return CDB == this;
		}
		
		public boolean supportsSchemaLookup() {
			
			return NON_CONTAINER == this || PDB == this;
		}
		
		/**
		 * The root name is matched case-insensitively, so "cdb$root" gives CDB. A null name gives
		 * NON_CONTAINER, and any other name, e.g. "SALES", is treated as PDB.
		 */
		static OracleConnectionType type(
			String containerName ) {
			
			if ( isRootContainer( containerName ) ) {
		
				return CDB;
				
			}
			
			if ( containerName == null ) {
			
				return NON_CONTAINER;
				
			}
			
			// TODO can we assume all other cases are PDBs successfully
			
			return PDB;
			
		}
	}
	
	private final ConnectionType type;

	private final String container;
	private final OracleConnectionType oracleType;
	/**
	 * The transient flags are excluded from equality, so descriptors differing only in them
	 * compare and hash as equal.
	 */
	private final transient boolean containerSwitchDisabled;
	private final transient boolean publicUser;
	
	private final String schema;

	
	ConnectionDescriptor(
		ConnectionType type,
		OracleConnectionType oracleType,
		String container,
		String schema ) {
		
		// publicUser is derived from the name alone with no connection probe, so only an
		// ORDS_PUBLIC_USER name yields true.
		this( type, oracleType, container, schema, false, isPublicUser( schema ) );
		
	}
	
	ConnectionDescriptor(
		ConnectionType type,
		OracleConnectionType oracleType,
		String container,
		String schema, 
		boolean containerSwitchDisabled ) {
		
		this( type, oracleType, container, schema, containerSwitchDisabled, isPublicUser( schema ) );
		
	}
	
	ConnectionDescriptor(
		ConnectionType type,
		OracleConnectionType oracleType,
		String container,
		String schema,
		boolean containerSwitchDisabled,
		boolean publicUser ) {
		
		this.type = type;
		this.oracleType = oracleType;
		this.container = container;
		this.schema = schema;
		this.containerSwitchDisabled = containerSwitchDisabled;
		this.publicUser = publicUser;
		
	}

	public String defaultDBARole() {

		return oracleType.defaultDBARole();

	}

	@Override
	public boolean equals(
		Object obj ) {
		if ( this == obj ) {
			return true;
		}
		
		if ( !( obj instanceof ConnectionDescriptor ) ) {
			return false;
		}
		
		ConnectionDescriptor other = (ConnectionDescriptor) obj;

		// Compares container, oracleType, schema and type only, matching the fields hashed in
		// hashCode.
		return
			Objects.equals( container, other.container )
				&& oracleType == other.oracleType
				&& Objects.equals( schema, other.schema )
				&& type == other.type;
		
	}
	
	@Override
	public int hashCode() {
		
		return Objects.hash( container, oracleType, schema, type );
		
	}
	
	public boolean isCDB() {
		
		// OTHER connections are never CDB, whatever oracleType holds.
		switch ( type ) {
		case OTHER:
			
			return false;
		
		default:
			
			return OracleConnectionType.CDB == oracleType;
		}		
	}
	
	public boolean isPublicUser() {
		
		return publicUser;
		
	}
	
	/**
	 * With a service in the id, the container is cleared, and CDB or PDB collapses to PDB while
	 * NON_CONTAINER and NON_ORACLE are kept. Without a service, the container comes from the id or
	 * this descriptor and is reclassified by name: a CDB descriptor given container "HR" becomes
	 * PDB. Naming a schema resets publicUser to false.
	 */
	public ConnectionDescriptor schema(
		DataSourceIdentifier id ) {
		
		// TODO clean this logic up
		
		final String container =
			id.service() != null ? null :
			id.container() == null ? this.container : id.container();
		
		final String schema =
			id.schema() == null ? this.schema : id.schema();
		
		final OracleConnectionType oracleType;
		
		if ( id.service() == null ) {
			
			oracleType = OracleConnectionType.type( container );
			
		}
		else {

			switch ( this.oracleType ) {
			case NON_CONTAINER:
				
				oracleType = OracleConnectionType.NON_CONTAINER;
				break;
				
			case NON_ORACLE:
				
				oracleType = OracleConnectionType.NON_ORACLE;
				break;
				
			default:
				
				oracleType = OracleConnectionType.PDB;
				
			}
		}
		
		final boolean publicUser =
			id.schema() == null ? this.publicUser : false;
		
		return new ConnectionDescriptor( type, oracleType, container, schema, containerSwitchDisabled, publicUser );
		
	}
	
	/**
	 * Ability to switch the container of the connection.
	 */
	public boolean supportsContainerSwitch() {

		// Configuration-level disabling overrides every other check.
		if ( containerSwitchDisabled ) {
			return false;
		}
		
		switch ( type ) {
		case OTHER:
			
			return false;
		
		// EMULATOR connections skip the public-user requirement that the default branch imposes.
		case EMULATOR:

			return oracleType.supportsContainerSwitch();
			
		default:

			return oracleType.supportsContainerSwitch() && isPublicUser();
			
		}

	}	
	
	/**
	 * Ability to return to application schema 
	 */
	public boolean supportsMetadataLookup() {
		
		// TODO fix up this logic
		
		return
			!APEX_LISTENER.equalsIgnoreCase( schema ) &&
			!isPublicUser() &&
			oracleType.supportsSchemaLookup();
		
	}

	/**
	 * Requires both the connection type's own proxy support and a public-user session.
	 */
	public boolean supportsSchemaProxy() {

		// TODO simplify logic / defensive check?
		
		return
			
			type.supportsSchemaProxy() &&
				isPublicUser();
		
	}

	/**
	 * An APEX_LISTENER schema resolves on any Oracle kind. Otherwise the session must be a public
	 * user on a PDB or non-container database.
	 */
	public boolean supportsSchemaResolution() {
		
		if ( APEX_LISTENER.equalsIgnoreCase( schema ) ) {

			// TODO check this
			
			return OracleConnectionType.NON_ORACLE != oracleType;
			
		}
		
		if ( !isPublicUser() ) {
			
			return false;
			
		}
		
		// TODO simplify?
		
		return OracleConnectionType.PDB == oracleType || OracleConnectionType.NON_CONTAINER == oracleType;
		
	}
	
	@Override
	public String toString() {
		
		// Null fields are omitted, so the shared non-Oracle descriptor prints only its oracleType
		// and type.
		StringBuilder builder = new StringBuilder();
		
		builder.append( "ConnectionDescriptor " );
		builder.append( "[" );

		if ( container != null ) {
			builder.append( "container=" );
			builder.append( container );
			builder.append( ", " );
		}
		
		if ( oracleType != null ) {
			builder.append( "oracleType=" );
			builder.append( oracleType );
			builder.append( ", " );
		}
		
		if ( schema != null ) {
			builder.append( "schema=" );
			builder.append( schema );
			builder.append( ", " );
		}
		
		if ( type != null ) {
			builder.append( "type=" );
			builder.append( type );
		}
		
		builder.append( "]" );

		return builder.toString();
	}

	public static ConnectionDescriptor descriptor(
		Connection conn,
		Configuration conf ) {

		// Read before classification so the flag applies to every descriptor built below except
		// the non-Oracle constant.
		boolean containerSwitchDisabled = isContainerSwitchDisabled( conf );
		
		final ConnectionType type = ConnectionType.type( conn );

		// Non-Oracle connections return the shared constant without running any SQL.
		if ( ConnectionType.OTHER == type ) {
			
			return nonOracle();
		}
		
		// see if schema is ORDS_PUBLIC_USER

		try {

			// Any SQLException other than the CON_ID error, or a failure of the fallback query,
			// yields a NON_CONTAINER descriptor with null container and schema, container
			// switching disabled and publicUser false.
			try (

				PreparedStatement stmt =

					conn.prepareStatement(
						"select sys_context('userenv', 'con_id') con_id ," +
						"sys_context('userenv', 'con_name') con_name, " +
						"sys_context('userenv', 'session_user') user_name " +
						"from dual" );

				ResultSet rs = stmt.executeQuery(); ) {

				// The return of next() is not checked, because a query on dual yields one row.
				rs.next();
				int containerId = rs.getInt( 1 ); 
				String container = rs.getString( 2 );
				String schema = rs.getString( 3 );
				// May run a second query on the same connection to probe the metadata table.
				final boolean publicUser = isPublicUser( schema, conn );
				// A con_id of 0 means no container support, regardless of the name. Otherwise the
				// name decides: con_id 1 named CDB$ROOT gives CDB, and con_id 3 named SALES gives
				// PDB.
				final OracleConnectionType oracleType =
						
					// TODO simplify logic
					
					containerId == 0 ? OracleConnectionType.NON_CONTAINER : OracleConnectionType.type( container );
				
				return new ConnectionDescriptor( type, oracleType, container, schema, containerSwitchDisabled, publicUser );
	
			}

		} catch ( SQLException e ) {

			// TODO handle all exceptions?
			
			if ( e.getErrorCode() == INVALID_USERENV_PARAMETER ) {
				
				// On the CON_ID error only the session user is queried, and the result is recorded
				// as a non-container database with no container name.
				try {

					try (

						PreparedStatement stmt =

							conn.prepareStatement( "select sys_context('userenv', 'session_user') user_name from dual" );

						ResultSet rs = stmt.executeQuery(); ) {

						rs.next();

						String schema = rs.getString( 1 );
						final boolean publicUser = isPublicUser( schema, conn );
						
						return new ConnectionDescriptor(
							type,
							OracleConnectionType.NON_CONTAINER,
							null,
							schema,
							containerSwitchDisabled,
							publicUser );

					}
					
				}
				catch ( SQLException error ) {

					// TODO eliminate this
					
					return
						new ConnectionDescriptor(
							type,
							OracleConnectionType.NON_CONTAINER,
							null,
							null,
							// TODO check this
							
							true,
							false );
					
				}
				
			} else {
				
				// TODO is this a sensible default?
				// TODO eliminate this
				
				return
					new ConnectionDescriptor(
						type,
						OracleConnectionType.NON_CONTAINER,
						null,
						null,
						
						// TODO check this
						
						true,
						false );
				
			}

		}

	}
	
	/**
	 * Returns the same immutable instance on every call.
	 */
	public static ConnectionDescriptor nonOracle() {
		
		return NON_ORACLE;
		
	}
	
	/**
	 * A null configuration leaves switching enabled. Any non-null value for db.serviceNameSuffix
	 * disables it.
	 */
	private static boolean isContainerSwitchDisabled(
		Configuration conf ) {
	
		if ( conf == null ) {
			
			return false;
			
		}
		
		// TODO constant
		
		return conf.get( "db.serviceNameSuffix" ) != null;
		
	}

	/**
	 * Without a connection, only the name checks below apply.
	 */
	private static boolean isPublicUser(
		String schemaName ) {
		
		return isPublicUser( schemaName, null );
		
	}
	
	/**
	 * Null gives false, and ORDS_PUBLIC_USER in any case gives true. SYS, SYSTEM and ORDS_METADATA
	 * give false without querying. Any other user, e.g. HR, counts as public only if it can run
	 * the probe query on the given connection.
	 */
	private static boolean isPublicUser(
		String schemaName,
		Connection conn ) {
	
		 if ( schemaName == null ) {

			 return false;
			 
		 } 
		 
		 if ( ORDS_PUBLIC_USER.equalsIgnoreCase( schemaName ) ) {
			
			return true;
			
		} 
		 
		if ( SYS.equalsIgnoreCase( schemaName ) || SYSTEM.equalsIgnoreCase( schemaName ) || ORDS_METADATA.equalsIgnoreCase( schemaName ) ) {

			 return false;
			 
		} 
		 
		 
		if ( conn != null ) { 
		 
			try {
			
				try (
			
					PreparedStatement stmt =
				
						conn.prepareStatement( "select count(1) from ords_metadata.pool_config where rownum = 0" );
					
					ResultSet rs = stmt.executeQuery(); ) {
					
					// The rownum = 0 query returns no rows, so only its successful execution
					// matters.
					return true;
				
				}
				
			}
			catch ( SQLException e ) {
				
				// OK
					
			}
			
		}
		
		// Also reached when the probe throws, because that SQLException is swallowed.
		return false;
		
	}
	
	/**
	 * equalsIgnoreCase returns false for null, so a null name is never root.
	 */
	private static boolean isRootContainer(
		String containerName ) {
		
		return ROOT_CONTAINER_NAME.equalsIgnoreCase( containerName );

	}

	/**
	 * Switching is disabled and publicUser is false, so every capability check on this instance
	 * returns false.
	 */
	private static final ConnectionDescriptor NON_ORACLE =
		new ConnectionDescriptor(
			ConnectionType.OTHER,
			OracleConnectionType.NON_ORACLE,
			null,
			null,
			true,
			false );

	/**
	 * Compared case-insensitively against the session schema in the capability checks.
	 */
	static final String APEX_LISTENER = "APEX_LISTENER";
	static final String ORDS_PUBLIC_USER = "ORDS_PUBLIC_USER";
	private static final String ORDS_METADATA = "ORDS_METADATA";

	
	private static final String ROOT_CONTAINER_NAME = "CDB$ROOT";

	/**
	 * These role names are returned through OracleConnectionType.defaultDBARole().
	 */
	private static final String DEFAULT_CDB_DBA_ROLE = "CDB_DBA";
	private static final String DEFAULT_NONCONTAINER_DBA_ROLE = "DBA";
	private static final String DEFAULT_PDB_DBA_ROLE = "PDB_DBA";

	private static final String SYS = "SYS";
	private static final String SYSTEM = "SYSTEM";
	
	// Invalid value for USERENV parameter 'CON_ID'
	private static final int INVALID_USERENV_PARAMETER = 2003;
	
}
