/*
 * Reads Oracle collection type definitions (nested tables and varrays) from the data dictionary
 * into an existing design model. generate walks the types gathered by the incomplete-type handler
 * and keeps those tagged COLLECTION. For each one it finds the matching proxy in the storage
 * design by owner and name, fills it through initProperties, then stamps it. One prepared
 * statement lives in a field: initProperties creates it on first use and reuses it for every type,
 * and generate closes it at the end, so initProperties only works inside a generate run.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.MappingDatatypeNameLogicalDataType;
import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.imports.metadata.oracle.v9i.MOHTypeIncompleteOraclev9i;
import oracle.dbtools.crest.model.datatype.NativeDBType;
import oracle.dbtools.crest.model.datatype.StandardDatatypeNames;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.oracle.CollectionTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

public class MOHCollectionTypeOracle extends AbstractMOHandler {
	
	public static final String OBJECT_TYPE = "COLLECTION";
	
	private static final Logger LOGGER = new Logger(MOHCollectionTypeOracle.class);
		
	/**
	 * Chooses dba_coll_types instead of all_coll_types as the dictionary view queried in
	 * initProperties.
	 */
	protected boolean dbaUser;

	public MOHCollectionTypeOracle(AbstractDBMExtractionHandler dbmeHandler) {
		super(dbmeHandler);
		dbaUser = false;
	}
	public MOHCollectionTypeOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler);
		this.dbaUser = dbaUser;
	}

	public String getType() {
		return OBJECT_TYPE;
	}
	/**
	 * Shared by generate and initProperties; generate resets it to null first so a statement
	 * closed by an earlier run is never reused.
	 */
	PreparedStatement statement = null;
	public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws Exception {
		TimeLog.log("Type Collection begin");
		statement = null;
		try {
			StorageDesignOracle storage = (StorageDesignOracle)getStorageDesign();
			MOHTypeIncompleteOraclev9i typeInc = ((DBMExtractionHandlerOracle)getDbmeHandler())
				.getMOHTypeIncompleteOraclev9i();
			for (Iterator it = typeInc.getAllTypes().iterator(); it.hasNext(); ) {
				DBObject dbo = (DBObject)it.next();
				if (dbo.getType().equals(OBJECT_TYPE)) {
					String name = dbo.getName();
					String owner = dbo.getSchema();	
					// A collection with no proxy in the storage design is skipped without any log
					// entry.
					CollectionTypeProxyOracle proxy = (CollectionTypeProxyOracle)storage.getCollectionTypeProxySet().getByOwnerAndName(owner, name);
					if (proxy != null) {
						CollectionType type = proxy.getCollectionType();
						initProperties(sqlConnection, type, proxy);
						stampModelObject(proxy, proxy.getOwner().getName(), type.getName());
					}
				}
			}
		} finally{
			Closeables.close(statement);
		}
		TimeLog.log("Type Collection end");
	}

	private void initProperties(Connection sqlConnection, CollectionType type, 
			CollectionTypeProxyOracle proxy) throws Exception {
		// The SQL is built and prepared once per generate run; later calls only rebind the two
		// owner and type-name parameters.
		if (statement == null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT").append(' ');
			buffer.append("COLL_TYPE").append(',');
			buffer.append("UPPER_BOUND").append(',');
			buffer.append("ELEM_TYPE_MOD").append(',');
			buffer.append("ELEM_TYPE_OWNER").append(',');
			buffer.append("ELEM_TYPE_NAME").append(',');
			buffer.append("LENGTH").append(',');
			buffer.append("PRECISION").append(',');
			buffer.append("SCALE").append(' ');
			buffer.append("FROM").append(' ');
			buffer.append(dbaUser ? "dba_coll_types" : "all_coll_types").append(' ');
			buffer.append("WHERE").append(' ');
			buffer.append("OWNER").append('=').append('?').append(' ');
			buffer.append("AND").append(' ');
			buffer.append("TYPE_NAME").append('=').append('?');
			String sql = buffer.toString();
			statement = sqlConnection.prepareStatement(sql);
		}
		ResultSet rs = null;
		try {
			statement.setString(1, (proxy.getOwner()).getName());
			statement.setString(2, type.getName());
			rs = statement.executeQuery();
			RDBMSType dbtype = getStorageDesign().getRDBMSType();
			if (rs != null) {
				while (rs.next()) {
					String collType = rs.getString("COLL_TYPE");
					String elementTypeName = rs.getString("ELEM_TYPE_NAME");
					String elementTypeMod = rs.getString("ELEM_TYPE_MOD");
					String maxElem = rs.getString("UPPER_BOUND");
					String dt_owner = rs.getString("ELEM_TYPE_OWNER");
					String lenght = rs.getString("LENGTH");
					int prec = rs.getInt("PRECISION");
					int scale = rs.getInt("SCALE");

					// Initialize parameter
					if (collType.equalsIgnoreCase("TABLE"))
			        	type.setCollectionType();
					else {
			        	// Any COLL_TYPE other than TABLE is treated as a varray; a null or
			        	// non-numeric UPPER_BOUND makes parseInt throw, which the catch below
			        	// logs, dropping the rest of this type's rows.
			        	type.setArrayType();
			        	type.setMaxElement(Integer.parseInt(maxElem));				
					}
					TypeElement element = initElementType(type, elementTypeName);
					type.setElementType(element);
					
					// Builds the native type text, e.g. owner HR, name addr_t, modifier REF gives
					// REF HR."addr_t"; upper-case names stay unquoted, and XMLTYPE keeps its bare
					// name or becomes REF XMLTYPE.
					String nativeType = elementTypeName;
					boolean typeFound = false;
					// A null ELEM_TYPE_OWNER marks a built-in scalar element, which can only be
					// resolved by the datatype mapping further down.
					if (dt_owner != null) {
						if (elementTypeName.equals("XMLTYPE")) {
							if ("REF".equalsIgnoreCase(elementTypeMod)) {
								nativeType = "REF XMLTYPE"; 
							}
						} else {
							if (!elementTypeName.equals(elementTypeName.toUpperCase()))
								nativeType = "\"" + elementTypeName + "\"";
							nativeType = dt_owner + "." + nativeType;
							if ("REF".equalsIgnoreCase(elementTypeMod)) {
								nativeType = "REF " + nativeType;
							}
						}
						// The design's structured types are looked up by name alone, so the
						// element owner plays no part in the match.
						StructuredType st = type.getDesign().getDataTypesDesign().
							getStructuredTypeSet().getByName(elementTypeName);
						if (st != null) {
							if ("REF".equalsIgnoreCase(elementTypeMod)) {
								element.setType(st);
								element.setReference(true);
								typeFound = true;
							} else {
								// A non-REF XMLTYPE is not linked to the structured type, leaving
								// typeFound false so it goes through the datatype mapping.
								if (!elementTypeName.equalsIgnoreCase("XMLTYPE")) {
									element.setType(st);
									typeFound = true;
								}
							}
						} else {
							CollectionType ct =	type.getDesign().getDataTypesDesign().getCollectionTypeSet().
								getByName(elementTypeName);
							if (ct != null) {
								element.setType(ct);
								typeFound = true;
							}
						}
					} 
					element.setNativeDataType(nativeType);
					// Fallback: map the name to a logical datatype, else look up a native type by
					// plain name, then by owner-qualified name; the result can still be null.
					if (!typeFound) {
						String usedDatatype = StandardDatatypeNames.getUsedDatatypeName(elementTypeName);
						LogicalDatatype logDatatype = MappingDatatypeNameLogicalDataType.
							getLogicalDatatype(getStorageDesign().getRDBMSType(), usedDatatype);
						NativeDBType nt=null;

						if (logDatatype == null) {
							nt = StandardDatatypeNames.getNativeDBType(dbtype, usedDatatype);
							if (nt == null && dt_owner != null)
								nt = StandardDatatypeNames.getNativeDBType(dbtype, dt_owner + "." + usedDatatype);
							if (nt != null)
								logDatatype = nt.getLogicalDatatype();
						}

						element.setType(logDatatype);
						// LENGTH is passed on as text; getInt returns 0 for a NULL precision or
						// scale, so those arrive as 0.
						element.setSize(lenght);
						element.setScale(scale);
						element.setPrecision(prec);
					}
				}
				// Also closed in finally; this early close just frees the cursor before the shared
				// statement is reused.
				rs.close();
			}
		} catch (Exception e) {
			// Errors are logged and not rethrown, so generate moves on to the next collection
			// type.
			LOGGER.error("MOHCollectionTypeOracle.initProperties():", e);
		} finally {
			Closeables.close(rs);
			rs = null;
		}
	}

	private TypeElement initElementType(CollectionType type, String elementTypeName) {
		// The new element shares the collection's design part and design and is parented to the
		// collection, so it is placed in the same model as its owner.
		TypeElement element = new TypeElement(type.getDesignPart(), null);
		element.setDesign(type.getDesign());
        element.setParent(type);
        return element;
	}

}
