/*
 * Generates Oracle ALTER MATERIALIZED VIEW LOG DDL for a compare selection that pairs a source log
 * with its target counterpart. doAppend scans the selected property holders twice: first to decide
 * whether a MOVE is needed, then to collect physical attribute keywords. It combines these with
 * the ADD items built by getAddedLogItems, which calls getAddedLogColumns. It can write up to two
 * statements, an attribute/ADD alter and a MOVE alter, and each one bumps the alter-table counter.
 * Nearly every clause is gated by the design Settings, and doAppend sets the inherited
 * storageDesign field that the append helpers then use.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.PropertyNames;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.PropertyHolder;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBAlterTableOraclev10g;
import oracle.dbtools.crest.model.design.compare.storage.oracle.MViewLogComparator;
import oracle.dbtools.crest.model.design.compare.storage.oracle.TableComparatorOracle;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.MaterializedViewLogOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.util.options.Settings;

/**
 * Handles only selections whose object is a MaterializedViewLogOracle, as decided by canHandle;
 * the DDL format follows the Oracle v9i base class.
 */
public class CSSBAlterMViewLog extends AbstractCSSBOraclev9i {
	
	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		// The argument must be a CompareObjectSelection; the source log is its own object and the
		// target log comes from its correspondent node.
		CompareObjectSelection sourceObj = (CompareObjectSelection)object;
		MaterializedViewLogOracle smvlog = (MaterializedViewLogOracle)sourceObj.getObject();
		MaterializedViewLogOracle tmvlog = (MaterializedViewLogOracle)sourceObj.getCorrespondentNode().getObject();
		TableProxy tp = smvlog.getTableProxy();
		if (tmvlog != null) {
			tp = tmvlog.getTableProxy();
		}
		MViewLogComparator comp = (MViewLogComparator) sourceObj.getPropertiesComparator();
		// Must run before any append call, because the name formatting below and the storage
		// helper read this shared field.
		storageDesign = smvlog.getStorageDesignOracle();
		
		// Only modified selections produce DDL.
		if (sourceObj.isModified()) {
			List propList = new ArrayList();
			boolean alterProp = false;
			boolean moveProp = false;
			boolean createProp = false;
			boolean moveStorageProp = false;
			Settings settings = smvlog.getDesign().getSettings();
			// First pass only sets flags. Any selected storage-clause property, such as
			// NEXT_EXTENT with storage and next-extent output both enabled, sets moveStorageProp.
			// A selected tablespace sets moveProp. Both flags lead to the MOVE statement further
			// down.
			Iterator it = sourceObj.getPropertiesComparator().getPropertiesList().iterator();
			while (it.hasNext()) {
				EngPropertyHolder ph = (EngPropertyHolder)it.next();
				if (ph.isSelected()) {
					String propName = ph.getName();
					// Because && binds tighter than ||, each property name is paired with its own
					// setting, and the whole group also needs the global storage switch.
					if (settings.isIncludeStorageInDDL() && (propName.equalsIgnoreCase(PropertyNames.SC_INITIAL_EXTENT) && settings.isIncludeInitialExtentInDDL()
							|| propName.equalsIgnoreCase(PropertyNames.SC_NEXT_EXTENT) && settings.isIncludeNextExtentInDDL()
							|| propName.equalsIgnoreCase(PropertyNames.SC_MIN_EXTENTS) && settings.isIncludeMinExtentsInDDL()
							|| propName.equalsIgnoreCase(PropertyNames.SC_PCT_INCREASE) && settings.isIncludePctIncreaseInDDL()
							|| propName.equalsIgnoreCase(PropertyNames.SC_FREE_LISTS) && settings.isIncludeFreeListsInDDL()
							|| propName.equalsIgnoreCase(PropertyNames.SC_FREE_LISTS_GRPS) && settings.isIncludeFreeListGroupsInDDL()
							|| propName.equalsIgnoreCase(PropertyNames.SC_BUFFER_POOL) && settings.isIncludeBufferPoolInDDL())) {
						moveStorageProp = true;
					}
					if (propName.equalsIgnoreCase(PropertyNames.TABLESPACE) && settings.isIncludeTablespaceInDDL()) {
						moveProp = true;
					}
				}
			}
			// Second pass fills propList with the keywords that appendPhysProperties may write.
			// Only PCTFREE and INITRANS are added, PCT_USED is skipped, and every other selected
			// name is ignored. Nothing is added when storage output is off.
			it = sourceObj.getPropertiesComparator().getPropertiesList().iterator();
			while (it.hasNext()) {
				EngPropertyHolder ph = (EngPropertyHolder)it.next();
				if (ph.isSelected()) {
					String propName = ph.getName();
					if (settings.isIncludeStorageInDDL()) {
						if (propName.equalsIgnoreCase(PropertyNames.PCT_FREE) && settings.isIncludePctFreeInDDL()) {
							propList.add("PCTFREE");
							alterProp = true;
							continue;
						}
						if (propName.equalsIgnoreCase(PropertyNames.PCT_USED) && settings.isIncludePctUsedInDDL()) continue;
						if (propName.equalsIgnoreCase(PropertyNames.INIT_TRANS) && settings.isIncludeInitransInDDL()) {
							propList.add("INITRANS");
							alterProp = true;
							continue;
						}
						continue;
					}
				}
			}
			// LOGGING joins the list only when the holder exists and is modified, selected and not
			// filtered, and when physical properties are compared and logging output is enabled.
			if (settings.isIncludePhysicalPropertiesInCompare() && settings.isIncludeLoggingInDDL()) {
				PropertiesComparator pc = sourceObj.getPropertiesComparator();
				PropertyHolder ph = (PropertyHolder)pc.getPropertyHolderByName(TableComparatorOracle.LOGGING);
				if (ph != null && ph.isModified() && ph.isSelected() && !ph.isFiltered()) {
					alterProp = true;
					propList.add("LOGGING");
				}
			}
			
			// add log
			String audit = getAddedLogItems(smvlog, tmvlog, comp);
			
			// The first statement is written when an attribute was collected or log items must be
			// added. For example, if only ROWID is added, it reads ALTER MATERIALIZED VIEW LOG
			// FORCE ON <name>, then ADD ROWID.
			if (alterProp || !audit.isEmpty()) {
				this.appendNewLine(oldbuffer, prettyPrint, 0);
				this.appendStringWithSpace(oldbuffer, "ALTER");
				this.appendStringWithSpace(oldbuffer, "MATERIALIZED VIEW LOG");
			
				if (!audit.isEmpty()) {
					// FORCE is written only when an ADD clause follows.
					this.appendStringWithSpace(oldbuffer, "FORCE");
				}
				this.appendStringWithSpace(oldbuffer, "ON");
				this.appendStringWithSpace(oldbuffer, this.storageDesign.getFormatedLongNameDDL(smvlog));
				// propList is always non-null here, so in practice the test depends on whether
				// LOGGING was collected above.
				if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL() && (propList == null || propList.contains("LOGGING"))) {
					String logging = smvlog.getLogging();
					if (!"".equals(logging)) {
						this.appendNewLine(oldbuffer, prettyPrint, 2);
					
						// A logging value of NO (any case) becomes NOLOGGING, any other non-empty
						// value becomes LOGGING, and an empty string writes no keyword.
						if (logging.equalsIgnoreCase("NO")) {
							this.appendStringWithSpace(oldbuffer, "NOLOGGING");
						} else {
							this.appendStringWithSpace(oldbuffer, "LOGGING");
						}
					}
				}
				// Passing propList limits the written attributes to the keywords gathered in the
				// second pass.
				this.appendPhysProperties(oldbuffer, smvlog.getPercentFree(), smvlog.getPercentUsed(), smvlog.getInitrans(), null, prettyPrint, propList, smvlog.getDesign().getSettings());
	
				// add information
				if (!audit.isEmpty()) {
					this.appendNewLine(oldbuffer, prettyPrint, 1);
					appendStringWithSpace(oldbuffer, "ADD");
					appendStringWithSpace(oldbuffer, audit);
				}
				this.appendNewLine(oldbuffer, prettyPrint, 0);
				this.appendLineFinisher(oldbuffer, prettyPrint);

				// Materialized view log alters are counted under the alter-table statistic.
				getStatus().incrementAlterTable();
			}
			
			// alter move if required
			if (moveProp || moveStorageProp) {
				this.appendNewLine(oldbuffer, prettyPrint, 0);
				this.appendStringWithSpace(oldbuffer, "ALTER");
				this.appendStringWithSpace(oldbuffer, "MATERIALIZED VIEW LOG");
			
				this.appendStringWithSpace(oldbuffer, "ON");
				// Unlike the first statement, the MOVE names the target log.
				this.appendStringWithSpace(oldbuffer, this.storageDesign.getFormatedLongNameDDL(tmvlog));
				
				this.appendNewLine(oldbuffer, prettyPrint, 1);
				this.appendStringWithSpace(oldbuffer, "MOVE");
				
				if (moveProp) {
					this.appendNewLine(oldbuffer, prettyPrint, 1);
					this.appendStringWithSpace(oldbuffer, "TABLESPACE");
					this.appendStringWithSpace(oldbuffer, this.storageDesign.getFormatedLongNameDDL(smvlog.getTablespace()));
				}
				if (moveStorageProp) {
					// A log that has a segment uses the table helper with that segment's storage;
					// otherwise the local addStorage reads the log's own extents. Both are given a
					// null list, so every storage item enabled in the settings is written.
					if (smvlog.getSegment() != null) {
						CSSBAlterTableOraclev10g.addStorage(oldbuffer, smvlog.getSegment(), prettyPrint, smvlog.getTablespace(), smvlog.getLogging(), null, this.storageDesign);
					}
					else {
						addStorage(oldbuffer, smvlog, prettyPrint, smvlog.getTablespace(), smvlog.getLogging(), null, this.storageDesign);
					}
				}
				this.appendNewLine(oldbuffer, prettyPrint, 0);
				this.appendLineFinisher(oldbuffer, prettyPrint);
				
				getStatus().incrementAlterTable();
			}

		} else {
			if (sourceObj.hasChildsWithChangeStatus()) {
			}
		}
	}

	/**
	 * Writes a STORAGE ( ... ) clause only when storage output is enabled. Each item needs its own
	 * setting and, when propList is non-null, its keyword in that list. INITIAL and NEXT are also
	 * skipped when their value is empty, while the other items are written even if empty. For
	 * example, with a null list, all settings on and an empty initial extent, the output starts
	 * with STORAGE ( NEXT.
	 */
	static public void addStorage(StringBuffer buffer, MaterializedViewLogOracle mvlog, boolean prettyPrint, TableSpaceOracle tableSpace, String logging, List propList, StorageDesignOracle storageDesign)
    {
      Settings s = storageDesign.getDesign().getSettings();
      if (s.isIncludeStorageInDDL())
      {
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "STORAGE");
        appendStringWithSpace(buffer, '(');
        appendNewLine(buffer, prettyPrint, 2);
  
        boolean props = false;
        if ((!mvlog.getInitialExtent().isEmpty()) && (s.isIncludeInitialExtentInDDL())) {
          if ((propList == null) || (propList.contains("INITIAL"))) {
            appendStringWithSpace(buffer, "INITIAL");
            appendStringWithSpace(buffer, mvlog.getInitialExtent());
            appendNewLine(buffer, prettyPrint, 2);
            props = true;
          }
        }
        if ((!mvlog.getNextExtent().isEmpty()) && (s.isIncludeNextExtentInDDL())) {
          if ((propList == null) || (propList.contains("NEXT"))) {
            appendStringWithSpace(buffer, "NEXT");
            appendStringWithSpace(buffer, mvlog.getNextExtent());
            appendNewLine(buffer, prettyPrint, 2);
            props = true;
          }
        }
        if ((s.isIncludePctIncreaseInDDL()) && (
          (propList == null) || (propList.contains("PCTINCREASE")))) {
          appendStringWithSpace(buffer, "PCTINCREASE");
          appendStringWithSpace(buffer, mvlog.getPercentIncrease());
          appendNewLine(buffer, prettyPrint, 2);
          props = true;         
        }
        if ((s.isIncludeMinExtentsInDDL()) && (
          (propList == null) || (propList.contains("MINEXTENTS")))) {
          appendStringWithSpace(buffer, "MINEXTENTS");
          appendStringWithSpace(buffer, mvlog.getMinExtent());
          appendNewLine(buffer, prettyPrint, 2);
          props = true;
        }
        
        if ((s.isIncludeFreeListsInDDL()) && (
          (propList == null) || (propList.contains("FREELISTS")))) {
          appendStringWithSpace(buffer, "FREELISTS");
          appendStringWithSpace(buffer, mvlog.getFreelists());
          appendNewLine(buffer, prettyPrint, 2);
          props = true;
        }
        if ((s.isIncludeFreeListGroupsInDDL()) && (
          (propList == null) || (propList.contains("FREELISTGROUPS")))) {
          // The list key is FREELISTGROUPS, but the DDL keyword is written as the two words
          // FREELIST GROUPS.
          appendStringWithSpace(buffer, "FREELIST");
          appendStringWithSpace(buffer, "GROUPS");
          appendStringWithSpace(buffer, mvlog.getFreelistGroups());
          appendNewLine(buffer, prettyPrint, 2);
          props = true;
        }
        if ((storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) && (
          (propList == null) || (propList.contains("BUFFER_POOL")))) {
        	appendStringWithSpace(buffer, "BUFFER_POOL");
        	appendStringWithSpace(buffer, mvlog.getBufferPool());
        	// Uses indent level 1 instead of 2, so the closing parenthesis lines up with the
        	// STORAGE keyword.
        	appendNewLine(buffer, prettyPrint, 1);
        }
  
        appendStringWithSpace(buffer, ')');
      }
    }
	
	@Override
	public boolean canHandle(Object object) {
		// Any other model object is declined, which lets the framework pick a different generator.
		if (((CompareObjectSelection)object).getObject() instanceof MaterializedViewLogOracle) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the logged columns that are available in source but not in target
	 * @param smvl source log object
	 * @param tmvl target log object
	 * @param map map property holders
	 * @return comma separated list of formatted column names
	 */
	static public String getAddedLogColumns(MaterializedViewLogOracle smvl, MaterializedViewLogOracle tmvl, Map<String, EngPropertyHolder> map) {
		String res = "";
		// Without a selected COLUMNS holder the result stays empty, even if the column lists
		// differ.
		EngPropertyHolder ph = map.get(MViewLogComparator.COLUMNS);
		if (ph != null && ph.isSelected()) {
			List<String> slist = new ArrayList<String>(smvl.getSortedColumnNamesList());
			// The target log must be non-null here, because its sorted column names are read
			// directly.
			List<String> tlist = tmvl.getSortedColumnNamesList();
			// Columns are added whenever the source lists columns absent from the target, e.g.
			// source A, B, C against target A gives "B, C".
			if (!slist.isEmpty()) {
				// removeAll edits the copy of the source list, leaving only the source-only columns.
				slist.removeAll(tlist);
				if (!slist.isEmpty()) {
					for (String s : slist) {
						if (res.isEmpty()) {
							// Each name is formatted through the source storage design, and names
							// are joined with a comma and a space.
							res = smvl.getStorageDesign().getFormatedSimpleName(s);
						}
						else res += ", " + smvl.getStorageDesign().getFormatedSimpleName(s);
					}
				}
			}
		}
		return res;
	}

	/**
	 * Builds the additional items to be added to the log
	 * @param smvl source log object
	 * @param tmvl target log object
	 * @param comp log comparator
	 * @return additional items
	 */
	static public String getAddedLogItems(MaterializedViewLogOracle smvl, MaterializedViewLogOracle tmvl, MViewLogComparator comp) {
		// Items are chosen only from the source (left) value being YES, whatever the target holds.
		// They are added in a fixed order: ROWID, PRIMARY KEY, SEQUENCE, OBJECT ID, joined by a
		// bare comma. For example, ROWID and primary key plus the added column B give
		// ROWID,PRIMARY KEY ( B ).
		String res = "";
		Map<String, EngPropertyHolder> map = comp.getPropertiesMap();
		EngPropertyHolder ph = map.get(MViewLogComparator.RowIDLogged);
		if (ph != null && "YES".equalsIgnoreCase(ph.getLeftValue())) {
			if (res.isEmpty()) res = "ROWID";
			else res += ",ROWID";
		}
		
		ph = map.get(MViewLogComparator.PKLogged);
		if (ph != null && "YES".equalsIgnoreCase(ph.getLeftValue())) {
			if (res.isEmpty()) res = "PRIMARY KEY";
			else res += ",PRIMARY KEY";
		}
		
		ph = map.get(MViewLogComparator.SequenceLogged);
		if (ph != null && "YES".equalsIgnoreCase(ph.getLeftValue())) {
			if (res.isEmpty()) res = "SEQUENCE";
			else res += ",SEQUENCE";
		}
		
		ph = map.get(MViewLogComparator.OBJECT_ID_LOGGED);
		if (ph != null && "YES".equalsIgnoreCase(ph.getLeftValue())) {
			if (res.isEmpty()) res = "OBJECT ID";
			else res += ",OBJECT ID";
		}
		
		// The column list comes last among the items and is separated from them by a space, not a
		// comma.
		String columns = getAddedLogColumns(smvl, tmvl, map);
		if (!columns.isEmpty()) {
			// The parentheses carry inner spaces, so the added column B becomes ( B ).
			columns = "( " + columns + " )"; 
			if (res.isEmpty()) res = columns;
			else res += " " + columns;
		}

		// The new-values clause is appended when its holder exists and another item was built,
		// so it follows the items after a space, e.g. "ROWID EXCLUDING NEW VALUES".
		ph = map.get(MViewLogComparator.NewValues);
		if (ph != null && !res.isEmpty()) {
			if ("YES".equalsIgnoreCase(ph.getLeftValue())) res += " INCLUDING NEW VALUES";
			else res += " EXCLUDING NEW VALUES";
		}
		
		return res;
	}
}
