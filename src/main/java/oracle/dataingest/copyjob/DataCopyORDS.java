/*
 * Copies one source table, picked by index from the job's table list, into a target table over a
 * single Oracle session, or creates a view over it through a cloud database link, and reports the
 * outcome. run times copyDataORDS and turns the shared MessageQueue's log messages and SQL log for
 * that table into an ORDSCopyResult. copyDataORDS prepares the target according to the processing
 * option, checks the user filter, builds matching source and target column lists and passes them
 * to DataCopyDBUtils for the insert or merge. Progress and errors go to the queue under the
 * owner.name key. The row count and the table-created flag stay in fields that run reads after
 * copyDataORDS returns.
 */
package oracle.dataingest.copyjob;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import oracle.dataingest.databaseutil.DataCopyDBUtils;
import oracle.dataingest.messagequeue.DeQueue;
import oracle.dataingest.messagequeue.EnQueue;
import oracle.dataingest.messagequeue.MessageQueue;
import oracle.dataingest.messagequeue.MessageQueue.TimestampedCopyLogMessages;
import oracle.dataingest.messagequeue.MessagesAndParameters;
import oracle.dataingest.messagequeue.MessagesAndParameters.NameValuePair;
import oracle.dataingest.metadata.QueryDataTypeMapping;
import oracle.dataingest.metadata.TableColumnReader;
import oracle.dataingest.metadata.model.CloudDatabaseLink;
import oracle.dataingest.metadata.model.Column;
import oracle.dataingest.metadata.model.ColumnMatcher;
import oracle.dataingest.metadata.model.TableConstraint;
import oracle.dataingest.metadata.model.TableDetails;
import oracle.dataingest.model.ADPDIRunTimeException;
import oracle.dataingest.model.MissingTargetColumnMapException;
import oracle.dataingest.model.SourceFilter;
import oracle.dataingest.model.SourceObject;
import oracle.dataingest.model.SourceTargetColumnMapperObject;
import oracle.dataingest.model.TableStatistics;
import oracle.dataingest.parser.ValidationTokenParser;
import oracle.dataingest.parser.ValidationTokenParser.ValidationResult;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;

/**
 * Writes messages through enQueue while copying, then reads them back from the same MessageQueue
 * in run, so one instance should be used for one copy at a time.
 */
public class DataCopyORDS extends AbstractDataCopy {
	
	/**
	 * A single MessageQueue instance backs messageQueue, enQueue and deQueue, so anything enqueued
	 * during the copy is visible when run reads the queue.
	 */
	protected final MessageQueue messageQueue;
	protected final EnQueue enQueue;
	protected final DeQueue deQueue;
	protected final QueryDataTypeMapping queryDataTypeMapping;
	/**
	 * Tables the job covers, addressed by the currentTableIndex passed to run; entries are keyed
	 * in the queue as owner + "." + name.
	 */
	protected final List<SourceObject> tables;
	/**
	 * Explicit source-to-target column pairs; when present they decide the column lists and merge
	 * conditions for every processing option except createtable and replacetable.
	 */
	protected final List<SourceTargetColumnMapperObject> columnMappings;
	/**
	 * Prepended to the target table name to form the error log table name reported when rejected
	 * rows are found.
	 */
	protected final String errorLogTablePrefix;
	protected final int timestampOffset;
	/**
	 * Row limit handed to the queue and to SourceFilter when the WHERE clause is built.
	 */
	protected final Long maxRows;


	/**
	 * Copies the job settings into final fields and builds the MessageQueue over the table list
	 * and timestamp offset; the queue has to exist before run because copyDataORDS logs into it
	 * from its first steps.
	 */
	public DataCopyORDS(DataCopyJobTaskDetails copyJobDetails, Log ordsLogger) {
		super(ordsLogger);
		tables = copyJobDetails.getTables();
		columnMappings = copyJobDetails.getColumnMappings();
		errorLogTablePrefix = copyJobDetails.getErrorLogTablePrefix();
		timestampOffset = copyJobDetails.getTimestampOffset();
		maxRows = copyJobDetails.getMaxRows();
		messageQueue = new MessageQueue(tables, timestampOffset);
		enQueue = messageQueue;
		deQueue = messageQueue;
		queryDataTypeMapping = new QueryDataTypeMapping();
	}

	
	/**
	 * Measures wall time around copyDataORDS and wraps its return code, elapsed milliseconds,
	 * created-table flag and row count into an ORDSCopyResult attached to the returned
	 * IngestCopyResult. Messages and SQL are fetched with the same owner.name key that
	 * copyDataORDS logs under, so only entries for the current table are returned.
	 */
	public IngestCopyResult run(Connection connection, Integer currentTableIndex, CloudDatabaseLink cloudDBLink) {
		IngestCopyResult ingestCopyResult = null;
		Instant startTime = Instant.now();
		
		ingestCopyResult = copyDataORDS(connection, currentTableIndex, cloudDBLink);
		 
		Instant endTime = Instant.now();
		
		Duration elapsedTime = Duration.between(startTime, endTime);
		
		ORDSCopyResult copyResult = new ORDSCopyResult();
		copyResult.setResultCode(ingestCopyResult.getRetcode());
		// Duration between two Instant readings, reported in whole milliseconds; a copy lasting
		// 2.3456 seconds reports 2345.
		copyResult.setElapsedTime(elapsedTime.toMillis());
		// Inherited rowCopiedCount and this class's hasNewTableBeenCreated hold the values
		// copyDataORDS left behind, which is why they are read only after that call returns.
		copyResult.setCreateTable(hasNewTableBeenCreated);
		copyResult.setRowsCopied(rowCopiedCount);
		
		Map<String, List<TimestampedCopyLogMessages>> allTimestampedMessages = messageQueue.getTimestampedCopyLogMessages();
		String fullyQualObjName = tables.get(currentTableIndex).getOwner() + "." + tables.get(currentTableIndex).getName();
		List<TimestampedCopyLogMessages> timestampedMessages = allTimestampedMessages.get(fullyQualObjName);
		List<MessagesAndParameters> messagesAndParameters = new ArrayList<>();
		
		// The first message is not passed on in the result.
		boolean firstOne = true;
		
		// Each remaining message keeps its queue order and gets its timestamp formatted as a date
		// string together with its text and parameters.
		for (TimestampedCopyLogMessages nextMessage : timestampedMessages) {
			if (!firstOne)  messagesAndParameters.add(new MessagesAndParameters(getDateFormatFromTimestamp(nextMessage.timestamp), nextMessage.logMessage, nextMessage.nameValueParameters));
			else firstOne = false;
		}
		
		Map<String, List<String>> allLogSQL 	 = messageQueue.getCopyLogSql();
		List<String> logSql = allLogSQL.get(fullyQualObjName);
		
		// The finished flag copies the done flag that copyDataORDS set on every path that returns
		// a result.
		copyResult.setFinished(ingestCopyResult.isDoneFlag());		
		copyResult.setMessagesAndParameters(messagesAndParameters);
		copyResult.setSqlLog(logSql);		
		ingestCopyResult.setCopyResult(copyResult);
		
		return ingestCopyResult;
	}

	
	/**
	 * Logs three entries in a fixed order under the table's key: a summary naming owner, table and
	 * the rejected filter, the parser's detail text, and a banner break that closes the section.
	 */
	private void collectDetailsForSQLInjectionIssue(SourceObject tableObj, String lastQualifiedTableName,
			String userFilter, String injectionResultText) {
		
		// Log the potential SQL injection issue.
		enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_ERROR_POTENTIAL_SQL_INJECTION_SUMMARY", new NameValuePair[] {new NameValuePair("owner",tableObj.getOwner()),  new NameValuePair("tableName",tableObj.getName()), new NameValuePair("userFilter",userFilter)});
		enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_ERROR_POTENTIAL_SQL_INJECTION_DETAIL", new NameValuePair[] {new NameValuePair("validationDetailError",injectionResultText)});
		enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_BANNER_BREAK", new NameValuePair[] {});
	}


	/**
	 * Handles the one table at currentTableIndex and always returns a result rather than throwing:
	 * 0 for success, including runs where a check skipped the copy, and -1 for a missing append or
	 * merge target or any caught exception. Source and target are the same connection; reads from
	 * the source side go through cloudDBLink.
	 */
	private IngestCopyResult copyDataORDS(Connection targetConnection, Integer currentTableIndex, CloudDatabaseLink cloudDBLink) {
		// The source and target share one session; dbUtilsForSource differs from dbUtilsForTarget
		// only in also receiving cloudDBLink.
		OracleConnection sourceConnection = (OracleConnection) targetConnection;
		Map<String, String> sourceNLSParameterValues = null;
		Map<String, String> targetNLSParameterValues = null;
		String nextTableOwner = "";
		String nextTableName = "";
		String targetTableName = "";
		boolean previewSQLMode = false;
		boolean tableCreatedFlag = false;
		String lastQualifiedTableName = null;
        SourceObject lastSourceObj = null;
		DataCopyDBUtils dbUtilsForSource = null;
		DataCopyDBUtils dbUtilsForTarget = null;
		String processType = "";
		
		IngestCopyResult ingestCopyResult = new IngestCopyResult();
		
		try {
			if (tables.size() > 0) {
				// Built the same way as the key run uses later, so messages logged here are the
				// ones run reads back.
				lastQualifiedTableName = tables.get(currentTableIndex).getOwner() + "." + tables.get(currentTableIndex).getName();
				
	            lastSourceObj = tables.get(currentTableIndex);
	            
	            previewSQLMode = tables.get(currentTableIndex).isPreviewSQLMode();
	            
		         enQueue.setMaxNumberOfRowsSetting(lastQualifiedTableName, maxRows);
	               
	            // Auto-commit is switched off on the shared session before any statement is issued
	            // through the utilities below.
	            targetConnection.setAutoCommit(false);
				 
	            double elapsedTime = 0;
	            int tableIndex = 0;

				dbUtilsForSource = new DataCopyDBUtils(sourceConnection, messageQueue, cloudDBLink, errorLogTablePrefix, ordsLogger);
                dbUtilsForTarget = new DataCopyDBUtils((OracleConnection) targetConnection, messageQueue, errorLogTablePrefix, ordsLogger);
				// NLS settings are read using the first table in the list, not the one at
				// currentTableIndex, and the same source and target values are passed to every
				// column reader and matcher below.
				sourceNLSParameterValues = dbUtilsForSource.getNLSParameterValues(tables.get(0));
				targetNLSParameterValues = dbUtilsForTarget.getNLSParameterValues(tables.get(0));
                    
                // tableIndex is still 0 at this point, so the start message is always logged after
                // the pause.
                if (tableIndex == 0) {	                      	 
					try {
						Thread.sleep(250); // Short pause before logging the start message.
					} catch (InterruptedException ie) {
					}
					enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_COPY_TASK_STARTED_FOR_TABLE_MSG", new NameValuePair[] {new NameValuePair("tableName",lastQualifiedTableName)});
				}
				
                TableDetails sourceTableDetails = null;
                
                // Starting at 1 and decrementing at the top of the body makes the do-while run
                // exactly once; each continue below jumps to the condition, which is then false,
                // so it leaves the loop.
                int loopCount = 1;
				
				do {
                        
                    loopCount--;
					
					SourceObject tableObj = tables.get(currentTableIndex);
					
                    // Row counters are cleared before any work so that a skipped or failed copy
                    // reports 0 rows to run.
                    rowCopiedCount = 0;

					nextTableOwner   = tableObj.getOwner();
					nextTableName    = tableObj.getName();
					targetTableName  = tableObj.getTargetObjectName();	 
					lastQualifiedTableName = nextTableOwner + "." + nextTableName;
                    lastSourceObj    = tableObj;		                    
                    tableRowCount    = 0;
					
					
					// An Oracle table name is restricted to 128 bytes regardless of character set payload. We must enforce this here.
					Charset charset = Charset.forName("UTF-8");
					
					// Size is measured in UTF-8 bytes, not characters: a name of 43 characters
					// that each take 3 bytes comes to 129 bytes and is rejected, although it is
					// short in characters. The continue then ends the loop and the method still
					// returns retcode 0.
					if (targetTableName.getBytes(charset).length > 128) {
						int tableLen = targetTableName.getBytes(charset).length;
						enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_ERROR_TARGET_TABLE_NAME_TOO_LONG", new NameValuePair[] {new NameValuePair("targetTableName", targetTableName),new NameValuePair("tableLen", Integer.toString(tableLen))});
						continue;
					}
					
		            // The source size lookup is skipped in preview mode, and a size of 0 or less
		            // produces no message.
		            if (!previewSQLMode) {
		            	Long remoteTableSize = dbUtilsForSource.getSourceTableByteSize(tableObj);	            	
		            	
		    			if (remoteTableSize > 0) {
		    				String formatNumberValue = dbUtilsForSource.formatNumber(remoteTableSize);
		    				enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_SOURCE_TABLE_SIZE_MSG", new NameValuePair[] {new NameValuePair("tableName", nextTableName),new NameValuePair("byteSize", formatNumberValue)});
		    			}		            		            	
		            }
		            
		            try {
		            	try {
							processType = tableObj.getTargetTableProcessingOption();
							
							// A missing option is logged as a warning and treated as createtable,
							// so the switch below always gets a non-null value.
							if (processType == null || processType.length() == 0) {
								enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_WARN_COPY_PROCESS_NULL_VALUE_GIVEN", new NameValuePair[] {});
								processType = "createtable";
							}
							
							boolean tableExistsForCreate = false;
							boolean tableExistsForTruncate = false;
							boolean tableExistsForAppendOrMerge = false;
							boolean viewExistsForCreateOrReplace = false;
							boolean needToCreateTargetTable = false;
		            		
							// Case labels match exactly, so any other spelling, such as
							// APPENDTABLE, takes the default createtable path here, while the
							// later checks compare ignoring case.
							switch(processType) {
		            		case "createtable":
		            		default:
		            			// A clash with any object in the table namespace stops
		            			// createtable; the message is logged first and the exception then
		            			// reaches the ADPDIRunTimeException handler at the end of this
		            			// method.
		            			tableExistsForCreate = dbUtilsForTarget.checkIfTargetTableExists(tableObj, targetTableName, "all_table_namespace_objects");
		            			
		            			 if (tableExistsForCreate == true) {
		             				 enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_ERROR_NAMESPACE_CONFLICT_CREATING_TARGET_TABLE", new NameValuePair[] {new NameValuePair("targetTableName", targetTableName)});
		            				 throw new ADPDIRunTimeException("", false, false);
		             			 }
		            			
								break;
		            		case "replacetable":
		            			// The drop is called whether or not preview mode is on; in preview
		            			// mode the equivalent DROP TABLE text, with the name in double
		            			// quotes, is also added to the SQL log.
		            			dbUtilsForTarget.dropTable(tableObj, tableObj.getTargetObjectName(), true, true);
		            			if (previewSQLMode) {
			                    	
		                            String logDropSQL = "DROP TABLE " + '"' + tableObj.getTargetObjectName() + '"';
		                            enQueue.logCopySourceSql(lastQualifiedTableName, logDropSQL);
		            			}
								break;
		            		case "truncatetable":	            			
		            			// tableExistsForTruncate is assigned only in this case, so for
		            			// every other option it stays false.
		            			tableExistsForTruncate = dbUtilsForTarget.truncateTable(tableObj);
								break;
		            		case "appendtable":
		            		case "mergetable":	            			
		            			 tableExistsForAppendOrMerge = dbUtilsForTarget.checkIfTargetTableExists(tableObj, tableObj.getTargetObjectName(), "table_objects_only");
								break;
		            		case "remotetable":	            			
		            			 // For a remote view, an object other than a view under the target
		            			 // name blocks creation; the message is logged and the exception
		            			 // ends the copy.
		            			 viewExistsForCreateOrReplace = dbUtilsForTarget.checkIfTargetTableExists(tableObj, targetTableName, "all_objects_besides_views");
		             			 
		             			 if (viewExistsForCreateOrReplace == true) {
		             				 enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_ERROR_NAMESPACE_CONFLICT_CREATING_TARGET_VIEW", new NameValuePair[] {new NameValuePair("targetTableName", targetTableName)});
		            				 throw new ADPDIRunTimeException("", false, false);
		             			 }
		            			
								break;
		            		}

		            		// Because tableExistsForTruncate stays false outside the truncate
		            		// case, needToCreateTargetTable becomes true for createtable,
		            		// replacetable, appendtable and mergetable, and for truncatetable only
		            		// when the truncate returned false; it stays false only for
		            		// remotetable.
		            		if (!processType.equalsIgnoreCase("remotetable")) {
			            		if (processType.equalsIgnoreCase("createtable") || processType.equalsIgnoreCase("replacetable") || tableExistsForTruncate == false) {
			            			needToCreateTargetTable = true;
			            		}   				
		            		}
		            		
		            		TableColumnReader sourceColumnReader = new TableColumnReader();
		                    // The source reader receives the explicit column mappings and the
		                    // create flag, while the target reader below gets null mappings.
		                    sourceTableDetails = sourceColumnReader.getTableDetails("SOURCE", sourceConnection, tableObj, columnMappings, sourceNLSParameterValues, targetNLSParameterValues, needToCreateTargetTable, cloudDBLink, ordsLogger);			                    
		            		
		                    List<Column> allSourceColumns = sourceTableDetails.getColumns();
		                    
		                    List<String> allSourceColumnNames = sourceTableDetails.getColumnNames();
			               
		                    if (processType.equalsIgnoreCase("remotetable")) {
		                    	
		                    	ValidationResult validationResult = whereClauseValidationCheck(tableObj, lastQualifiedTableName, allSourceColumnNames);
			                    
			                    // A null filter becomes an empty string and surrounding spaces are
			                    // trimmed before SourceFilter builds the view's WHERE clause
			                    // together with maxRows.
			                    String userWhereFilter = tableObj.getFilter() == null ? "" : tableObj.getFilter().trim();
			                    
			                    SourceFilter sourceFilterObj = new SourceFilter(userWhereFilter, maxRows);
			                    
			                    String whereClauseFilter = sourceFilterObj.getWhereClause();
			                    
		                    	// A validation result of 0 means the filter passed and the view is
		                    	// created; any other result only logs the rejected filter and no
		                    	// view is made.
		                    	if (validationResult.getResult() == 0) {
									createRemoteAccessView(processType, allSourceColumns, whereClauseFilter, cloudDBLink, dbUtilsForTarget, tableObj,
											lastQualifiedTableName, sourceConnection);
		                    	}
		                    	else {
		                    		String injectionResultText = validationResult.getInjectionResultText();
		                    		collectDetailsForSQLInjectionIssue(tableObj, lastQualifiedTableName, userWhereFilter, injectionResultText);
		                    	}
		                    }
		                    else if (!processType.equalsIgnoreCase("createtable") && !processType.equalsIgnoreCase("replacetable") && (columnMappings != null && columnMappings.size() != 0) || allSourceColumns.size() != 0) {

		                    	String userFilter = tableObj.getFilter();
		                    	ValidationResult validationResult = whereClauseValidationCheck(tableObj, lastQualifiedTableName, allSourceColumnNames);

		                    	if (validationResult.getResult() != 0) {
		                    		String injectionResultText = validationResult.getInjectionResultText();
		                    		collectDetailsForSQLInjectionIssue(tableObj, lastQualifiedTableName, userFilter, injectionResultText);
		                    	}
		                    	else {
			                    	long tableStartTime = Instant.now().toEpochMilli();
			                    	
			                    	enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_STARTING_COPY_MSG", new NameValuePair[] {new NameValuePair("tableName",lastQualifiedTableName)});
		                    		                  		
			                    	// Append and merge require an existing target table; without
			                    	// one the method returns -1 at once, before the ending message
			                    	// is logged.
			                    	if (processType.equalsIgnoreCase("appendtable") || processType.equalsIgnoreCase("mergetable")) {
			                    		if (tableExistsForAppendOrMerge == false) {
			                    			do {
					                    		// The do-while(false) body runs exactly once, so the
					                    		// three setters are applied once before the return.
					                    		ingestCopyResult.setDoneFlag(true);
					                    		ingestCopyResult.setRetcode(-1);
					                    		ingestCopyResult.setMessage("Error append operation requested but target table not found");
											} while (false);
											return ingestCopyResult;
			                    		}
				                    	
			                    	}
			                    	else if (processType.equalsIgnoreCase("createtable") || processType.equalsIgnoreCase("replacetable") || tableExistsForTruncate == false) {           
				                            
				                            // For truncatetable this runs only when the truncate
				                            // returned false; an existing truncated table is
				                            // reused as it is.
				                            dbUtilsForTarget.createTable(sourceTableDetails, tableObj);				                      				                        
				                            
				                            // tableCreatedFlag is local and decides the constraint
				                            // step further down, while hasNewTableBeenCreated is
				                            // the field run reports.
				                            tableCreatedFlag = true;
				                            
				                            hasNewTableBeenCreated = true;
			                    	}
				                        
					                TableColumnReader targetColumnReader = new TableColumnReader();                         
					                TableDetails targetTableDetails = targetColumnReader.getTableDetails("TARGET", (OracleConnection) targetConnection, tableObj, null, sourceNLSParameterValues, targetNLSParameterValues, needToCreateTargetTable, cloudDBLink, ordsLogger);
					                
					                // In preview mode the target table is dropped right after its
					                // column details have been read.
					                if (previewSQLMode) {
					                	dbUtilsForTarget.dropTable(tableObj, targetTableName, true, false);
					                }
	
					                List<Column> allTargetColumns = targetTableDetails.getColumns();
					  					                
					            	List<String> supportColumnIncludeList = new ArrayList<String>();
					                
							        StringBuilder sourceColumnNamesStrBuilder = new StringBuilder();
							        
							        StringBuilder targetColumnNamesStrBuilder = new StringBuilder();
							            			 
							        SortedMap<Column,Column> columnMap = new TreeMap<Column,Column>();
						
					            	int numberOfMappedColumns = 0;
					            	
					            	String sourceTableOwner = tableObj.getOwner();
					                String sourceTableName = tableObj.getName();
					                
					            	// Explicit mappings are used only for options other than
					            	// createtable and replacetable; each pair is quoted with its
					            	// own connection and appended with a trailing comma, and the
					            	// last comma is cut after the loop. In this branch columnMap
					            	// stays an empty TreeMap.
					            	if (!processType.equalsIgnoreCase("createtable") && !processType.equalsIgnoreCase("replacetable") && (columnMappings != null && columnMappings.size() != 0) ) {
					            		
						                for (SourceTargetColumnMapperObject nextColumnMap : columnMappings) {
						                	String sourceColumnName = nextColumnMap.getSourceColumn();
						                	sourceColumnName = DataCopyDBUtils.enquoteName(sourceConnection, sourceColumnName);
						                	sourceColumnNamesStrBuilder.append(sourceColumnName);
						                	sourceColumnNamesStrBuilder.append(",");
						                	
						                	String targetColumnName = nextColumnMap.getTargetColumn();
						                	targetColumnName = DataCopyDBUtils.enquoteName((OracleConnection) targetConnection, targetColumnName);
						                	targetColumnNamesStrBuilder.append(targetColumnName);
						                	targetColumnNamesStrBuilder.append(",");
						                }	   
						                
						                sourceColumnNamesStrBuilder.deleteCharAt(sourceColumnNamesStrBuilder.length() - 1); 
						                targetColumnNamesStrBuilder.deleteCharAt(targetColumnNamesStrBuilder.length() - 1);
					            	}
					            	else {
						                // Without explicit mappings, the matcher pairs source and
						                // target columns, and the resulting sorted map drives both
						                // column lists so that they line up by position.
						                ColumnMatcher matcher = new ColumnMatcher(allSourceColumns, allTargetColumns, sourceNLSParameterValues, targetNLSParameterValues, supportColumnIncludeList, new ArrayList<String>());
						     			
						                try {
							                columnMap = matcher.generateSourceToTargetColumnMap();
						                }
						                catch(MissingTargetColumnMapException mtcme) {
						                	enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_ERROR_UNABLE_TO_COPY_TABLE", new NameValuePair[] {new NameValuePair("targetTableName", tableObj.getTargetObjectName()),new NameValuePair("errorMessage", mtcme.getLocalizedMessage())});
			    			                enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_BANNER_BREAK", new NameValuePair[] {});
						                	// A missing target column ends this table's work
						                	// through the loop condition, logs the reason and a
						                	// banner, and the method still returns retcode 0.
						                	continue;
						                }
						                
						                numberOfMappedColumns = columnMap.size();			                	
					                
						                // The zero check must come before the list builders below,
						                // which remove a trailing comma and would fail on an empty
						                // map.
						                if (numberOfMappedColumns == 0) {				                	
						                	enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_ERROR_NO_MAPPED_COLUMNS", new NameValuePair[] {new NameValuePair("targetTableName", tableObj.getTargetObjectName())});
			    			                enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_BANNER_BREAK", new NameValuePair[] {});
						                	continue;
						                }   
						                
						                sourceTableOwner = DataCopyDBUtils.enquoteName((OracleConnection) targetConnection, sourceTableOwner);
						                sourceTableName = DataCopyDBUtils.enquoteName((OracleConnection) targetConnection, sourceTableName);
						               						                				                
						                sourceColumnNamesStrBuilder = getSourceTableColumnNames(columnMap, sourceConnection);
						                targetColumnNamesStrBuilder = getTargetTableColumnNames(columnMap, (OracleConnection) targetConnection);

						                
					            	}			                			            	
					                
					                // Unlike the remote-view path, the filter is passed here
					                // without trimming or null replacement.
					                SourceFilter sourceFilterObj = new SourceFilter(userFilter, maxRows);
					                
					                String whereClause = sourceFilterObj.getWhereClause();
					                
			                        // The error log table is recreated before any rows move, and
			                        // the flag tells the utility whether unsupported columns are
			                        // left out of it.
			                        Boolean skipUnsupportedColumns = !isErrorLogTableFullySupported(columnMap);
			                        	
			                        try {
			                        	dbUtilsForTarget.recreateDataLoadingErrorLogTable(tableObj, skipUnsupportedColumns);
			                        }
			                        catch (ADPDIRunTimeException adpdrte) {
			                        	throw adpdrte;
			                        }
	
					                // The copy or merge runs only when the cloud link has a name;
					                // otherwise none of this block runs, no rows are copied and
					                // the method still reaches the success result below.
					                if (cloudDBLink.isLinkNameSet()) {
					                	String qtargetTableName = DataCopyDBUtils.enquoteName((OracleConnection) targetConnection, targetTableName);
					                	
					                    // errorLogTableSupported is never changed after this, so
					                    // both DataCopyDBUtils copy calls receive true and the
					                    // error-row check after the copy always runs.
					                    boolean errorLogTableSupported = true;
					                    
		        
									    // Merge conditions come straight from columnMappings, not
									    // from the matcher's map. With ID marked as merge key and
									    // NAME not, ON holds the target-qualified ID equated to
									    // src$merge$table's ID, the UPDATE list holds the same
									    // form for NAME, and both columns go into the two insert
									    // lists.
									    if (processType.equalsIgnoreCase("mergetable"))  {
									    	
									        List<String> onConditionsArrlist = new ArrayList<String>();
									        List<String> updateConditionsArrlist = new ArrayList<String>();
									        List<String> insertTargetMergeColumnArrlist = new ArrayList<String>();
									        List<String> insertSourceMergeColumnArrlist = new ArrayList<String>();
									        String sourceTableAliasName = "src$merge$table";
									        
									        sourceTableOwner = DataCopyDBUtils.enquoteName((OracleConnection) targetConnection, sourceTableOwner);
							                sourceTableName = DataCopyDBUtils.enquoteName((OracleConnection) targetConnection, sourceTableName);
									        			        
									        for(SourceTargetColumnMapperObject sourceTargetMappingArray : columnMappings) {
									            String qSourceColumnName = DataCopyDBUtils.enquoteName((OracleConnection) targetConnection, sourceTargetMappingArray.getSourceColumn());
									            String qTargetColumnName = DataCopyDBUtils.enquoteName((OracleConnection) targetConnection, sourceTargetMappingArray.getTargetColumn());
									           
									            StringBuilder onMergeKeyOrUpdateColumnBuilder = new StringBuilder();
									            
									            onMergeKeyOrUpdateColumnBuilder.append(qtargetTableName).append(".").append(qTargetColumnName).append(" = ").append(sourceTableAliasName).append(".").append(qSourceColumnName);
									            
									            if(sourceTargetMappingArray.isMergeKey()) {				           
									                onConditionsArrlist.add(onMergeKeyOrUpdateColumnBuilder.toString());
									            }else {                          	
									                updateConditionsArrlist.add(onMergeKeyOrUpdateColumnBuilder.toString());
									            }
									            insertSourceMergeColumnArrlist.add(sourceTableAliasName + "." + qSourceColumnName);
									            insertTargetMergeColumnArrlist.add(qtargetTableName + "." + qTargetColumnName);
									        }

									        // Merge keys are joined with AND to form the ON
									        // condition; update and insert parts are joined with
									        // commas, and the two insert lists keep the order of
									        // the mappings.
									        String onConditionString = String.join(" AND ", onConditionsArrlist);
									        String updateConditionString = String.join(",", updateConditionsArrlist);								       
									        String insertSourceColumnString = String.join(",", insertSourceMergeColumnArrlist);
									        String insertTargetColumnString = String.join(",", insertTargetMergeColumnArrlist);				
									    	
									    	rowCopiedCount = dbUtilsForTarget.mergeDataUsingDBLink(tableObj, qtargetTableName, targetColumnNamesStrBuilder, sourceTableOwner, sourceTableName, sourceColumnNamesStrBuilder, "", sourceFilterObj, whereClause, cloudDBLink, errorLogTableSupported, onConditionString, updateConditionString, insertTargetColumnString, insertSourceColumnString, sourceTableAliasName);
									    }
									    else {
									    	rowCopiedCount = dbUtilsForTarget.copyDataUsingDBLink(tableObj, qtargetTableName, targetColumnNamesStrBuilder, sourceTableOwner, sourceTableName, sourceColumnNamesStrBuilder, "", sourceFilterObj, whereClause, cloudDBLink, errorLogTableSupported);
									    }
					                	
					                	
					                	long end = Instant.now().toEpochMilli();
					                	
					                	// Milliseconds are converted to seconds before rounding: a
					                	// copy from 10000 to 11534 ms gives 1.534.
					                	elapsedTime = ((double) end - tableStartTime)/1000;
					                	elapsedTime = roundToMillisecond(elapsedTime);
					                	
					                    // Copied flag, elapsed time and row count are recorded in
					                    // the queue under the table's key before the completion
					                    // messages are logged.
					                    enQueue.setTableCopied(lastQualifiedTableName, true);
					                    enQueue.setElapsedTimes(lastQualifiedTableName, elapsedTime);
					                    enQueue.setRowsInserted(lastQualifiedTableName, rowCopiedCount);
					                    
					                    enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_COPY_TABLE_COMPLETE_MSG", new NameValuePair[] {new NameValuePair("tableName",lastQualifiedTableName), new NameValuePair("elapsedTime", Double.toString(elapsedTime))});
					                    
					                    boolean errorRowsFound = false;
					                    
					                    if (errorLogTableSupported) {
					                    	errorRowsFound = dbUtilsForTarget.checkIfAnyDataErrors(tableObj);
					                    }
					                    
					                    // The same formatted count feeds both the processed
					                    // message and, when no errors were found, the inserted
					                    // message.
					                    String formatRowCountValue = dbUtilsForSource.formatNumber(rowCopiedCount);
					                    
					                    enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_SOURCE_TABLE_ROWS_PROCESSED_MSG", new NameValuePair[] {new NameValuePair("rowsProcessed", formatRowCountValue)});
					                    
					                    // Exactly one of the inserted-rows or error-rows messages
					                    // is logged, depending on whether the error log table
					                    // holds any rows.
					                    if (!errorRowsFound) {
					                    	enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_SOURCE_TABLE_INSERTED_ROWS_MSG", new NameValuePair[] {new NameValuePair("insertedRowCount",formatRowCountValue)});
					                    }
					                    
					                    if (errorRowsFound) {
					                    	String errorLogTableName = errorLogTablePrefix + targetTableName;
					                    	
					                    	// Prefix plus target name can pass the 128 limit, so
					                    	// the reported error table name is truncated to fit
					                    	// it.
					                    	errorLogTableName = DataCopyDBUtils.getTruncatedMultiByteString(errorLogTableName, 128);
					                    	
					                    	enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_SOURCE_TABLE_ERROR_ROWS_MSG", new NameValuePair[] {new NameValuePair("errortablename",errorLogTableName),});
					                    }
					                    
					                    enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_FINISHED_COPYING_TABLE_MSG", new NameValuePair[] {new NameValuePair("tableName",lastQualifiedTableName)});
					                    enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_BANNER_BREAK", new NameValuePair[] {});
					                    
					                    // Source constraints are added only after the rows are in
					                    // place, and only to a table that this call created.
					                    if (tableCreatedFlag) {
						        	         List<TableConstraint> constraints = sourceTableDetails.getTableConstraints();
						                  
						                     dbUtilsForTarget.addTargetTableConstraints(tableObj, constraints);					                    	
					                    }	
					                }
		                    	}
		                    }
		                    else {
		                    	enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_ERROR_NO_MATCHED_SOURCE_COLUMNS", new NameValuePair[] {new NameValuePair("nextTableOwner", nextTableOwner), new NameValuePair("nextTableName", nextTableName)});
		                    }
		            	}
			            catch (Exception e) {
			                throw e;
					    }
					}
					catch (Throwable e) {
						throw e;
					}
				} while (loopCount > 0);
				
                // lastSourceObj is set before the loop, so the ending message is logged whenever
                // this point is reached.
                if (lastSourceObj != null) {
                	enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_COPY_TASK_ENDING_MSG", new NameValuePair[] {});
				}

                ingestCopyResult.setDoneFlag(true);
                ingestCopyResult.setRetcode(0);
                ingestCopyResult.setMessage("Data Ingest Completed");
                ingestCopyResult.setException(null);
        		return ingestCopyResult;
        		
			}
			else {
				// An empty table list ends as a successful, finished run with its own message and
				// no copy.
				do {
		    		ingestCopyResult.setDoneFlag(true);
		    		ingestCopyResult.setRetcode(0);
		    		ingestCopyResult.setMessage("No table found in SourceObject");
				} while (false);
				return ingestCopyResult;
			}
		}
		catch (ADPDIRunTimeException adpdiRunTimeException) {
			String errorMsg = adpdiRunTimeException.getLocalizedMessage();
			
			// A failed copy records zero rows and zero average row length for the table before
			// deciding what to report.
			TableStatistics tableStats = new TableStatistics();				
			tableStats.setOutputAverageRowLength(0);		
			tableStats.setOutputNumberOfRows(0);

			enQueue.setComputedTableStats(lastQualifiedTableName, tableStats);	
    		
			// The exception's own flags decide whether an error message is logged here and whether
			// the exception is attached to the result; the namespace checks above throw after
			// logging their own message.
			if (adpdiRunTimeException.isAddLogErrorMessageOnExit()) {
				enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_ERROR_COPYING_TABLE_MSG", new NameValuePair[] {new NameValuePair("tableName",lastQualifiedTableName), new NameValuePair("errorMsg", errorMsg)});							
			}
			ingestCopyResult.setDoneFlag(true);
			ingestCopyResult.setRetcode(-1);
			ingestCopyResult.setMessage("Error message: " + errorMsg);

			if (adpdiRunTimeException.isThrowExceptionToORDS()) {
				ingestCopyResult.setException(adpdiRunTimeException);
				return ingestCopyResult;
			}
			else {
				ingestCopyResult.setException(null);
				return ingestCopyResult;					
			}
		}
		catch (Exception e) {
    		// Any other exception finishes the run with retcode -1 and is always attached to the
    		// result.
    		ingestCopyResult.setDoneFlag(true);
    		ingestCopyResult.setRetcode(-1);
    		ingestCopyResult.setMessage("Error message: " + e.getLocalizedMessage());
    		ingestCopyResult.setException(e);
    		return ingestCopyResult;
		}
	}		


	/**
	 * Walks the sorted map's keys in order, quotes each name for the source connection and joins
	 * them with commas. The map must not be empty, because removing the trailing comma on an empty
	 * builder throws.
	 */
	private StringBuilder getSourceTableColumnNames(SortedMap<Column,Column> columnMap, OracleConnection sourceConnection) {
		
        StringBuilder sourceColumnNamesStrBuilder = new StringBuilder();
        
		for (Map.Entry<Column,Column> mapEntry : columnMap.entrySet()) {
			Column sourceColumn = mapEntry.getKey();
			String sourceColumnName = sourceColumn.getName();
			sourceColumnName = DataCopyDBUtils.enquoteName(sourceConnection, sourceColumnName);
			sourceColumnNamesStrBuilder.append(sourceColumnName);
			sourceColumnNamesStrBuilder.append(",");
		}

		sourceColumnNamesStrBuilder.deleteCharAt(sourceColumnNamesStrBuilder.length() - 1); // remove the last comma
		
		return sourceColumnNamesStrBuilder;
	}
	
	
	/**
	 * Walks the same map in the same key order as the source list, taking values instead of keys,
	 * so the n-th target column pairs with the n-th source column.
	 */
	private StringBuilder getTargetTableColumnNames(SortedMap<Column,Column> columnMap, OracleConnection targetConnection) {

        StringBuilder targetColumnNamesStrBuilder = new StringBuilder();
        
		for (Map.Entry<Column,Column> mapEntry : columnMap.entrySet()) {
			Column targetColumn = mapEntry.getValue();
			String targetColumnName = targetColumn.getName();
			targetColumnName = DataCopyDBUtils.enquoteName(targetConnection, targetColumnName);
			targetColumnNamesStrBuilder.append(targetColumnName);
			targetColumnNamesStrBuilder.append(",");
		}

		targetColumnNamesStrBuilder.deleteCharAt(targetColumnNamesStrBuilder.length() - 1); // remove the last comma
		
		return targetColumnNamesStrBuilder;
		
	}
	
	
	/**
	 * Creates a view over the source table through the cloud link using every column except CLOB,
	 * BLOB and NCLOB ones. With ID NUMBER, DOC CLOB and NAME VARCHAR2 the list becomes ID,NAME. If
	 * only LOB columns remain, no view is created and a warning is logged.
	 */
	private void createRemoteAccessView(String processType, List<Column> allSourceColumns, String whereClauseFilter, CloudDatabaseLink cloudDBLink, DataCopyDBUtils dbUtilsForTarget, SourceObject tableObj, String lastQualifiedTableName, OracleConnection sourceConnection) throws ADPDIRunTimeException {
		long viewStartTime = Instant.now().toEpochMilli();
		
		// Stays empty unless the link has a name, in which case the link name is passed to
		// createViewForRemoteTable.
		String databaseLinkNameToUse = "";		
    	String remoteViewName = tableObj.getTargetObjectName();

    	if (cloudDBLink.isLinkNameSet()) {
    		databaseLinkNameToUse = cloudDBLink.getName();
    	}
    	
        StringBuilder sourceColumnNamesStrBuilder = new StringBuilder();
        
        boolean canCreateView = false;
        
		for (Column sourceColumn : allSourceColumns) {
			boolean skipFlag = false;
			String columnDataType = sourceColumn.getDataType();
			
			switch (columnDataType) {
				case "CLOB":
				case "BLOB":
				case "NCLOB":
					skipFlag = true;
					break;
				default:
					skipFlag = false;
					break;								
			}	
			
			if (skipFlag) continue;
			
			canCreateView = true;
			String sourceColumnName = sourceColumn.getName();
			sourceColumnName = DataCopyDBUtils.enquoteName(sourceConnection, sourceColumnName);
			sourceColumnNamesStrBuilder.append(sourceColumnName);
			sourceColumnNamesStrBuilder.append(",");
		}	
		
		// canCreateView is set by the first non-LOB column, so the trailing comma always exists
		// when it is removed here.
		if (canCreateView) {
			sourceColumnNamesStrBuilder.deleteCharAt(sourceColumnNamesStrBuilder.length() - 1); // remove the last comma
			dbUtilsForTarget.createViewForRemoteTable(tableObj, sourceColumnNamesStrBuilder, databaseLinkNameToUse, whereClauseFilter);
			
			long endTime = Instant.now().toEpochMilli();
			double elapsedTime = ((double) endTime - viewStartTime)/1000;
			elapsedTime = roundToMillisecond(elapsedTime);
			
		    // Timing and copied flag are recorded before the messages, in the same way as after a
		    // table copy.
		    enQueue.setTableCopied(lastQualifiedTableName, true);
		    enQueue.setElapsedTimes(lastQualifiedTableName, elapsedTime);
		    enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_REMOTE_VIEW_CREATE_MSG", new NameValuePair[] {new NameValuePair("tableName",lastQualifiedTableName), new NameValuePair("elapsedTime", Double.toString(elapsedTime))});
		    		
		    enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_FINISH_CREATING_VIEW_MSG", new NameValuePair[] {new NameValuePair("remoteViewName", remoteViewName)});
		    enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_INFO_BANNER_BREAK", new NameValuePair[] {});
		}
		else {
			enQueue.logCopySourceMessage(lastQualifiedTableName, "adpdcu.ADPDCU_WT_WARN_REMOTE_VIEW_CANNOT_BE_CREATED", new NameValuePair[] {new NameValuePair("remoteViewName", remoteViewName)});
		}
	}


	/**
	 * Parses the table's raw filter against the source column names; callers treat a result of 0
	 * as accepted and read the injection text otherwise.
	 */
	private ValidationResult whereClauseValidationCheck(SourceObject tableObj, String lastQualifiedTableName, List<String> allSourceColumnNames) {
		String userWhereFilter = tableObj.getFilter();
		ValidationTokenParser tokenParser = new ValidationTokenParser(userWhereFilter, allSourceColumnNames);
		ValidationResult validationResult = tokenParser.validate();
		
		return validationResult;
	}
	
	
	/**
	 * Set once createTable succeeds and read by run; nothing in this class sets it back to false.
	 */
	private boolean hasNewTableBeenCreated = false;
}
