package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.ValidTimeDimension;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ColumnProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.TableProxyOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;

public class CSSBCreateTableOraclev10g extends AbstractCSSBOraclev10g {

	/**
	 * Writes the body that follows the table name in CREATE TABLE: an OF <type> clause when the
	 * table is based on a structured type, otherwise the parenthesised column list with its
	 * constraints.
	 */
	private void appendElementList(StringBuffer buffer, Table table, TableProxyOraclev10g tableProxy, boolean prettyPrint) {
		Column[] columns = (Column[]) table.getElements();
		Column column = null;
		ColumnProxyOraclev10g columnProxy = null;
		
		appendNewLine(buffer, prettyPrint, 1);

		if (table.getBasedOnStructuredType() != null) {
			StructuredType type = table.getBasedOnStructuredType();
			ModelIDObject typeOrProxy = type;
			
			appendStringWithSpace(buffer, "OF");

			if (tableProxy != null) {
				StructuredTypeProxyOracle typeProxy = (StructuredTypeProxyOracle) tableProxy.getStorageDesign().getProxy(type);

				if (typeProxy != null) {
					// The owner prefix needs both a proxy owner and the schema-in-DDL setting.
					if (typeProxy.getOwner() != null && storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
						appendString(buffer, storageDesign.getFormatedName(typeProxy.getOwner()));
						appendString(buffer, '.');
					}

					typeOrProxy = typeProxy;
				}
			}

			appendStringWithSpace(buffer, storageDesign.getFormatedName(typeOrProxy));

			String typeName = typeOrProxy.getName();

			// Tables of XMLTYPE get XMLTYPE storage options instead of the substitutability
			// clause. The storage part is written only when a table proxy exists.
			if (typeName.equalsIgnoreCase("XMLTYPE")) {
				appendObjectTypeColProperties(buffer, table, tableProxy, prettyPrint);

				if (tableProxy != null) {
					boolean storeAsBinaryXml = false;
					String allowAnySchema = "";
					String allowNonSchema = "";

					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "XMLTYPE");
					appendStringWithSpace(buffer, "STORE AS");

					if (tableProxy.getStoreAs().equalsIgnoreCase("OBJECT RELATIONAL")) {
						appendStringWithSpace(buffer, "OBJECT RELATIONAL");
					} else {
						// Only v11g proxies supply LOB storage type and the ALLOW schema values.
						// For any other proxy storeAsBinaryXml stays false, so the storage falls
						// back to CLOB.
						if (tableProxy instanceof TableProxyOraclev11g) {
							if (((TableProxyOraclev11g) tableProxy).getLobStorageType().equalsIgnoreCase("SECUREFILE")) {
								appendStringWithSpace(buffer, "SECUREFILE");
							} else if (((TableProxyOraclev11g) tableProxy).getLobStorageType().equalsIgnoreCase("BASICFILE")) {
								appendStringWithSpace(buffer, "BASICFILE");
							}

							allowAnySchema = ((TableProxyOraclev11g) tableProxy).getAllowAnySchema();
							allowNonSchema = ((TableProxyOraclev11g) tableProxy).getAllowNonSchema();
							storeAsBinaryXml = tableProxy.getStoreAs().equalsIgnoreCase("BINARY XML");
						}

						if (storeAsBinaryXml) {
							appendStringWithSpace(buffer, "BINARY XML");
						} else {
							appendStringWithSpace(buffer, "CLOB");
						}

						String lobSegmentName = tableProxy.getLobSegmentName();

						if (lobSegmentName != null && lobSegmentName.length() > 0) {
							appendStringWithSpace(buffer, storageDesign.getFormatedName(lobSegmentName));
						}

						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');

						appendNewLine(buffer, prettyPrint, 2);

						// The XMLTYPE tablespace also needs the tablespace-in-DDL setting.
						if (tableProxy.getXmlTypeTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
							appendStringWithSpace(buffer, "TABLESPACE");
							appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getXmlTypeTableSpace()));

							appendNewLine(buffer, prettyPrint, 2);
						}

						// CHUNK is written only for a positive value.
						if (tableProxy.getChunk() > 0) {
							appendStringWithSpace(buffer, "CHUNK");
							appendStringWithSpace(buffer, tableProxy.getChunk());

							appendNewLine(buffer, prettyPrint, 2);
						}

						if (tableProxy.getOldVersions().equalsIgnoreCase("RETENTION")) {
							appendStringWithSpace(buffer, "RETENTION");
						} else {
							appendStringWithSpace(buffer, "PCTVERSION");
							appendStringWithSpace(buffer, tableProxy.getPCTVersion());
						}

						// A non-positive FREEPOOLS value writes the default of 1, and only when
						// default settings are included.
						if (tableProxy.getFreepools() > 0) {
							appendNewLine(buffer, prettyPrint, 2);
							appendStringWithSpace(buffer, "FREEPOOLS");
							appendStringWithSpace(buffer, tableProxy.getFreepools());
						} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendNewLine(buffer, prettyPrint, 2);
							appendStringWithSpace(buffer, "FREEPOOLS");
							appendStringWithSpace(buffer, "1");
						}

						appendStorageInRow(buffer, tableProxy, tableProxy.getStorageInRow(), prettyPrint);

						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, tableProxy.getXmlTypeCache());

						if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
							// Logging is written unless the cache mode is CACHE. Under the 12c
							// storage design it is written in either case.
							if (!"CACHE".equalsIgnoreCase(tableProxy.getXmlTypeCache()) || storageDesign instanceof StorageDesignOraclev12c) {
								String logging = tableProxy.getXmlTypeLogging();

								if (logging.equalsIgnoreCase("YES")) {
									appendStringWithSpace(buffer, "LOGGING");
								} else if (logging.equalsIgnoreCase("NO")) {
									appendStringWithSpace(buffer, "NOLOGGING");
								} else if (logging.equalsIgnoreCase("FILESYSTEM_LIKE_LOGGING")) {
									if (isSecureFile(((TableProxyOraclev11g) tableProxy).getLobStorageType(), (StorageDesignOracle) tableProxy.getStorageDesign())) {
										appendStringWithSpace(buffer, "FILESYSTEM_LIKE_LOGGING");
									}
								}
							}
						}

						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, ')');
					}

					appendXMLSchemaSpec(buffer, tableProxy.getXmlSchemaUrl(), tableProxy.getXmlSchemaElement(), storeAsBinaryXml, allowAnySchema, allowNonSchema, prettyPrint);
				}
			} else {
				// NOT SUBSTITUTABLE is always written when applicable. The substitutable form is
				// the default, so it appears only with default settings included.
				if (!table.isSubstitutable()) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "NOT");
					appendStringWithSpace(buffer, "SUBSTITUTABLE");
					appendStringWithSpace(buffer, "AT");
					appendStringWithSpace(buffer, "ALL");
					appendStringWithSpace(buffer, "LEVELS");
				} else {
					if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "SUBSTITUTABLE");
						appendStringWithSpace(buffer, "AT");
						appendStringWithSpace(buffer, "ALL");
						appendStringWithSpace(buffer, "LEVELS");
					}
				}

				appendObjectTypeColProperties(buffer, table, tableProxy, prettyPrint);
			}
		} else {
			// When nothing is to be merged, a placeholder comment is written instead of an empty
			// column list.
			if (hasNoMergeColumns(columns)) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "-- No Columns");
                appendNewLine(buffer, prettyPrint, 1);
			} else {
				Map map = new HashMap();
	            int max = 0;

	            // Collect column proxies and the longest formatted name for alignment
	            for (int i = 0; i < columns.length; i++) {
	                column = columns[i];

	                if (tableProxy != null) {
	                    columnProxy = (ColumnProxyOraclev10g) tableProxy.getColumnProxy(column.getObjectID());
	                    
	                    String fname = storageDesign.getFormatedName(columnProxy);
	                    int l = fname.length();
	                    
	                    if (max < l) {
	                    	max = l;
	                    }
	                    
	                    map.put(column, columnProxy);
	                }
	            }
	            
	            boolean first = true;

		        for (int i = 0; i < columns.length; i++) {
					column = columns[i];

					// A column is written only when it is marked for merge or the whole table is
					// renamed, and an OID column is never written.
					if ((column.shouldBeMerge() || isRenamed()) && !column.isOid()) {
						// The first emitted column opens the list and every later one is preceded
						// by a comma. This keeps the output free of a leading or trailing comma
						// even when some columns are skipped.
						if (first) {
							appendStringWithSpace(buffer, '(');
							first = false;
						} else {
							appendStringWithSpace(buffer, ',');
						}

                       	appendNewLine(buffer, prettyPrint, 1);

						if (tableProxy != null) {
							columnProxy = (ColumnProxyOraclev10g) map.get(column);

							if (columnProxy == null) {
								columnProxy = (ColumnProxyOraclev10g) tableProxy.getColumnProxy(column.getObjectID());
							}
						}


                        // An overlong name adds an error comment line and bumps the error count,
                        // but the column is still written.
                        if (columnProxy.getName().length() > columnProxy.getMaxNameLength()) {
                            appendNewLine(buffer, prettyPrint, 0);
                            appendStringWithSpace(buffer, "--  ERROR: Column name length exceeds maximum allowed length(" + columnProxy.getMaxNameLength() + ")");
                            appendNewLine(buffer, prettyPrint, 0);
                            getStatus().incrementErrors();
                        }

                        // A changed, non-empty proxy comment takes precedence; otherwise the model
                        // column's comment is used when it is non-empty.
                        if (columnProxy.isCommentChanged() && !"".equalsIgnoreCase(columnProxy.getComment())) {
                            appendComment(buffer, columnProxy);
                        }
                        else {
                            if (!"".equalsIgnoreCase(columnProxy.getObject().getComment())) {
                                appendComment(buffer, columnProxy.getObject());
                            }
                        }

						appendString(buffer, ' ');

						String fname = storageDesign.getFormatedName(columnProxy);
						// Padding is the gap to the widest name plus one. For example, with max 10
						// and the name "ID" (length 2), 9 is passed.
						appendStringWithSpace(buffer, fname, max - fname.length() + 1);

						String datatypeString = "";
						Datatype type = column.getDataType();

						// Structured and collection types use the proxy's long DDL name. REF is
						// prefixed only for a reference to a structured type. Without a proxy, the
						// plain datatype string below is used instead.
						if (type instanceof StructuredType || type instanceof CollectionType) {
							RelationalObjectProxy proxy = storageDesign.getProxy(type);

							if (proxy != null) {
								datatypeString = storageDesign.getFormatedLongNameDDL(proxy);

								if (column.isReference() && type instanceof StructuredType) {
									datatypeString = "REF " + datatypeString;
								}
							}
						}

						if (datatypeString.equals("")) {
							datatypeString = column.getDatatypeString(storageDesign.getRDBMSType().getName());

							// The explicit UROWID size is written only when default settings are
							// included in the DDL.
							if (datatypeString.equals("UROWID") && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
								datatypeString = datatypeString + " (4000)";
							}
						}

						appendDatatype(buffer, datatypeString, columnProxy, prettyPrint);

						if (tableProxy != null) {
                            appendColumnOptions(buffer, tableProxy, column, columnProxy, prettyPrint);
							appendInlineRefConstraint(buffer, column, columnProxy, prettyPrint);
                            appendColumnConstraints(buffer, column,	columnProxy, prettyPrint);
                        }
                    }
				}

				appendNestedColumnNotNullChecks(buffer, table, tableProxy, prettyPrint, false);

				// An index-organized table needs its primary key defined inside CREATE TABLE, so
				// it is written here.
				if ("INDEX".equalsIgnoreCase(tableProxy.getOrganization())) {
					appendPKDefinitionConstraint(buffer, tableProxy, prettyPrint);
				}

				appendTableConstraintsDefinition(buffer, tableProxy, prettyPrint, false);
				appendRefPartitionFK(buffer, tableProxy, prettyPrint);

				appendSupplementalLoggings(buffer, tableProxy,prettyPrint);

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
			}
		}
	}
	
	/**
	 * Emits one ALTER TABLE ... ADD (PERIOD FOR ...) statement per valid-time dimension marked for
	 * merge. This happens only for the 12c storage design.
	 */
	private void appendValidTimes(StringBuffer oldbuffer, Table table, TableProxyOraclev10g tableProxy, boolean prettyPrint) {
		if (storageDesign instanceof StorageDesignOraclev12c) {
			List<ValidTimeDimension> validTimeDimensions = table.getValidTimeDimensions();
			
			for (int i = 0; i < validTimeDimensions.size(); i++) {
				ValidTimeDimension validTimeDimension = validTimeDimensions.get(i);
				
				if (validTimeDimension.shouldBeMerge()) {
					appendNewLine(oldbuffer, prettyPrint, 0);
					
					StringBuffer buffer = new StringBuffer();
					
					appendStringWithSpace(buffer, "ALTER");
					appendStringWithSpace(buffer, "TABLE");
					appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
					// This is captured before the ADD line is written, so it holds "ALTER TABLE
					// <name> ADD period for <dimension>".
					String advancedComment = buffer + "ADD period for " + validTimeDimension.getName();

					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "ADD");
					appendStringWithSpace(buffer, '(');
					
					appendPeriodDefinition(buffer, validTimeDimension, tableProxy);
					
					appendStringWithSpace(buffer, ')');
					
					appendToBuffer(oldbuffer, buffer, advancedComment);

					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);

					appendToBuffer(oldbuffer, buffer, advancedComment);

					getStatus().incrementAlterTable();
				}
			}
		}
	}
	
	/**
	 * The column pair is written only when both columns and both of their proxies exist. Otherwise
	 * only "PERIOD FOR <name>" is written.
	 */
	private void appendPeriodDefinition(StringBuffer buffer, ValidTimeDimension validTimeDimension, TableProxyOraclev10g tableProxy) {
		appendStringWithSpace(buffer, "PERIOD FOR");
		appendStringWithSpace(buffer, validTimeDimension.getName());
		
		Column startCol = validTimeDimension.getStartTimeColumn();
		Column endCol = validTimeDimension.getEndTimeColumn();
		
		if (startCol != null && endCol != null) {
			ColumnProxy startColProxy = tableProxy.getColumnProxy(startCol.getObjectID());
			ColumnProxy endColProxy = tableProxy.getColumnProxy(endCol.getObjectID());
			
			if (startColProxy != null && endColProxy != null) {
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedName(startColProxy));
				appendStringWithSpace(buffer, ',');
				appendStringWithSpace(buffer, storageDesign.getFormatedName(endColProxy));
				appendStringWithSpace(buffer, ')');
			}
		}
	}

	/**
	 * Does nothing at this level. It is protected so a subclass can supply the clause.
	 */
	protected void appendRefPartitionFK(StringBuffer buffer, TableProxyOracle tableProxy, boolean prettyPrint) {
	}

	/**
	 * A renamed table regenerates every column, so it never counts as having nothing to merge.
	 */
	private boolean hasNoMergeColumns(ContainedObject[] objects) {
		if (isRenamed()) {
			return false;
		}
		
		for (int i = 0; i < objects.length; i++) {
			if (objects[i].shouldBeMerge()) {
				return false;
			}
		}

		return true;
	}
	
	public static void appendColumnConstraints(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean prettyPrint) {
		appendColumnConstraints(buffer, column, columnProxy, false, prettyPrint);
	}

	/**
	 * Writes an inline CHECK built from the column's constraint text, and only when the design
	 * settings allow inline column checks. The name is written only if it is non-empty, not
	 * SYS_-prefixed, and within the table proxy's maximum constraint name length. Otherwise the
	 * CHECK is left unnamed.
	 */
	public static void appendColumnConstraints(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean generateIfNamed, boolean prettyPrint) {
		if (column.hasConstraintsDefinedForDDL() && column.isGenerateConstraintInDDL() && column.getDesign().getDesign().getSettings().isGenerateInlineColumnCC()) {
			String text = column.getConstraintsText(columnProxy.getStorageDesign().getFormatedName(columnProxy));

			if (!"".equals(text)) {
				String cname = column.getConstraintName();
				
				if (!(cname.equals("") || cname.toUpperCase().startsWith("SYS_") || (cname.length() > columnProxy.getTableProxy().getMaxConstraintNameLength()))) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "CONSTRAINT");
					appendStringWithSpace(buffer, columnProxy.getStorageDesign().getFormatedName(cname));
				}
				appendStringWithSpace(buffer, "CHECK");
				appendString(buffer, '(');
				appendString(buffer, text);
				appendStringWithSpace(buffer, ')');

				appendConstraintState(buffer, columnProxy, prettyPrint);
			}
		}
	}

	/**
	 * With default settings included, the full state is written: deferrability, ENABLE/DISABLE and
	 * VALIDATE/NOVALIDATE. Without them, only values that differ from the defaults are written.
	 */
	public static void appendConstraintState(StringBuffer buffer, ColumnProxyOracle columnProxy, boolean prettyPrint) {
		// Any deferrable value other than "NO", including null, is treated as deferrable.
		if (!"NO".equalsIgnoreCase(columnProxy.getDeferrable())) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "DEFERRABLE");

			if ("DEFERRED".equalsIgnoreCase(columnProxy.getInitially())) {
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "DEFERRED");
			} else if (columnProxy.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "IMMEDIATE");
			}
		} else if (columnProxy.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendStringWithSpace(buffer, "NOT");
			appendStringWithSpace(buffer, "DEFERRABLE");
		}

		if (columnProxy.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendNewLine(buffer, prettyPrint, 2);

			if ("YES".equalsIgnoreCase(columnProxy.getEnable())) {
				appendStringWithSpace(buffer, "ENABLE");
			} else {
				appendStringWithSpace(buffer, "DISABLE");
			}

			if ("YES".equalsIgnoreCase(columnProxy.getValidate())) {
				appendStringWithSpace(buffer, "VALIDATE");
			} else {
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		} else {
			// VALIDATE is written only together with DISABLE. NOVALIDATE is written by the
			// separate check below. For example, enable "NO" with validate "NO" gives DISABLE and
			// then NOVALIDATE on its own line.
			if ("NO".equalsIgnoreCase(columnProxy.getEnable())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "DISABLE");

				if ("YES".equalsIgnoreCase(columnProxy.getValidate())) {
					appendStringWithSpace(buffer, "VALIDATE");
				}
			}

			if ("NO".equalsIgnoreCase(columnProxy.getValidate())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		}

		if (columnProxy.getExceptionsTable() != null) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "EXCEPTIONS");
			appendStringWithSpace(buffer, "INTO");
			appendStringWithSpace(buffer, columnProxy.getStorageDesign().getFormatedLongNameDDL(columnProxy.getExceptionsTable()));
		}
	}

}
