/*
 * Reads Oracle CHECK constraints (constraint type 'C') from the data dictionary for a set of
 * already imported tables, and turns each one into model objects. initCHECK_Constraints groups the
 * DBObjects by schema and runs one query per schema. Each result row becomes a
 * MOHTableOracle.ConstrHelper. On 12c storage designs, conditions of 4000 or more characters are
 * read again in full, switching the session's container when the constraint comes from the root or
 * seed container. After every schema is read, the constrained columns are loaded into the helpers,
 * and processCheckConstr maps each helper to a not-null setting, a column check, a valid time
 * dimension, or a table-level check constraint. The columns must be loaded before
 * processCheckConstr runs, because it branches on how many columns each helper holds.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.DBConnectionStamp;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBMOConstants;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.constraint.AVT;
import oracle.dbtools.crest.model.design.constraint.CheckConstraint;
import oracle.dbtools.crest.model.design.constraint.ConstraintEnumeration;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.ValidTimeDimension;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

/**
 * Operates in the context of an oracle database.
 */
public class CheckConstraintsImport implements DBMOConstants 
{

	/**
	 * Target storage design; its concrete type decides the query shape, and its physical design is
	 * the default place to look for import connection stamps.
	 */
	private StorageDesign sd;
	/**
	 * Chooses the dictionary view every query reads: dba_constraints when true, all_constraints
	 * otherwise.
	 */
	private boolean dbaUser;
	private static final Logger LOGGER = new Logger(CheckConstraintsImport.class);
	/**
	 * Kept only to be returned by getDbmeHandler.
	 */
	AbstractDBMExtractionHandler handler;
    
    /**
     * Appended to a column name, this gives the exact text a plain single-column not-null check
     * must match after quotes are removed.
     */
    private final String NOT_NULL_PATTERN = " IS NOT NULL";
    private static final String IS_JSON_PATTERN = " IS JSON";

	
    public CheckConstraintsImport(StorageDesign sd, boolean dbaUser, AbstractDBMExtractionHandler handler)
	{
		this.sd = sd;
		this.dbaUser = dbaUser;
		this.handler = handler;
	}
	
	/**
	 * Runs the whole check-constraint import for the given objects: it queries and collects the
	 * helpers first, and only after the loop over all schemas does it load their columns and
	 * process them. A failed query for one schema is logged and the next schema is still tried.
	 */
	public void initCHECK_Constraints( Connection sqlConnection, List<DBObject> dbos ) throws Exception 
	{
        
		StorageDesignOracle storage =  (StorageDesignOracle)getStorageDesign();
		
	    // Collects the helpers from every schema, so column loading and processing each run once
	    // over the full list.
	    List<MOHTableOracle.ConstrHelper> clist = new ArrayList<MOHTableOracle.ConstrHelper>();
	    StringBuffer buffer = new StringBuffer();
	    PreparedStatement statement = null;
        new TreeMap<String, List<DBObject>>();
        
        
        try {
      	   
         // Cleared after the first failed ALTER SESSION SET CONTAINER; from then on, long
         // conditions are no longer re-read at all during this call, whether by switching
         // containers or in the current container.
         boolean canChangeContainer = true;
         
         final Map<String, List<String>> tmap = new HashMap<String, List<String>>();
         final List<String> schList = new ArrayList<String>();
         final Map nmap = new HashMap<String, DBObject>();
         // Fills schList with the distinct schemas, tmap with each schema's table names, and nmap
         // with DBObjects keyed as "schema.table", which is how result rows are matched back to
         // their objects.
         MOHTableOracle.prepareNameMaps( schList, tmap, nmap, dbos );
        
        for ( final String schema : schList ) {
	        final List<String> tlist = tmap.get(schema);
	        String incl;
	        // Lists with more than 990 names use the overload that takes an extra argument when
	        // building the IN expression over table_name; both forms add one bind marker per
	        // table.
	        if ( tlist.size() > 990 ) {
	    		incl=MOHTableOracle.getInParamExpr( tlist.size(), "table_name", 600 );	        	
	        } else {
	    		incl=MOHTableOracle.getInParamExpr( tlist.size(), "table_name" );
	        }
	        
	        Table temp = null;
	        statement = null;
	        buffer = new StringBuffer();
	        buffer.append("SELECT").append(' ');
	        buffer.append("TABLE_NAME").append(',').append(' ');
	        buffer.append("CONSTRAINT_NAME").append(',').append(' ');
	        buffer.append("CONSTRAINT_TYPE").append(',').append(' ');
	        buffer.append("DEFERRED").append(',').append(' ');
	        buffer.append("STATUS").append(',').append(' ');
	        buffer.append("DEFERRABLE").append(',').append(' ');
	        buffer.append("VALIDATED").append(',').append(' ');
	        buffer.append("RELY").append(',').append(' ');
	        // On 12c designs the VARCHAR2 form SEARCH_CONDITION_VC is aliased to SEARCH_CONDITION,
	        // so later code reads one column name either way, and ORIGIN_CON_ID is added for the
	        // container lookup.
	        if ( storage instanceof StorageDesignOraclev12c ) {
		        buffer.append("SEARCH_CONDITION_VC as SEARCH_CONDITION").append(',');
		        buffer.append("ORIGIN_CON_ID").append(' ');
	        }
	        else {
	        buffer.append("SEARCH_CONDITION").append(' ');
	        }
	        buffer.append("FROM").append(' ').append(dbaUser ? "dba_constraints" : "all_constraints").append(' ');
	        buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
	        buffer.append("AND").append(' ').append("CONSTRAINT_TYPE").append(' ').append('=').append(' ').append("'C'");
	        buffer.append("AND").append(' ').append(incl);
	        // Ordering by constraint name gives a stable processing order across tables within a
	        // schema.
	        buffer.append("ORDER BY").append(' ').append("CONSTRAINT_NAME");
	        String sql = buffer.toString();
	        boolean first = true;
	        String ownerName = schema;
	        
		
			// Bind index counter: position 1 is the owner, so the first table name is bound at 2.
			// With three tables the names go to positions 2, 3 and 4, which matches the markers
			// from getInParamExpr.
			int k = 1;
			
	        ResultSet rs = null;
	        try {
	            statement = sqlConnection.prepareStatement(sql);
	            statement.setString(1, ownerName);
	            if ( storage instanceof StorageDesignOraclev12c ) {
	            statement.setFetchSize(100);
	            }
	
	            for ( final String tname : tlist ) {
	            	k++;
	            	statement.setString(k, tname);
	            }
	            

	            rs = statement.executeQuery();
	            
	            first = true;
	            if (rs != null) {
	                while (rs.next()) {
	                	String t_name = rs.getString(1);
	                	// The row's table name must be among those bound for this schema, so the
	                	// "schema.table" key finds the DBObject that supplied it.
	                	DBObject dbo = (DBObject)nmap.get( schema + "." + t_name );
	                	Table table = (Table) dbo.getTable();
	                    TableProxyOracle tableProxy = (TableProxyOracle) dbo.getTableProxy();
	                    if (table != temp) {
	                        first = true;
	                        temp = table;
	                    }
	                    
	                    String constrName = rs.getString("CONSTRAINT_NAME");
	                    // The constraint type and RELY values are read but not kept; the query
	                    // already limits rows to type 'C'.
	                    rs.getString("CONSTRAINT_TYPE");
	                    String deferred = rs.getString("DEFERRED");
	                    String status = rs.getString("STATUS");
	                    String deferrable = rs.getString("DEFERRABLE");
	                    String validated = rs.getString("VALIDATED");
	                    rs.getString("RELY");
	                    String condition = rs.getString("SEARCH_CONDITION");
	
	                    MOHTableOracle.ConstrHelper ch = new MOHTableOracle.ConstrHelper();
	                    // The helper is added before its condition may be replaced, so an error
	                    // while re-reading a long condition still leaves the constraint with the
	                    // text from the first query.
	                    clist.add(ch);
	                    ch.table = table;
	                    ch.tableProxy = tableProxy;
	                    ch.owner = ownerName;
	                    ch.cname = constrName;
	                    ch.deferred = deferred;
	                    ch.deferrable = deferrable;
	                    ch.status = status;
	                    ch.validated = validated;
	                    ch.condition = condition;

	                    /*
	                     * For conditions of 4000 or more characters that originate in CDB$ROOT or PDB$SEED,
	                     * switch to the origin container and read the condition there.
	                     */
	                    if ( canChangeContainer ) {
		                    if ( condition != null && condition.length() >= 4000 ) {
		                		if ( storage instanceof StorageDesignOraclev12c ) {
		                			
		                			String containerName = null;
		                			// ORIGIN_CON_ID is only selected for 12c designs, which is why
		                			// this read sits inside the 12c check.
		                			int conId = rs.getInt("ORIGIN_CON_ID");
		                			// ORIGIN_CON_ID 1 is CDB$ROOT and 2 is PDB$SEED. Any other id
		                			// leaves containerName null, and the condition is read again
		                			// in the current container.
		                			if ( conId == 1 ) {
		                				containerName = "CDB$ROOT";
		                			}
		                			else if ( conId == 2 ) {
			                			containerName = "PDB\u0024SEED";
		                			}
		                			if ( containerName != null ) {
			                			String savedConName = null;	
			                			Statement st = sqlConnection.createStatement();
			                			// Saves the current container name so the session can be
			                			// switched back after reading from the origin container.
			                			ResultSet rSet = st.executeQuery("SELECT SYS_CONTEXT('USERENV', 'CON_NAME') FROM DUAL"); 
                			            if (rSet != null ) {
                			                if ( rSet.next() ) {
                			                	savedConName = rSet.getString( 1 );
                			                }
                			                rSet.close();
                			            }
                			            // Switching only happens once the current container name
                			            // is known; without it the session could not be restored.
                			            if ( savedConName != null ) {
                			            	boolean containerChanged = false;
    			                			try {
    			                				// The container name is concatenated into the
    			                				// statement, so only the two fixed names above ever
    			                				// reach it.
    			                				st.execute("ALTER SESSION SET CONTAINER = " + containerName );
        			                			containerChanged = true;
        			                			try { 
        			                				buffer = new StringBuffer();
        			                				buffer.append("SELECT").append(' ');
        			                				buffer.append("SEARCH_CONDITION").append(' ');
        			                				buffer.append("FROM").append(' ').append(dbaUser ? "dba_constraints" : "all_constraints").append(' ');
        			                				buffer.append("WHERE").append(' ').append("OWNER").append('=').append('?').append(' ');
        			                				buffer.append("AND").append(' ').append("TABLE_NAME").append('=').append('?').append(' ');
        			                				buffer.append("AND").append(' ').append("CONSTRAINT_NAME").append('=').append('?');
        			    			                // This query selects SEARCH_CONDITION itself rather
        			    			                // than the _VC alias, so it returns the full text;
        			    			                // the table is named by the DBObject's own name.
        			    			                PreparedStatement conditionQuery = sqlConnection.prepareStatement(buffer.toString() );
        			    			                conditionQuery.setString(1, ownerName);
        			    			                conditionQuery.setString(2, dbo.getName() );
        			    			                conditionQuery.setString(3, constrName);
        			    			                
        			    			                ResultSet newRS = conditionQuery.executeQuery();
        			    			                
        			    			                if (newRS != null) {
        			    			                	// If several rows come back, the last non-null
        			    			                	// condition wins; if none come back, the condition
        			    			                	// from the first query stays.
        			    			                	while ( newRS.next() ) {
        			    			                		String searchCondition = newRS.getString( "SEARCH_CONDITION" );
        			    			                		if ( searchCondition != null ) {
        			    			                			condition = searchCondition;
        			    			                		}
        			    			                	}
        			    			                }
        			    			                conditionQuery.close();

        		                				}
        		                				catch ( Exception e ) {
        		                					LOGGER.error( "CheckConstraintsImport.initCHECK_Constraints():", e );
        		                				}
    			                			}
    			                			catch ( Exception e ) {
    			                				canChangeContainer = false;
    			                				LOGGER.error( "CheckConstraintsImport: ALTER SESSION SET CONTAINER failed", e );
    			                			}
    			                			// The session is restored only when the switch
    			                			// succeeded, so a failed switch never attempts a
    			                			// second ALTER SESSION.
    			                			if ( containerChanged ) {
    			                				try {
        			                				st.execute("ALTER SESSION SET CONTAINER = " + savedConName );	
        			                			}
        			                			catch ( Exception e ) {
        			                				LOGGER.error( "CheckConstraintsImport: Reinstate Container failed", e );
        			                			}
    			                			}
                			            }
    			                		st.close();
		                			}
		                			else {
		                				// Any other container id reads the full condition in the
		                				// current container, using the table name from the result
		                				// row.
		                				String searchCondition = readSearchCondition( sqlConnection, ownerName, t_name, constrName );
		                				if ( searchCondition != null ) {
		                					condition = searchCondition;
		                				}
		                			}
		                		}
		                	}
	                    }
	                    // A null condition leaves the helper's value unchanged.
	                    if ( condition != null ) {
	                    	ch.condition = condition;
	                    }
	                }
	                // Closes this schema's result set; the finally below closes the statement that
	                // `statement` refers to when the loop ends.
	                rs.close();
	            }
	            
	        } catch (Exception e) {
	        	LOGGER.error( "CheckConstraintsImport.initCHECK_Constraints():", e);
	        }
	        
		}
		} catch (Exception e) {
        	LOGGER.error( "CheckConstraintsImport.initCHECK_Constraints():", e);
		} finally {
			Closeables.close(statement);
		}
				
        TimeLog.log("Check ConstraintColumns begin");
        // processCheckConstr reads columns, table and tableProxy from each helper: the columns are
        // read by initConstraintColumns.
        MOHTableOracle.initConstraintColumns(sqlConnection, Collections.EMPTY_MAP, Collections.EMPTY_LIST, clist, dbaUser );
        TimeLog.log("Check ConstraintColumns end");
	    

        for ( final MOHTableOracle.ConstrHelper ch : clist ) {
        	processCheckConstr( ch );
        }
        

	}
	
	
	/**
	 * Returns true when the condition's first token, with one pair of surrounding double quotes
	 * removed, equals the column name ignoring case, and the second and third tokens are IS and
	 * JSON. For the column DOC and a condition whose first three tokens are "DOC", IS and JSON,
	 * the name becomes DOC, it matches, and the result is true.
	 */
	public static boolean isJSON_Column( String columnName, final String condition )
	{
		String cname = Token.getFirstToken(condition);
		// Quotes are stripped only when the token starts with a double quote and is longer than
		// two characters, so a token made of just two quotes is compared as it stands.
		if (('"' == cname.charAt(0)) && (cname.length() > 2)) {
			cname = cname.substring(1, cname.length()-1);
		}
        if (cname.equalsIgnoreCase(columnName) == false) { return false; }
		String tok = Token.getToken(condition, 2);
        if ("IS".equalsIgnoreCase(tok) == false) { return false; }
        tok = Token.getToken(condition, 3);
        if ("JSON".equalsIgnoreCase(tok) == false) { return false; }
        return true;
	}
		
		
	/**
	 * Simple inverse translation 
	 * @param ch
	 */
    private void processCheckConstr(MOHTableOracle.ConstrHelper ch)
    {
        String constrName = ch.cname;
        String deferred = ch.deferred;
        String status = ch.status;
        String deferrable = ch.deferrable;
        String validated = ch.validated;
        String condition = ch.condition;
        List columns = ch.columns;
        TableProxyOracle tableProxy = ch.tableProxy;
        Table table = ch.table;

        // Only constraints on exactly one column that the table knows by name take the column
        // paths; a missing column falls through to the table-level constraint.
        if (columns != null && columns.size() == 1) {

            String colName = (String) columns.get(0);
            Column column = table.getElementByName(colName);
            if (column != null) {
                String nn_pat = colName + NOT_NULL_PATTERN;
                
                
                boolean isJson = isJSON_Column(colName, condition );
                // The JSON flag is set only by an IS JSON condition, so a later non-JSON
                // constraint on the same column leaves it as it is.
                if ( isJson ) {
                    column.setJsonColumn(true);
                }
                
                // Match example: for column EMP_ID and condition "EMP_ID" IS NOT NULL, trimming
                // and removing quotes gives EMP_ID IS NOT NULL, which equals nn_pat ignoring case,
                // so the column becomes not-nullable instead of receiving a check.
                if (nn_pat.equalsIgnoreCase(condition.trim().replaceAll("\"", ""))) {
                    column.setNullsAllowed(false);
                    Column colOrNestedCol = table.getElementByName(colName);
                    if (colOrNestedCol != null) {
                        ColumnProxyOracle cp = (ColumnProxyOracle) tableProxy.getColumnProxy(colOrNestedCol.getObjectID());
                        if (cp != null) {
                            // The not-null attributes are set on the column proxy's Nnc
                            // properties, which are kept apart from the column check attributes
                            // set further down.
                            if ("ENABLED".equalsIgnoreCase(status)) {
                                cp.setNncEnable("YES");
                            } else {
                                cp.setNncEnable("NO");
                            }
                            if (deferrable.equals("DEFERRABLE")) {
                                cp.setNncDeferrable("YES");
                            } else {
                                cp.setNncDeferrable("NO");
                            }
                            if (deferred.equals("DEFERRED")) {
                                cp.setNncInitially("DEFERRED");
                            } else {
                                cp.setNncInitially("IMMEDIATE");
                            }
                            if (validated.equals("VALIDATED")) {
                                cp.setNncValidate("YES");
                            } else {
                                cp.setNncValidate("NO");
                            }
                            // Names starting with SYS_C are left off the column when the design's
                            // settings ask for system names to be replaced during import; any
                            // other name is kept.
                            if (constrName.startsWith("SYS_C") && (column.getDesign().getSettings().isReplaceSystemNamesDuringImport())) {
                                // ignore
                            } else {
                            	// because they are named we keep the constraint
                                column.setNotNullConstraintName(constrName);
                            }

                        }

                    }
                    // A not-null constraint ends here, so it never also becomes a table-level
                    // check.
                    return;
                } else {
                	/*the case for a single column and table level constraint or an additional constraint on the column*/
                    if (column.getCheck() == null) {
                        String checkPart = condition;
                        // When the condition can be split, the column keeps its plain check part
                        // and its range, value and LIKE parts separately; otherwise the whole
                        // condition is the check text.
                        boolean separated = column.setSeparatedConstraints( condition );
                        if ( separated ) {
                        	checkPart = column.getSeparatedCheckConstraint();
                        }
                        // An empty check part creates no CheckConstraint, but any range, value or
                        // LIKE parts found by the split are still applied below.
                        if ("".equals( checkPart ) == false ) {
                            CheckConstraint cconstraint = new CheckConstraint();
                            cconstraint.setDesign( table.getDesign() );
                            cconstraint.setName(constrName);
                            stampModelObject( cconstraint, table.getName(), constrName );
                            
                            // Falls back to the 11g RDBMS type when there is no storage design, so
                            // the check text is always stored under some type.
                            RDBMSType rdbmsType = StorageDesignOraclev11g.RDBMS_TYPE;
                            if ( getStorageDesign() != null ) {
                            	rdbmsType = getStorageDesign().getRDBMSType();
                            }
                            cconstraint.add( rdbmsType, checkPart );
                            column.setUseDomainConstraints(false);
                            column.setCheck(cconstraint);
                            column.setConstraintName(constrName);
                            column.setCheckConstraintValue(checkPart);
                        }
                        if ( separated ) {
                        	String rangeList = column.getSeparatedRangeConstraint();
                            if ( "".equals( rangeList ) == false ) {
                            	// The range list holds bounds in pairs, read two at a time:
                            	// "1,10,20,30" gives the ranges 1 to 10 and 20 to 30, each
                            	// trimmed.
                            	String rangeParts[] = rangeList.split( "," );
                                int i = 0;
                                while ( i < rangeParts.length ) {
                                	String rangeFrom = rangeParts[i++];
                                	String rangeTo =   rangeParts[i++];
                                	AVT avt = new AVT( rangeFrom.trim(), rangeTo.trim(), "" );
                                        column.setUseDomainConstraints(false);
                                        column.addAVT(avt);
                                        column.setConstraintName(constrName);
                                }
                            }
                            
                            
                        	String valueList = column.getSeparatedValueConstraint();
                        	String likeList = column.getSeparatedLikeConstraint();
                            // Values and LIKE patterns go into one enumeration; LIKE entries are
                            // added with the LIKE tag, so both kinds stay in the same value list
                            // on the column.
                            if ( ( "".equals( valueList ) == false ) || ( "".equals( likeList ) == false ) ) {
                            	ConstraintEnumeration lov = new ConstraintEnumeration();
                            	if ( ( valueList.isEmpty() == false ) ) {
                            		String valueParts[] = valueList.split( "," );
                            		for (int i = 0; i < valueParts.length; i++) { 
                            			String value = valueParts[i];
                            			lov.add( value.trim() );
                            		}
                            	}
                            	if ( ( likeList.isEmpty() == false ) ) {
                            		String likeParts[] = likeList.split( "," );
                            		for (int i = 0; i < likeParts.length; i++) { 
                            			String value = likeParts[i];
                            			lov.add( value.trim(), "LIKE" );
                            			
                            		}
                            	}
                                    column.setUseDomainConstraints(false);
                                    column.setValueList(lov);
                                    column.setConstraintName(constrName);
                            }
                        }
                        
                        
                        
                        // The proxy is looked up by column name here, unlike the not-null path,
                        // which looks it up by object id; these are the proxy's general check
                        // attributes.
                        ColumnProxyOracle cp = (ColumnProxyOracle) tableProxy.getColumnProxyByName(colName);
                        if (cp != null) {
                            if ("ENABLED".equalsIgnoreCase(status)) {
                                cp.setEnable("YES");
                            } else {
                                cp.setEnable("NO");
                            }
                            if (deferrable.equals("DEFERRABLE")) {
                                cp.setDeferrable("YES");
                            } else {
                                cp.setDeferrable("NO");
                            }
                            if (deferred.equals("DEFERRED")) {
                                cp.setInitially("DEFERRED");
                            } else {
                                cp.setInitially("IMMEDIATE");
                            }
                            if (validated.equals("VALIDATED")) {
                                cp.setValidate("YES");
                            } else {
                                cp.setValidate("NO");
                            }
                        }
                        // Returning here keeps a single-column check from also being created as a
                        // table-level constraint.
                        return;
                   }
                
                } 
            }

        }

        if (columns != null && columns.size() > 1) {
        	// A constraint belongs to a valid time dimension only if its name starts with the
        	// dimension's name.
        	for ( final ValidTimeDimension validTimeDimension : table.getValidTimeDimensions() ) {
        		String vdtName = validTimeDimension.getName();
        		if ( constrName.startsWith( vdtName ) ) {
        			boolean hasVDTRef = false;
        			boolean hasOtherRef = false;
        			Iterator colIt = columns.iterator();
        			while ( colIt.hasNext() ) {
        				String colName = (String)colIt.next();
        				if ( colName.equals( vdtName ) ) {
        					hasVDTRef = true;
        				}
        				else if ( !colName.startsWith( vdtName + "_" ) ){
        					hasOtherRef = true;
        				}
        			}
        			// Taken when a column equals the dimension name, or when every column starts
        			// with the dimension name plus an underscore. For dimension PERIOD with
        			// columns PERIOD_START and PERIOD_END, hasOtherRef stays false, so this path
        			// is taken.
        			if ( hasVDTRef || ! hasOtherRef ) {
        				/*
        				 * valid time dimension constraint: take start and end
        				 * columns from the "<" comparison
        				 */
        				String text = condition;
        				
                        // One pair of enclosing brackets is removed first, so (PERIOD_START <
                        // PERIOD_END) is split on the text inside them.
                        if ( text.startsWith("(") ) {
                        	text = Token.getValBetweenBrackets( text, 1 );
                        }
                        
        				int lessThanIndex = text.indexOf( '<' );
  				
        				if ( lessThanIndex > -1 ) {
 	                        // The first name on each side of the first '<' gives the start and end
 	                        // columns; they are only set when both names exist in the table.
 	                        String startColName = Token.getFirstName(text.substring( 0, lessThanIndex ), '"', '"');
 	                        String endColName = Token.getFirstName(text.substring( lessThanIndex +1 ), '"', '"');
        	                Column startCol = table.getElementByName( startColName );
            	            Column endCol = table.getElementByName( endColName );
            	            if ( startCol != null && endCol != null ) {
            	            	validTimeDimension.setStartTimeColumn( startCol );
            	            	validTimeDimension.setEndTimeColumn( endCol );
            	            }
        				}
        				// Returns even when no '<' is found or a column is missing, so such a
        				// constraint creates no table-level check.
        				return;
        			}
                }
            }
        }

        // Create table level check constraint
        TableLevelConstraint constraint = table.createCheckConstraint(constrName, condition);
        // A name containing lower-case letters, such as chk_a, differs from its upper-case form,
        // so it is marked as needing quotes.
        if (!constrName.equals(constrName.toUpperCase())) {
            constraint.setNameHasQuotes(true);
        }
        table.addCheckConstraint(constraint);
        
        // The table-level constraint is stamped with the table's schema, while the column check
        // above is stamped with the table name.
        stampModelObject( constraint, table.getSchema(), constrName );
        
        // The proxy is looked up only after the constraint is added to the table; a null proxy
        // leaves its state attributes unset.
        TableCheckConstraintOracle proxy = tableProxy.getTableConstraint(constraint);
    
        if (proxy != null) {
            // Unlike the column paths, the status comparison here is case-sensitive.
            if (status.equals("ENABLED")) {
                proxy.setEnable("YES");
            } else {
                proxy.setEnable("NO");
            }
            if (deferrable.equals("DEFERRABLE")) {
                proxy.setDeferrable("YES");
            } else {
                proxy.setDeferrable("NO");
            }
            if (deferred.equals("DEFERRED")) {
                proxy.setInitially("DEFERRED");
            } else {
                proxy.setInitially("IMMEDIATE");
            }
            if (validated.equals("VALIDATED")) {
                proxy.setValidate("YES");
            } else {
                proxy.setValidate("NO");
            }
        }
    }

    private AbstractDBMExtractionHandler getDbmeHandler()
    {
        return handler;
    }

    /**
     * Reads the full condition in the current container; returns the last non-null value found, or
     * null when no row matches or the query fails, in which case the caller keeps its condition.
     */
    private String readSearchCondition( Connection sqlConnection, String owner, String tableName, String constrName )
    {
        String result = null;
        PreparedStatement ps = null;
        try {
            ps = sqlConnection.prepareStatement( "SELECT SEARCH_CONDITION FROM " + (dbaUser ? "dba_constraints" : "all_constraints")
                + " WHERE OWNER=? AND TABLE_NAME=? AND CONSTRAINT_NAME=?" );
            ps.setString(1, owner);
            ps.setString(2, tableName);
            ps.setString(3, constrName);
            ResultSet r = ps.executeQuery();
            while ( r.next() ) {
                String s = r.getString(1);
                if ( s != null ) {
                    result = s;
                }
            }
            r.close();
        }
        catch ( Exception e ) {
            LOGGER.error( "CheckConstraintsImport.readSearchCondition():", e );
        }
        finally {
            // Closing the statement also releases its result set if an exception skipped the close
            // above.
            Closeables.close(ps);
        }
        return result;
    }

    
    

	private StorageDesign getStorageDesign() 
	{
		return sd;
	}

    
	private Design getDesign() 
	{
		return sd.getDesign();
	}
	
	

	/**
	 * Returns null when there is no storage design; stampModelObject then depends on the object
	 * supplying a relational design itself.
	 */
	private RelationalDesign getRelationalDesign() 
	{

		if ( sd != null )  {
			return sd.getPhysicalDesign();
		}
		else {
			return null;
		}

	}

	/**
	 * Stamp object with source metadata if "import connection stamp" detected
	 * @param obj
	 * @param schemaName
	 * @param objectName
	 */
	public void stampModelObject( final ModelObject obj, final String schemaName, final String objectName )
	{

		// Default source of stamps; replaced by the object's own relational design part, or by its
		// storage design's physical design when the object is a StorageObject.
		RelationalDesign rel = getRelationalDesign();

		if ( obj instanceof DesignObject ) {
		    if ( ((DesignObject)obj).getDesignPart() instanceof RelationalDesign ) {
		    	rel = (RelationalDesign)(((DesignObject)obj).getDesignPart()) ;
		    }
		}
		else if ( obj instanceof StorageObject ) {
			rel = ((StorageObject)obj).getStorageDesign().getPhysicalDesign();
		}

		// Stamps are applied only when the design holds connection stamps and has a current stamp
		// index; otherwise the object is left untouched.
		if ( rel.getImportConnectionStamps().isEmpty() == false ) {
			if ( rel.getImportConnectionStampIndex() > -1 ) {
				int index = rel.getImportConnectionStampIndex();
				DBConnectionStamp importConnStamp = rel.getImportConnectionStamp( index );
				obj.setSourceConnName( importConnStamp.getConnName() );
				// A null schema name is stored as an empty string, while the object name is stored
				// as given.
				obj.setSourceObjSchema( schemaName != null ? schemaName : "" );
				obj.setSourceObjName( objectName );
			}
		}

	}
}
