/*
 * Builds the CREATE TABLE text for an 11g storage design by extending the 10g table generator. It
 * adds virtual and encrypted column clauses, typed compression, the foreign key that reference
 * partitioning depends on, and the 11g partitioning forms: interval, reference, system and
 * composite subpartitioning. Every method appends to a StringBuffer supplied by the caller.
 * appendPartitionList branches on the partition type and passes subpartition clauses to
 * appendSubPartitionDefinition at table level and to appendSubPartitions for each partition
 * through the inherited appendPartitions. Problems found during checks are not thrown; appendError
 * writes them into the script as "--" comment lines. Shared state is the inherited storageDesign,
 * tableProxy and table fields plus a cached index generator.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v11g;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.exports.Messages;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBIndexOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTableOraclev10g;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.FKProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionListOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ColumnProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionListOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.ColumnProxyOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.ListPartitionOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.PartitionListOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.PartitionOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.TableProxyOraclev11g;

/**
 * Overrides only the 10g hooks that differ for 11g, plus private helpers for them. The
 * storageDesign, tableProxy and table fields used throughout are inherited, and the helpers read
 * design settings from storageDesign on every call.
 */
public class SSBTableOraclev11g extends SSBTableOraclev10g {
	/**
	 * Index script generator, created on the first getSSBIndex call and reused for every later
	 * call on this instance.
	 */
	private SSBIndexOraclev11g ssbIndex = null;

	@Override
	protected void appendDatatype(final StringBuffer buffer, final String datatype, final ColumnProxyOraclev10g columnProxy, final boolean prettyPrint) {
		// A virtual column whose datatype is "unknown" gets no datatype text, so its name is
		// followed directly by the AS (...) VIRTUAL clause. Every other column, virtual or not,
		// falls through to the 10g datatype output.
		if(datatype.equalsIgnoreCase("unknown") && columnProxy.isVirtual()) {
			return;
		} 
	    super.appendDatatype(buffer, datatype, columnProxy, prettyPrint);
	}

	@Override
        protected void appendColumnOptions(final StringBuffer buffer,
			final TableProxyOracle tableProxy, final Column column,
			final ColumnProxyOraclev10g columnProxy, final boolean prettyPrint) {
		// Precondition: the proxy passed in must be a ColumnProxyOraclev11g, otherwise this cast
		// throws ClassCastException before anything is appended.
		final ColumnProxyOraclev11g columnProxy11g = (ColumnProxyOraclev11g) columnProxy;
		// Called first so that any INVISIBLE text a subclass adds comes before the virtual or
		// DEFAULT clause and before ENCRYPT and NOT NULL.
		appendInvisible(buffer, columnProxy);

		// A virtual column and a DEFAULT are exclusive here. A virtual column gets its AS
		// expression, and only a non-virtual column gets the default definition.
		if (columnProxy.isVirtual()) {
			appendVirtualColumnDefinition(buffer, tableProxy, columnProxy11g,
					prettyPrint);
		} else {
                    appendWithDefaultDefinition(buffer, columnProxy);
		}
		
		appendEncrypt(buffer, columnProxy11g, prettyPrint);

        // The proxy's not-null constraint name is used only when it was changed at the proxy.
        // Otherwise the column's own name applies. A non-empty name forces the NOT NULL definition
        // even for a column that is not mandatory, so the named constraint still appears.
        String nncName = columnProxy.isNotNullConstraintNameChanged() ? columnProxy.getNncName() : columnProxy.getColumn().getNotNullConstraintName();
        if(column.isMandatoryInDDL() || (nncName != null && !nncName.isEmpty())){
            appendNotNullDefinition(buffer, tableProxy, columnProxy, prettyPrint);
        } else {
            // A column that is neither mandatory nor has a named not-null constraint gets an
            // explicit NULL only when the design asks for default settings in DDL. Otherwise
            // nullability is left unstated.
            if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                appendString(buffer, ' ');
                appendStringWithSpace(buffer, "NULL");
            }
        }
    }

	/**
	 * Append a VIRTUAL column definition (11g). Append error message where
	 * necessary.
	 */
	private void appendVirtualColumnDefinition(final StringBuffer buffer,
			final TableProxyOracle tableProxy,
			final ColumnProxyOraclev11g columnProxy, final boolean prettyPrint) {
            // Writes "AS ( expr ) VIRTUAL" with the expression copied verbatim. The table is then
            // checked for index organization, cluster membership and the temporary flag. Each one
            // that applies adds its own error comment, so a temporary clustered table gets two.
            appendStringWithSpace(buffer, "AS");
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, columnProxy.getColumnExpression());
            appendStringWithSpace(buffer, ')');
            appendStringWithSpace(buffer, "VIRTUAL");

            // Error if in index organised table
            final String organization = tableProxy.getOrganization();
            if (organization.equalsIgnoreCase("INDEX"))
                appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorVirtualColumnOrgIndex"), prettyPrint);

            // Error if in cluster
            if (tableProxy.getCluster() != null)
                appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorVirtualColumnCluster"), prettyPrint);

            // Error if temporary table
            if ("YES".equalsIgnoreCase(tableProxy.getTemporary()))
                appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorVirtualColumnTempTable"), prettyPrint);
	}

    /**
     * Hook for invisible-column syntax. At this level it appends nothing, so 11g output never
     * contains INVISIBLE unless a subclass overrides it.
     */
    protected void appendInvisible(final StringBuffer buffer, final ColumnProxyOracle columnProxy){}

	/**
	 * Append a ENCRYPT column definition (11g). If
	 * encryptionalgorithm,integrityalgorithm or usesalt values are set using
	 * them. If encrypt property is not set, no encryption clause will be
	 * generated.
	 */
	private void appendEncrypt(final StringBuffer buffer,
			final ColumnProxyOraclev11g columnProxy, final boolean prettyPrint) {

		// An encryption clause needs all three conditions: the column's encrypt property is YES,
		// and the design settings include both storage and encryption in DDL. The encrypt,
		// algorithm and salt properties are dereferenced directly, so they must be non-null
		// strings.
		if (columnProxy.getEncrypt().equalsIgnoreCase("YES")
				&& (storageDesign.getDesign().getSettings()
						.isIncludeStorageInDDL())
				&& (storageDesign.getDesign().getSettings()
						.isIncludeEncryptionInDDL())) {
			final String encryptionAlgorithm = columnProxy
					.getEncryptionAlgorithm();
			final String integrityAlgorithm = columnProxy
					.getIntegrityAlgorithm();

			// The clause starts on its own indented line. Example: algorithm AES192, empty
			// integrity algorithm and salt NO produce "ENCRYPT USING 'AES192' NO SALT".
			appendNewLine(buffer, prettyPrint, 2);
			appendString(buffer, ' ');
			appendStringWithSpace(buffer, "ENCRYPT");

			// Encryption Algorithm
			if (encryptionAlgorithm.length() > 0) {
				appendStringWithSpace(buffer, "USING");
				appendStringWithSpace(buffer, "'" + encryptionAlgorithm + "'");
			}

			// Integrity Algorithm
			if (integrityAlgorithm.length() > 0) {
				// The integrity algorithm is written quoted right after the encryption part, with
				// no keyword of its own.
				appendStringWithSpace(buffer, "'" + integrityAlgorithm + "'");
			}

			final String useSalt = columnProxy.getUseSalt();
			// Salt YES gives SALT and NO gives NO SALT. Any other value, such as an empty string,
			// leaves the salt clause out.
			if (useSalt.equalsIgnoreCase("YES")) {
                appendStringWithSpace(buffer, "SALT");
            } else if (useSalt.equalsIgnoreCase("NO")) {
                appendStringWithSpace(buffer, "NO");
                appendStringWithSpace(buffer, "SALT");
            }
		}
	}

	@Override
    protected void appendCompressClause(final StringBuffer buffer, final TableProxyOracle tableProxy) {
        // Plain COMPRESS is written for a non-11g proxy, an empty compression type or BASIC.
        // Otherwise the type follows: type "OLTP" gives "COMPRESS FOR OLTP".
        appendStringWithSpace(buffer, "COMPRESS");
        if(tableProxy instanceof TableProxyOraclev11g) {
            final String compressionType = ((TableProxyOraclev11g)tableProxy).getCompressionType();
            if (compressionType.length() > 0 && !compressionType.equals("BASIC")) {
                appendStringWithSpace(buffer, "FOR");
                appendStringWithSpace(buffer, compressionType);
            }
        }
	}

	@Override
	protected void appendRefPartitionFK(final StringBuffer buffer, 
			final TableProxyOracle tableProxy, final boolean prettyPrint) {
		// For a reference-partitioned table, writes the referenced foreign key as a constraint
		// clause inside the CREATE TABLE body, starting with a comma. Any other partition type, or
		// no partition list, appends nothing.
		final PartitionListOracle partitionList = tableProxy
				.getPartitionList();

		if (partitionList != null
				&& partitionList.getPartitionType().equals("REFERENCE")) {
			
			// Reference partitioning is expected to come with an 11g partition list. The cast
			// fails for any other implementation.
			final FKProxyOracle fkproxy = ((PartitionListOraclev11g) partitionList)
					.getRefConstraint();

			// FK may not exist
			if (fkproxy != null) {
			    FKIndexAssociation fk = fkproxy.getIndex().getFKAssociation();
			    // The constraint is written only if it points at a model table or names an
			    // external referred table. Otherwise nothing is appended at all, not even the
			    // leading comma.
			    if(fk.getRemoteTable() != null || !fk.getReferredTableLongName().isEmpty()) {
    				appendComma(buffer);
    				appendNewLine(buffer, prettyPrint, 1);
    				final String fkName = fkproxy.getName();
    				// Names starting with "SYS_" (case-sensitive here) are left out unless the
    				// settings include system names, which yields an unnamed FOREIGN KEY. A name
    				// longer than the table's maximum name length gets an error comment after it.
    				if (!fkName.startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
                        appendStringWithSpace(buffer, "CONSTRAINT");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(fkproxy));
                        if (fkName.length() > tableProxy.getMaxNameLength())
                            appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorNameTooLong"), prettyPrint);
                    }
    				appendStringWithSpace(buffer, "FOREIGN KEY");
    				appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, '(');
    				appendNewLine(buffer, prettyPrint, 0);
    				String columnList = fkproxy.getColumns(storageDesign);
    				// An empty column list writes an error comment between the parentheses instead
    				// of column names.
    				if (columnList.length() > 0)
    					appendString(buffer, columnList);
    				else
    					appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorFKNoCols"), prettyPrint);
    				appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, ')');
    
    				// REFERENCES
    				appendReferences(buffer, fkproxy);
    
    				// ON DELETE
    				appendOnDelete(buffer, fkproxy, prettyPrint);
    
    				appendConstraintState(buffer, fkproxy);
			    }
			}
		}
	}

	/**
	 * Append a REFERENCES clause
	 */
	private void appendReferences(final StringBuffer buffer, final FKProxyOracle fk) {
		// Line breaks in this clause always use pretty printing, whatever the caller's prettyPrint
		// value. The target is a model table when getFKTable returns one; otherwise the external
		// referred table name from the FK association is used.
		appendNewLine(buffer, true, 1);
		FKContainer refTable = fk.getFKTable();
		if(refTable != null) {
    		appendStringWithSpace(buffer, "REFERENCES");
    		// Uses the table's storage proxy when one exists, so the formatted long name follows
    		// storage-level naming. Otherwise it falls back to the logical table object.
    		ModelIDObject refTableObject = storageDesign.getTableProxySet().getProxy(refTable.getObjectID());
    		if(refTableObject == null){
                refTableObject = refTable;
            }
    		appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(refTableObject));
   
    		// If the referenced table is structured-type based (isBST) and any FK column is a
    		// reference column with use value 3, the referenced column list is left out. The
    		// output is then just "REFERENCES name".
    		boolean refStructType = false;
    		if(refTable.isBST()) {
    		    ColumnProxy[] columnProxies = fk.getColumnProxies();
    		    for (int i = 0; i < columnProxies.length; i++) {
					Column column = columnProxies[i].getColumn();
					if(column.isReference() && column.getUse() == 3) {
					    refStructType = true;
					}
				}
    		}
    		
    		if(!refStructType) {
		        appendNewLine(buffer, true, 1);
                appendStringWithSpace(buffer, '(');
	            appendNewLine(buffer, true, 0);
	            appendString(buffer, fk.getReferenceColumns(storageDesign));
	            appendNewLine(buffer, true, 1);
                appendStringWithSpace(buffer, ')');
    		}
		} else {
            FKIndexAssociation fkIndexAssociation = fk.getIndex().getFKAssociation();
            String formattedTableLongName = fkIndexAssociation
                    .getFormattedReferredTableLongName();
            // An external reference is written only when its formatted name is non-empty. Its
            // column list comes from the association's referred column names and is kept on the
            // same line.
            if(!formattedTableLongName.isEmpty()) {
                appendStringWithSpace(buffer, "REFERENCES");
                appendStringWithSpace(buffer, formattedTableLongName);
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, storageDesign.getFormattedNameList(fkIndexAssociation.getReferredColumnNames()));
                appendStringWithSpace(buffer, ')');
            }
		}
	}

	/**
	 * Append an ON DELETE clause
	 */
	private void appendOnDelete(final StringBuffer buffer,
			final FKProxyOracle fk, final boolean prettyPrint) {
		// The ON DELETE rule comes from the FK association of the proxy's index; the cast requires
		// the proxy object to be an Index. SET DEFAULT is rewritten: a mandatory FK becomes
		// RESTRICT and an optional FK becomes SET NULL.
		final FKIndexAssociation fkass = ((Index)fk.getObject()).getFKAssociation();
		String onDelete = fkass.getDeleteRule();
		if (onDelete.equalsIgnoreCase("SET DEFAULT")) {
            if (fkass.isMandatory())
                onDelete = "RESTRICT";
            else
                onDelete = "SET NULL";
		}
		// RESTRICT and NO ACTION write nothing. Any other rule is written as given, for example
		// CASCADE gives "ON DELETE CASCADE". SET NULL, whether it was given or came from SET
		// DEFAULT, is followed by an error comment.
		if (!onDelete.equalsIgnoreCase("RESTRICT")
				&& !onDelete.equalsIgnoreCase("NO ACTION")) {
            appendNewLine(buffer, true, 1);
            appendStringWithSpace(buffer, "ON");
            appendStringWithSpace(buffer, "DELETE");
            appendStringWithSpace(buffer, onDelete);

            // SET NULL is flagged as an error
            if (onDelete.equalsIgnoreCase("SET NULL"))
                appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorRefFKOnDeleteSetNull"), prettyPrint);
		}
    }

	/**
	 * Append constraint state clause: deferrability, enable/validate state
	 * and exceptions table.
	 */
	private void appendConstraintState(final StringBuffer buffer, final FKProxyOracle fk) {
		// The state clause is written only while the storage design is open. Deferrable NO gives
		// NOT DEFERRABLE. Any other value gives DEFERRABLE, then INITIALLY DEFERRED if initially
		// is DEFERRED, or INITIALLY IMMEDIATE only when default settings are requested.
		if (storageDesign.isOpen()) {
			appendNewLine(buffer, true, 1);

			if ("NO".equalsIgnoreCase(fk.getDeferrable())) {
                appendStringWithSpace(buffer, "NOT");
                appendStringWithSpace(buffer, "DEFERRABLE");
            } else {
                appendStringWithSpace(buffer, "DEFERRABLE");
                if ("DEFERRED".equalsIgnoreCase(fk.getInitially())) {
                    appendStringWithSpace(buffer, "INITIALLY");
                    appendStringWithSpace(buffer, "DEFERRED");
                } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendStringWithSpace(buffer, "INITIALLY");
                    appendStringWithSpace(buffer, "IMMEDIATE");
                }
			}

			// With default settings included, both words are always written, for example "ENABLE
			// VALIDATE". Without them only non-default words appear: enable NO with validate YES
			// gives "DISABLE VALIDATE", both NO gives "DISABLE NOVALIDATE", enable YES with
			// validate NO gives "NOVALIDATE", and both YES gives nothing.
			if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                if ("YES".equalsIgnoreCase(fk.getEnable())) {
                    appendStringWithSpace(buffer, "ENABLE");
                } else {
                    appendStringWithSpace(buffer, "DISABLE");
                }
                if ("YES".equalsIgnoreCase(fk.getValidate())) {
                    appendStringWithSpace(buffer, "VALIDATE");
                } else {
                    appendStringWithSpace(buffer, "NOVALIDATE");
                }
            } else {
                if (!"YES".equalsIgnoreCase(fk.getEnable())) {
                    appendStringWithSpace(buffer, "DISABLE");
                    if ("YES".equalsIgnoreCase(fk.getValidate())) {
                        appendStringWithSpace(buffer, "VALIDATE");
                    }
                }
                if (!"YES".equalsIgnoreCase(fk.getValidate())) {
                    appendStringWithSpace(buffer, "NOVALIDATE");
                }
            }

			// The EXCEPTIONS INTO clause is written straight into the buffer rather than through
			// appendStringWithSpace, using the exceptions table's formatted long name.
			if (fk.getExceptionsTable() != null) {
				appendNewLine(buffer, true, 1);
				buffer.append("EXCEPTIONS INTO ").append(storageDesign.getFormatedLongNameDDL(fk.getExceptionsTable()));
			}
		}
	}

	/**
	 * @see SSBTableOraclev10g#appendPartitionList(StringBuffer, TableProxyOracle,
	 *      boolean)
	 */
        @Override
        public void appendPartitionList(final StringBuffer buffer,
			final TableProxyOracle tableProxy, final boolean prettyPrint) {

		// The cast requires an 11g partition list. A null list writes nothing and leaves the
		// shared fields untouched.
		final PartitionListOraclev11g partitionList = (PartitionListOraclev11g) tableProxy.getPartitionList();

		if(partitionList != null) {
		    // Stores this table and its proxy in the inherited fields, and the storage design only
		    // if none is set yet. The helpers and the inherited appendPartitions read these
		    // fields, so they must be set before any partition text is built.
		    this.tableProxy = tableProxy;
			this.table = (Table) tableProxy.getObject();
			if(this.storageDesign == null)
			   this.storageDesign = (StorageDesignOraclev11g) tableProxy
					 .getStorageDesign();

            String partitionType = partitionList.getPartitionType();
            String subpartitionType = partitionList.getSubpartitionType();

            appendNewLine(buffer, prettyPrint, 1);
            // Branches on the partition type: RANGE, LIST, REFERENCE and SYSTEM are compared
            // ignoring case, while HASH is a case-sensitive prefix covering plain and "HASH BY
            // QUANTITY". Any other type writes only the leading newline.
            if ("RANGE".equalsIgnoreCase(partitionType)) {
                appendStringWithSpace(buffer, "PARTITION");
                appendStringWithSpace(buffer, "BY");
                appendStringWithSpace(buffer, "RANGE");
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
                appendStringWithSpace(buffer, ')');

                // A non-blank interval expression, after trimming, turns range partitioning into
                // interval partitioning. STORE IN is added only when interval tablespace IDs are
                // set, and those IDs are resolved to tablespace names.
                String intervalExpression = partitionList.getIntervalExpression()
                        .trim();
                if (intervalExpression.length() > 0) {
                    appendNewLine(buffer, prettyPrint, 2);
                    appendStringWithSpace(buffer, "INTERVAL");
                    appendStringWithSpace(buffer, '(');
                    appendStringWithSpace(buffer, intervalExpression);
                    appendStringWithSpace(buffer, ')');

                    if (partitionList.getIntervalTablespaces().length() > 0) {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendStringWithSpace(buffer, "STORE IN");
                        appendStringWithSpace(buffer, '(');
                        appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getIntervalTablespaces()));
                        appendStringWithSpace(buffer, ')');
                    }
                }

                appendSubPartitionDefinition(buffer, tableProxy, partitionList, prettyPrint);

                // The table counts as composite when the subpartition type is non-empty. That
                // flag, together with true, is passed to the inherited appendPartitions.
                final boolean composite = !subpartitionType.equalsIgnoreCase("");
                appendPartitions(buffer, partitionList, true, composite, prettyPrint);
            } else if (partitionType.startsWith("HASH")) {
                appendStringWithSpace(buffer, "PARTITION");
                appendStringWithSpace(buffer, "BY");
                appendStringWithSpace(buffer, "HASH");
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
                appendStringWithSpace(buffer, ')');

                appendSubPartitionDefinition(buffer, tableProxy, partitionList, prettyPrint);

                // Define partitions
                if ("HASH BY QUANTITY".equalsIgnoreCase(partitionType)) {
                    // Quantity-based hash partitioning writes "PARTITIONS n", for example quantity
                    // 4 gives "PARTITIONS 4". STORE IN and OVERFLOW STORE IN are added only when
                    // their tablespace ID strings are non-empty. Other HASH types list individual
                    // partitions through appendHashPartitions.
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "PARTITIONS");
                    appendStringWithSpace(buffer, partitionList.getHashPQuantity());

                    // Tablespaces specified
                    if (!"".equals(partitionList.getHashPTableSpaces())) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "STORE IN");
                        appendStringWithSpace(buffer, '(');
                        appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getHashPTableSpaces()));
                        appendStringWithSpace(buffer, ')');
                    }

                    if (!"".equals(partitionList.getIOTOverflowHashPTS())) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "OVERFLOW");
                        appendStringWithSpace(buffer, "STORE IN");
                        appendStringWithSpace(buffer, '(');
                        appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getIOTOverflowHashPTS()));
                        appendStringWithSpace(buffer, ')');
                    }
                } else
                    appendHashPartitions(buffer, partitionList, prettyPrint);
            } else if ("LIST".equalsIgnoreCase(partitionType)) {
                appendStringWithSpace(buffer, "PARTITION");
                appendStringWithSpace(buffer, "BY");
                appendStringWithSpace(buffer, "LIST");
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
                appendStringWithSpace(buffer, ')');

                appendSubPartitionDefinition(buffer, tableProxy, partitionList, prettyPrint);

                appendListPartitions(buffer, partitionList, prettyPrint);
            } else if ("REFERENCE".equalsIgnoreCase(partitionType)) {
                // Reference partitioning writes "PARTITION BY REFERENCE ( fk )" and puts any
                // consistency errors inside the parentheses after the constraint name.
                final FKProxyOracle refConstraint = partitionList.getRefConstraint();

                appendStringWithSpace(buffer, "PARTITION");
                appendStringWithSpace(buffer, "BY");
                appendStringWithSpace(buffer, "REFERENCE");

                // Error if in IOT
                final String organization = tableProxy.getOrganization();
                if (organization.equalsIgnoreCase("INDEX"))
                    appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorRefPartOrgIndex"), prettyPrint);

                appendStringWithSpace(buffer, '(');

                // Check for FK
                FKContainer remoteTable = null;
                // The FK is valid when the constraint exists and either resolves to a model table
                // or names an external referred table. When it is not valid, only an error comment
                // sits between the parentheses.
                boolean validFK = false;
                if (refConstraint != null) {
                    FKIndexAssociation fk = refConstraint.getIndex().getFKAssociation();
                    remoteTable = fk.getRemoteTable();
                    if(remoteTable != null || 
                            !fk.getReferredTableLongName().isEmpty()) {
                        validFK = true;
                    }
                } 
                
                if (validFK) {
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(refConstraint));

                    // Check remote table exists and is partitioned
                    if (remoteTable != null) {
                        // Error if remote table not partitioned
                        TableProxyOraclev10g remoteTableProxy = (TableProxyOraclev10g) storageDesign
                                .getTableProxySet().getProxy((remoteTable).getObjectID());
                        // A remote proxy that is this same table gives a self-reference error. A
                        // remote proxy that is not partitioned gives a different error. A null
                        // remote proxy, or a reference to an external table only, is not checked.
                        if (remoteTableProxy == tableProxy) {
                            // Self reference
                            appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorSelfRefFK"), prettyPrint);
                        } else if (remoteTableProxy != null && !remoteTableProxy.getPartitioned().equalsIgnoreCase("YES")) {
                            appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorRefTableNotPartitioned"), prettyPrint);
                        }
                    }

                    // A disabled, non-validated or deferrable FK gets one error comment. The
                    // column loop stops at the first nullable FK column, so at most one
                    // nullable-column error is written however many columns allow nulls.
                    if (refConstraint.getEnable().equalsIgnoreCase("NO")
                            || refConstraint.getValidate().equalsIgnoreCase("NO")
                            || refConstraint.getDeferrable().equalsIgnoreCase("YES"))
                        appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorRefFKStateInvalid"), prettyPrint);

                    final ColumnProxy[] columnProxies = refConstraint.getColumnProxies();
                    for (int i = 0; i < columnProxies.length; i++) {
                        Column column = columnProxies[i].getColumn();
                        if (column != null) {
                            if (column.getNullsAllowed()) {
                                appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorRefFKColsNull"), prettyPrint);
                                break;
                            }
                        }
                    }
                } else
                    appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorRefConstraintMissing"), prettyPrint);

                appendStringWithSpace(buffer, ')');
                // Reference partitions are listed with both flags false, the same as the
                // system-partition fallback below.
                appendPartitions(buffer, partitionList, false, false, prettyPrint);
            } else if ("SYSTEM".equalsIgnoreCase(partitionType)) {
                appendStringWithSpace(buffer, "PARTITION");
                appendStringWithSpace(buffer, "BY");
                appendStringWithSpace(buffer, "SYSTEM");

                // Error if in IOT
                final String organization = tableProxy.getOrganization();
                if (organization.equalsIgnoreCase("INDEX"))
                    appendError(buffer, Messages.getString("SSBTableOraclev11g.ErrorSysPartIndexOrg"), prettyPrint);

                // A count above 1 writes "PARTITIONS n", for example 4 gives "PARTITIONS 4". A
                // count of 0 or 1 lists the named partitions through appendPartitions instead.
                int systemPartitions = partitionList.getSystemPartitions();

                if (systemPartitions > 1) {
                    appendNewLine(buffer, prettyPrint, 2);
                    appendStringWithSpace(buffer, "PARTITIONS");
                    appendStringWithSpace(buffer, systemPartitions);
                } else // Partition names specified
                    appendPartitions(buffer, partitionList, false, false, prettyPrint);
            }
		}
	}

	/**
	 * Generate SUBPARTITION clause for a partition.
	 */
	private void appendSubPartitionDefinition(StringBuffer buffer, final TableProxyOracle tableProxy,
			final PartitionListOraclev11g partitionList, final boolean prettyPrint) {

        // Writes the table-level SUBPARTITION BY clause for hash, list or range, matched ignoring
        // case. An empty or other subpartition type writes nothing.
        final String subpartitionType = partitionList.getSubpartitionType();

        // Hash subpartition
        if (subpartitionType.equalsIgnoreCase("HASH")) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "SUBPARTITION");
            appendStringWithSpace(buffer, "BY");
            appendStringWithSpace(buffer, "HASH");
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
            appendStringWithSpace(buffer, ')');

            // Without a subpartition storage template, a quantity of 1 or less with no tablespaces
            // counts as the default and is written as "SUBPARTITIONS 1" only when default settings
            // are requested. Otherwise, for example quantity 8, "SUBPARTITIONS 8" is written and
            // STORE IN is added when tablespaces are set.
            if (partitionList.getUseSubpartStorageTemplate().equalsIgnoreCase("NO")) {
                // Single subpartition without tablespaces is the default
                if ((partitionList.getSubPartitionsQuantity() <= 1) 
                        && "".equals(partitionList.getSubPartitionsTableSpaces())) {
                    if (storageDesign.getDesign().getSettings()
                            .isIncludeDefaultSettingsInDDL()) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "SUBPARTITIONS");
                        appendStringWithSpace(buffer, "1");
                    }
                } else {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "SUBPARTITIONS");
                    appendStringWithSpace(buffer, partitionList.getSubPartitionsQuantity());

                    // Tablespaces specified
                    if (!"".equals(partitionList.getSubPartitionsTableSpaces())) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "STORE IN");
                        appendStringWithSpace(buffer, '(');
                        appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getSubPartitionsTableSpaces()));
                        appendStringWithSpace(buffer, ')');
                    }
                }
            } else {
                // Generate subpartition templates
                appendHashSubPartitionTemplates(buffer, tableProxy, prettyPrint);
            }
        } else if (subpartitionType.equalsIgnoreCase("LIST")) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "SUBPARTITION");
            appendStringWithSpace(buffer, "BY");
            appendStringWithSpace(buffer, "LIST");
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
            appendStringWithSpace(buffer, ')');

            // List and range subpartitioning always defer to their template writers. The range
            // writer below writes nothing when the proxy has no templates.
            appendListSubPartitionTemplates(buffer, tableProxy, prettyPrint);
        } else if (subpartitionType.equalsIgnoreCase("RANGE")) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "SUBPARTITION");
            appendStringWithSpace(buffer, "BY");
            appendStringWithSpace(buffer, "RANGE");
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
            appendStringWithSpace(buffer, ')');

            appendRangeSubPartitionTemplates(buffer, tableProxy, prettyPrint);
        }
    }

	/**
	 * Append range subpartition templates if specified.
	 */
	private void appendRangeSubPartitionTemplates(StringBuffer buffer,
			final TableProxyOracle tableProxy, final boolean prettyPrint) {
		// Templates come from the proxy's list storage template collection, and each element must
		// be a PartitionOraclev11g. They are emitted in collection order, unlike
		// appendRangeSubPartitions, which sorts by position.
		final StorageObjectCollection templates = tableProxy
				.getListStorageTemplates();
		final int numTemplates = templates.size();

		// Append range subpartition templates
		if (numTemplates > 0) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "SUBPARTITION");
			appendStringWithSpace(buffer, "TEMPLATE");
			appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, '(');

			// Template details
			String name;
			for (int i = 0; i < numTemplates; i++) {
				final PartitionOraclev11g temp = (PartitionOraclev11g) templates.getElement(i);

				// A comma goes before every template except the first, so n templates produce n-1
				// separators inside the outer parentheses.
				if (i > 0) {
                    appendStringWithSpace(buffer, ',');
				}

				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "SUBPARTITION");
				name = temp.getName();
				// This "SYS_" test upper-cases the name first, so it ignores case, unlike the FK
				// name check above.
				if (!name.toUpperCase().startsWith("SYS_")
						|| (storageDesign.getDesign().getSettings()
								.isIncludeSystemNames()))
					appendStringWithSpace(buffer, storageDesign.getFormatedName(temp));
				appendStringWithSpace(buffer, "VALUES LESS THAN");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, temp.getValueList());
				appendStringWithSpace(buffer, ')');
				appendPartStorage(buffer, temp, prettyPrint);
			}

			appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ')');
		}
	}
    
    /**
    * @see SSBTableOraclev10g#appendSubPartitions(StringBuffer, AbstractStorageObjectOracle, PartitionListOraclev10g,
            * boolean)
    */
	@Override
	protected void appendSubPartitions(final StringBuffer buffer,
			final AbstractStorageObjectOracle partition,
			final PartitionListOraclev10g partitionList, final boolean prettyPrint) {

        // Writes the subpartition clause for a single partition. Range partitions and list
        // partitions keep their hash subpartitions in different collections. Any other partition
        // class leaves the collection null and the quantity 0.
        final String subPartitionType = partitionList.getSubpartitionType();
        if (subPartitionType.equalsIgnoreCase("HASH")) {
            // Tablespaces details
            StorageObjectCollection subpartitions = null;
            int subPartitionsQuantity = 0;

            String subPartitionsTableSpaceIDs = "";

            if (partition instanceof PartitionOraclev11g) {
                final PartitionOraclev11g rangePartition = (PartitionOraclev11g) partition;
                subpartitions = rangePartition.getPartitions();
                subPartitionsQuantity = rangePartition.getSubPartitionsQuantity();
                subPartitionsTableSpaceIDs = rangePartition.getSubPartitionsTableSpaces();
            } else if (partition instanceof ListPartitionOraclev11g) {
                final ListPartitionOraclev11g listPartition = (ListPartitionOraclev11g) partition;
                subpartitions = listPartition.getHashSubpartitions();
                subPartitionsQuantity = listPartition.getSubPartitionsQuantity();
                subPartitionsTableSpaceIDs = listPartition.getSubPartitionsTableSpaces();
            }

            // The inherited appendHashSubPartitions reports whether it wrote explicit
            // subpartitions. Only when it wrote none is the quantity used, and a quantity of 0
            // writes nothing, so the table-level template or default applies.
            if (!appendHashSubPartitions(buffer, subpartitions, partitionList, prettyPrint)) {
                // No explicit subpartitions: use the quantity if set
                if (subPartitionsQuantity > 0) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "SUBPARTITIONS");
                    appendStringWithSpace(buffer, subPartitionsQuantity);

                    // Tablespaces specified
                    if (!"".equalsIgnoreCase(subPartitionsTableSpaceIDs)) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "STORE IN");
                        appendStringWithSpace(buffer, '(');
                        appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(subPartitionsTableSpaceIDs));
                        appendStringWithSpace(buffer, ')');
                    }
                }
            }
        } else if (partitionList.getSubpartitionType().equalsIgnoreCase("LIST")) {
            // List and range subpartitions are taken from the matching getter on the partition's
            // concrete class. Partitions of any other class get no subpartition text.
            if (partition instanceof PartitionOraclev11g)
                appendListSubPartitions(buffer, ((PartitionOraclev11g) partition).getListPartitions(), prettyPrint);
            else if (partition instanceof ListPartitionOraclev11g)
                appendListSubPartitions(buffer, ((ListPartitionOraclev11g) partition).getListSubpartitions(), prettyPrint);
        } else if (partitionList.getSubpartitionType().equalsIgnoreCase("RANGE")) {
            if (partition instanceof PartitionOraclev11g)
                appendRangeSubPartitions(buffer, ((PartitionOraclev11g) partition).getRangeSubpartitions(), prettyPrint);
            else if (partition instanceof ListPartitionOraclev11g)
                appendRangeSubPartitions(buffer, ((ListPartitionOraclev11g) partition).getRangeSubpartitions(), prettyPrint);
        }
    }

	/**
	 * Append range subpartitions if specified.
	 */
	private void appendRangeSubPartitions(StringBuffer buffer,
			final StorageObjectCollection subpartitions, final boolean prettyPrint) {
		// Append range subpartitions ordered by position
		if (subpartitions.size() > 0) {
			// Copies the subpartitions into an array, sorts them by ascending position and
			// iterates in that order. An empty collection writes nothing, including no
			// parentheses.
			final Object[] subpartitionsList = subpartitions.toArray();
			Arrays.sort(subpartitionsList, new PositionComparator());
			final List sortedList = new ArrayList();
			for (int i = 0; i < subpartitionsList.length; i++) {
				sortedList.add(subpartitionsList[i]);
			}
			final Iterator rangeSubpartitions = sortedList.iterator(); 
			boolean firstPart = true;

			appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, '(');

			// Subpartition details
			String name;
			while (rangeSubpartitions.hasNext()) {
				final PartitionOraclev11g rangeSubpartition = (PartitionOraclev11g) rangeSubpartitions.next();

				// The firstPart flag puts a comma before every subpartition except the first one
				// in sorted order.
				if (!firstPart) {
                    appendStringWithSpace(buffer, ',');
				} else {
				    firstPart = false;
				}

				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "SUBPARTITION");
				name = rangeSubpartition.getName();
				// System-named subpartitions, detected ignoring case, are written without a name
				// unless system names are included. Only the VALUES LESS THAN clause and storage
				// follow them.
				if (!name.toUpperCase().startsWith("SYS_")
						|| (storageDesign.getDesign().getSettings()
								.isIncludeSystemNames()))
					appendStringWithSpace(buffer, storageDesign.getFormatedName(rangeSubpartition));
				appendStringWithSpace(buffer, "VALUES LESS THAN");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, rangeSubpartition.getValueList());
				appendStringWithSpace(buffer, ')');
				appendPartStorage(buffer, rangeSubpartition, prettyPrint);
			}

			appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Comparator class for comparing positions of two partitions
	 */
	static class PositionComparator implements Comparator {
		@Override
		public int compare(final Object one, final Object two) {
			// Orders partitions by ascending position. Equal positions compare as 0, and
			// Arrays.sort on objects is stable, so ties keep their collection order. Both
			// arguments must be PartitionOracle, otherwise the cast throws.
			if (((PartitionOracle) one).getPosition() > ((PartitionOracle) two)
					.getPosition())
				return 1;
			if (((PartitionOracle) one).getPosition() < ((PartitionOracle) two)
					.getPosition())
				return -1;
			return 0;
		}
	}
	
	/**
	 * @return An SSBIndexOraclev11g object to generate index scripts.
	 */
	@Override
        protected SSBIndexOraclev10g getSSBIndex() {
		// Create and return SSBIndexOraclev11g.
		if (ssbIndex == null) {
			// Built once with the current DDL generator and storage design. A storage design
			// assigned later is not passed to the cached instance.
			ssbIndex = new SSBIndexOraclev11g();
			ssbIndex.setDDLGenerator(getDDLGenerator());
			ssbIndex.setStorageDesign(storageDesign);
		}
		return ssbIndex;
	}
	
	/**
	 * Append error text to output stream.
	 */
	private void appendError(final StringBuffer buffer, final String errorText, final boolean prettyPrint) {
            // Puts the message after the "--  " SQL line-comment marker, between two appendNewLine
            // calls, so checks report problems inside the generated script instead of failing
            // generation.
            appendNewLine(buffer, prettyPrint, 0);
            appendStringWithSpace(buffer, "--  " + errorText);
            appendNewLine(buffer, prettyPrint, 5);
	}
}
