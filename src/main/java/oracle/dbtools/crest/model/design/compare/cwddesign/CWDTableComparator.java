/*
 * Compares a source and a target relational table property by property and copies the chosen
 * differences onto the target. The constructor fills the inherited propertiesList with one holder
 * per property, each holding left and right display values and excluded, modified, selected or
 * filtered flags. copySelectedProperties later walks the same list and writes each selected value
 * from the source table or its storage proxy into the target. Column order is judged either by
 * position over the two tables' elements or, once a CompareCWDDesigns node is attached, over that
 * node's column children, and it feeds the recreate, rename-only and drop decisions.
 */
package oracle.dbtools.crest.model.design.compare.cwddesign;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.PropertyHolder;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.TableProxy;

/**
 * Table Comparator class<br/>
 */
public class CWDTableComparator extends PropertiesComparator {
	
	/**
	 * Either table may be null, which is how a table that exists on only one side is represented;
	 * every reader checks for this before dereferencing.
	 */
	private final Table sourceTable;
	private final Table targetTable;
	/**
	 * Storage-side wrappers that carry the user schema; they are read only to build and copy the
	 * SCHEMA row.
	 */
	private TableProxy sourceTableProxy;
	private TableProxy targetTableProxy;
	/**
	 * Comparison tree node for this table, whose first child groups the column nodes; while it is
	 * null, column order falls back to a positional walk over the tables themselves.
	 */
	private CompareCWDDesigns selectionObject;
		
	/**
	 * Table Comparator Constructor<br/>
	 * 
	 * @param table source table
	 * @param entity target table
	 */
	public CWDTableComparator(Table table, Table entity, TableProxy sourceTableProxy, TableProxy targetTableProxy) {
		// The fields are assigned before the init calls below because initPropertiesList and
		// initSchemaProperty read them; the three init steps run in a fixed order, and the filter
		// list is built last, after the plain and dynamic holders exist.
		super(table, entity);
		sourceTable = table;
		targetTable = entity;
		this.sourceTableProxy = sourceTableProxy;
		this.targetTableProxy = targetTableProxy;		
		
		// Init table property holder list
		initPropertiesList();
		// Init complex dynamic table property holder list
		initDynamicProperties();
		// Init filtered table property holder list
		initPropertiesFilterList();		
	}

	/**
	 * The inherited left-to-right copy runs first, then the table-specific setters, which act only
	 * on holders still selected at that moment.
	 */
	public void copySelectedProperties() {		
		copyPropertiesFromLeftToRight();
		copyPropertiesFromTableToTable();
	}

	/**
	 * Each holder gets "" on the side whose table is missing, exclusion wins over comparison, and
	 * a row is marked modified and preselected only when both tables exist and their values
	 * differ.
	 */
	protected void initPropertiesList() {
		// Name
		initNameProperty();
		// Schema
		if (sourceTableProxy != null || targetTableProxy != null) {
			// initSchemaProperty also requires both proxies and both storage designs to be open,
			// so when only one proxy exists no SCHEMA row is added.
			initSchemaProperty();
		}		
		// Comments and notes
		initCommentsAndNotes();
		
		EngPropertyHolder ph;
		// Abbreviation
		ph = new PropertyHolder(ABBREVIATION);
		ph.setLeftValue(sourceTable != null ? sourceTable.getAbbreviation() : "");
		ph.setRightValue(targetTable != null ? targetTable.getAbbreviation() : "");
		if (isExcludedFromComparison(ABBREVIATION)) {
			ph.setExcluded(true);
		} else if (sourceTable != null && targetTable != null && (!sourceTable.getAbbreviation().equalsIgnoreCase(targetTable.getAbbreviation()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		// Scope
		ph = new PropertyHolder(TEMP_TABLE_SCOPE);
		ph.setLeftValue(sourceTable != null ? sourceTable.getScope() : "");
		ph.setRightValue(targetTable != null ? targetTable.getScope() : "");
		if (isExcludedFromComparison(TEMP_TABLE_SCOPE)) {
			ph.setExcluded(true);
		} else if (sourceTable != null && targetTable != null && (!sourceTable.getScope().equals(targetTable.getScope()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		// Table Type
		ph = new PropertyHolder(TABLE_TYPE);
		// The row shows classification type names, but the modified test below compares the
		// underlying type IDs.
		ph.setLeftValue(sourceTable != null ? sourceTable.getDesign().getDesignLevelSettings().getClassificationTypeNameByID(sourceTable.getTypeID()) : "");
		ph.setRightValue(targetTable != null ? targetTable.getDesign().getDesignLevelSettings().getClassificationTypeNameByID(targetTable.getTypeID()) : "");
		if (isExcludedFromComparison(TABLE_TYPE)) {
			ph.setExcluded(true);
		} else if (sourceTable != null && targetTable != null && (!sourceTable.getTypeID().equals(targetTable.getTypeID()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		// Minimum Volume
		ph = new PropertyHolder(MIN_VOLUMES);
		ph.setLeftValue(sourceTable != null ? sourceTable.getMinVolumes() : "");
		ph.setRightValue(targetTable != null ? targetTable.getMinVolumes() : "");
		if (isExcludedFromComparison(MIN_VOLUMES)) {
			ph.setExcluded(true);
		} else if (sourceTable != null && targetTable != null && (!sourceTable.getMinVolumes().equals(targetTable.getMinVolumes()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		// Expected Volume
		ph = new PropertyHolder(EXPECTED_VOLUMES);
		ph.setLeftValue(sourceTable != null ? sourceTable.getExpectedVolumes() : "");
		ph.setRightValue(targetTable != null ? targetTable.getExpectedVolumes() : "");
		if (isExcludedFromComparison(EXPECTED_VOLUMES)) {
			ph.setExcluded(true);
		} else if (sourceTable != null && targetTable != null && (!sourceTable.getExpectedVolumes().equals(targetTable.getExpectedVolumes()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		// Maximum Volume
		ph = new PropertyHolder(MAX_VOLUMES);
		ph.setLeftValue(sourceTable != null ? sourceTable.getMaxVolumes() : "");
		ph.setRightValue(targetTable != null ? targetTable.getMaxVolumes() : "");
		if (isExcludedFromComparison(MAX_VOLUMES)) {
			ph.setExcluded(true);
		} else if (sourceTable != null && targetTable != null && (!sourceTable.getMaxVolumes().equals(targetTable.getMaxVolumes()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		// Growth Percent
		ph = new PropertyHolder(GROWTH_PERCENT);
		ph.setLeftValue(sourceTable != null ? sourceTable.getGrowthPercent() : "");
		ph.setRightValue(targetTable != null ? targetTable.getGrowthPercent() : "");
		if (isExcludedFromComparison(GROWTH_PERCENT)) {
			ph.setExcluded(true);
		} else if (sourceTable != null && targetTable != null && (!sourceTable.getGrowthPercent().equals(targetTable.getGrowthPercent()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		// Growth Type
		ph = new PropertyHolder(GROWTH_TYPE);
		ph.setLeftValue(sourceTable != null ? sourceTable.getGrowthType() : "");
		ph.setRightValue(targetTable != null ? targetTable.getGrowthType() : "");
		if (isExcludedFromComparison(GROWTH_TYPE)) {
			ph.setExcluded(true);
		} else if (sourceTable != null && targetTable != null && (!sourceTable.getGrowthType().equals(targetTable.getGrowthType()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		// Normal Form
		ph = new PropertyHolder(NORMAL_FORM);
		ph.setLeftValue(sourceTable != null ? sourceTable.getNormalForm() : "");
		ph.setRightValue(targetTable != null ? targetTable.getNormalForm() : "");
		if (isExcludedFromComparison(NORMAL_FORM)) {
			ph.setExcluded(true);
		} else if (sourceTable != null && targetTable != null && (!sourceTable.getNormalForm().equals(targetTable.getNormalForm()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		// Adequately Normalized
		ph = new PropertyHolder(ADEQUATELY_NORMALIZED);
		ph.setLeftValue(sourceTable != null ? sourceTable.getAdequatelyNormalized() : "");
		ph.setRightValue(targetTable != null ? targetTable.getAdequatelyNormalized() : "");
		if (isExcludedFromComparison(ADEQUATELY_NORMALIZED)) {
			ph.setExcluded(true);
		} else if (sourceTable != null && targetTable != null && (!sourceTable.getAdequatelyNormalized().equals(targetTable.getAdequatelyNormalized()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph);
		// Columns Order
		ph = new PropertyHolder(COLUMNS_ORDER);
		ph.setLeftValue(sourceTable != null ? getElementsToString(sourceTable) : "");
		ph.setRightValue(targetTable != null ? getElementsToString(targetTable) : "");
		if (isExcludedFromComparison(COLUMNS_ORDER)) {
			ph.setExcluded(true);
        } else {
           // When useColumnsOrder is false the row stays marked modified but is deselected, so the
           // difference is shown without being applied.
           if (!equalColumnsOrderNew(sourceTable, targetTable)) {
        	   ph.setSelected(true);
        	   ph.setModified(true);
           }
           if (!useColumnsOrder) {
        	   ph.setSelected(false);
           }
        }
		propertiesList.add(ph);
	}
	
	/**
	 * Does nothing unless both tables exist; holders whose names match none of the branches, such
	 * as NAME and COLUMNS_ORDER, are left untouched here.
	 */
	private void copyPropertiesFromTableToTable() {
		if (sourceTable != null && targetTable != null) {
			EngPropertyHolder ph;
			for (Iterator it = propertiesList.iterator(); it.hasNext();) {
				ph = (EngPropertyHolder)it.next();
				if (ph.isSelected()) {
					if (ph.getName().equals(TEMP_TABLE_SCOPE)) {
						targetTable.setScope(sourceTable.getScope());
					} else if (ph.getName().equals(TABLE_TYPE)) {
						targetTable.setTypeID(sourceTable.getTypeID());
					} else if (ph.getName().equals(ABBREVIATION)) {
						targetTable.setAbbreviation(sourceTable.getAbbreviation());
					} else if (ph.getName().equals(MIN_VOLUMES)) {
						targetTable.setMinVolumes(sourceTable.getMinVolumes());
					} else if (ph.getName().equals(EXPECTED_VOLUMES)) {
						targetTable.setExpectedVolumes(sourceTable.getExpectedVolumes());
					} else if (ph.getName().equals(MAX_VOLUMES)) {
						targetTable.setMaxVolumes(sourceTable.getMaxVolumes());
					} else if (ph.getName().equals(GROWTH_PERCENT)) {
						targetTable.setGrowthPercent(sourceTable.getGrowthPercent());
					} else if (ph.getName().equals(GROWTH_TYPE)) {
						targetTable.setGrowthType(sourceTable.getGrowthType());
					} else if (ph.getName().equals(NORMAL_FORM)) {
						targetTable.setNormalForm(sourceTable.getNormalForm());
					} else if (ph.getName().equals(ADEQUATELY_NORMALIZED)) {
						targetTable.setAdequatelyNormalized(sourceTable.getAdequatelyNormalized());
					} else if (ph.getName().equals(SCHEMA)) {
						// The schema is copied by name and only when the source proxy actually has
						// a user schema, so a missing source schema never clears the target's.
						if (sourceTableProxy != null && targetTableProxy != null && sourceTableProxy.getUserSchema() != null) {
							targetTableProxy.setUserSchema(sourceTableProxy.getUserSchema().getName());
						}
					}
				}
			}
		}
	}
	
	public CompareCWDDesigns getSelectionObject() {
		return selectionObject;
	}

	public void setLeftSelectionObject(CompareCWDDesigns selectionObject) {
		this.selectionObject = selectionObject;
	}
	
	public String getLeftName() {
		// The localized pattern receives the table name as its single argument; a missing table
		// gives an empty label.
		return sourceTable != null ? MessageFormat.format(Messages.getString("CWDTableComparator.SourceTable"), sourceTable.getName()) : "";
	}
	
	public String getRightName() {
		return targetTable != null ? MessageFormat.format(Messages.getString("CWDTableComparator.TargetTable"), targetTable.getName()) : "";
	}
	
	/**
	 * Joins element names in their stored order with "; ", for example columns ID, NAME, EMAIL
	 * give "ID; NAME; EMAIL"; a table with no elements gives "".
	 */
	private String getElementsToString(Table table) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for (Iterator it = Arrays.asList(table.getElements()).iterator(); it.hasNext();) {
			ContainedObject co = (ContainedObject)it.next();
			if (first) {
				sb.append(co.getName());
				first = false;
			} else {
				sb.append("; ").append(co.getName());				
			}
		}
		return sb.toString();		
	}
    
	/**
	 * Walks the source columns by position and returns false at the first pair that matches by
	 * neither imported ID, name, nor data type; callers pass the two fields, so a missing table on
	 * either side counts as equal order.
	 */
	private boolean equalColumnOrder(Table sourseTable, Table targetTable) {
		if (sourceTable != null && targetTable != null) {
			ContainedObject[] sourseColumns = sourseTable.getElements();
			ContainedObject[] targetColumns = targetTable.getElements();
			for (int i = 0; i < sourseColumns.length; i++) {
				// Source columns beyond the target's length are not checked, and extra target
				// columns are never reached because the loop runs over the source.
				if (i > targetColumns.length-1) {
					return true;
				}
				Column sCol = (Column)sourseColumns[i];
				Column tCol = (Column)targetColumns[i];
				if (tCol.getImportedId() != null && sCol.getObjectID().equals(tCol.getImportedId())) {
					continue;
				}
				if (tCol.getName().equals(sCol.getName())) {
					continue;
				}
				// A pair with the same data type text still matches when the target column's name
				// does not occur in the source column's container, so source [A, B] against target
				// [A, X] with X typed like B yields true.
				if (tCol.getDataType().toString().equals(sCol.getDataType().toString()) && sCol.getContainer().getElementByName(tCol.getName()) == null) {
					continue;
				}
				return false;
			}
			return true;
		} else {
			return true;
		}
	}
    
    /**
     * Uses the comparison tree when one is attached; columns from getColumnNodes are compared by
     * their position in that filtered list against the index of the corresponding target column.
     */
    private boolean equalColumnsOrderNew(Table sourseTable,Table targetTable) {
    	if (getLeftSelectionObject() != null) {
        	CompareCWDDesigns[] cnodes = getColumnNodes(getSelectionObject());
            for (int i=0; i < cnodes.length; i++) {
            	CompareCWDDesigns colnode = cnodes[i];
                // a column with status 2 placed before an unchanged (status 0) one breaks the order
                if ((colnode.getStatus() == 2) && isBeforeUnchangedColumn(i, cnodes)) {
                    return false;
                }
                if (colnode.getStatus() == 0 || colnode.getStatus() == 1) {
                    Column rcolumn = (Column)colnode.getCorrespondentNode().getObject();                	
                    // Example: nodes [c0 status 0 -> target index 0, c1 status 1 -> target index
                    // 2] return false at i = 1 because 1 differs from 2.
                    if (rcolumn != null && i != rcolumn.getIndex()) {
                        return false;
                    }
                }
            }
            return true;
    	} else {
    		return equalColumnOrder(sourseTable, targetTable);
    	}
    }    

    /**
     * Child 0 of the table node is taken as the columns group; status 3 nodes are always skipped
     * and the rest keep their child order.
     */
    private CompareCWDDesigns[] getColumnNodes(CompareCWDDesigns tableNode) {
        List list = new ArrayList();
        CompareCWDDesigns columns = (CompareCWDDesigns)tableNode.getChild(0);
        int nod_number = columns.getNumberOfChildren();
        for (int i=0; i < nod_number; i++) {
        	CompareCWDDesigns cnode = (CompareCWDDesigns)columns.getChild(i);
            if (cnode.getStatus() == 3) {
                continue;
            }
            // nodes with status 2 are taken only when selected
            if (!cnode.isSelected() || cnode.getStatus() != 2) {
                if (cnode.getStatus() == 2) {
                    continue;
                }
            }
            list.add(cnode);
        }
        return (CompareCWDDesigns[])list.toArray(new CompareCWDDesigns[0]);
    }

    /**
     * Returns true if any column after index has status 0, which is what makes a kept status 2
     * column break the order.
     */
    private boolean isBeforeUnchangedColumn(int index, CompareCWDDesigns[] columns) {
        for (int i=index+1; i < columns.length; i++) {
            if (columns[i].getStatus() == 0) {
                return true;
            }
        }
        return false;
    }

	/**
	 * A table that needs recreating rather than altering: a selected schema change when no
	 * settings exist or schema is included in DDL, a selected holder named STRUCTURED_TYPE or
	 * SPATIAL_TABLE, or a selected column order that still differs; otherwise the answer comes
	 * from hasCreateProperties.
	 */
	protected boolean hasToBeRename() {
		if (sourceTable != null && targetTable != null) {
			EngPropertyHolder ph;
			for (Iterator it = propertiesList.iterator(); it.hasNext();) {
				ph = (EngPropertyHolder)it.next();
				if (ph.isSelected()) {
					if (ph.getName().equals(SCHEMA) && (settings == null || settings.isIncludeSchemaInDDL())) {
						return true;
					} else if (ph.getName().equals(STRUCTURED_TYPE)) {
						return true;
					} else if (ph.getName().equals(SPATIAL_TABLE)) {
						return true;
					} else if (ph.getName().equals(COLUMNS_ORDER)) {
						// The order is recomputed here rather than trusting the selected flag, so
						// a preselected row whose order has since become equal does not force
						// recreation.
						if (!equalColumnsOrderNew(sourceTable, targetTable)) {
							return true;
						}
					}
				}
			}
			return hasCreateProperties();
		}
		return false;
	}
	
	/**
	 * Only when no recreation is needed is the selection of the NAME holder returned; without both
	 * tables or a NAME holder the result is false.
	 */
	protected boolean hasToBeRenameOnly() {				
		if (!hasToBeRename() && sourceTable != null && targetTable != null) {
			EngPropertyHolder ph;
			for (Iterator it = propertiesList.iterator(); it.hasNext();) {
				ph = (EngPropertyHolder)it.next();
				if (ph.getName().equals(NAME)) {
					return ph.isSelected();
				}
			}
		}
		return false;
	}
	
	protected boolean hasToBeDrop() {
		// A table present only on the target side is dropped; all other cases defer to the
		// inherited rule.
		if (sourceTable == null && targetTable != null) {
			return true;
		}
		return super.hasToBeDrop();
	}
	
	/**
	 * If either storage design is closed, no SCHEMA holder is added at all, so later schema checks
	 * find nothing to act on.
	 */
	protected void initSchemaProperty() {
		if (sourceTableProxy != null && targetTableProxy != null &&
				sourceTableProxy.getStorageDesign().isOpen() &&
				targetTableProxy.getStorageDesign().isOpen()) {
			EngPropertyHolder ph = new PropertyHolder(SCHEMA);
			// A missing user schema becomes "", so a schema on one side only is reported as a
			// difference.
			ph.setLeftValue(sourceTableProxy != null && sourceTableProxy.getUserSchema() != null ? sourceTableProxy.getUserSchema().getName() : "");
			ph.setRightValue(targetTableProxy != null && targetTableProxy.getUserSchema() != null ? targetTableProxy.getUserSchema().getName() : "");
			if (isExcludedFromComparison(SCHEMA)) {
				ph.setExcluded(true);
			} else {
				if (caseSensitive) {
					if (!ph.getLeftValue().equals(ph.getRightValue())) {
						ph.setModified(true);
						// With useSchema off, a differing schema is flagged as filtered instead of
						// selected, so it is never copied or used to force recreation.
						if (useSchema) {
							ph.setSelected(true);
						} else {
							ph.setFiltered(true);
						}
					}
				} else {
					if (!ph.getLeftValue().equalsIgnoreCase(ph.getRightValue())) {
						ph.setModified(true);
						if (useSchema) {
							ph.setSelected(true);
						} else {
							ph.setFiltered(true);
						}
					}					
				}
			}
			propertiesList.add(ph);
		}				
	}

	public Table getSourceTable() {
		return sourceTable;
	}

	public TableProxy getSourceTableProxy() {
		return sourceTableProxy;
	}

	public Table getTargetTable() {
		return targetTable;
	}

	public TableProxy getTargetTableProxy() {
		return targetTableProxy;
	}
	
	/**
	 * Rebuilds the COLUMNS_ORDER row after construction, for use once a comparison node is
	 * attached; it does nothing if no such holder exists.
	 */
	public void presetColumnsOrder() {
		EngPropertyHolder ph = getPropertyHolderByName(COLUMNS_ORDER);
		if (ph != null) {
			if (getLeftSelectionObject() != null) {
				ph.setRightValue(targetTable != null ? getElementsToString(targetTable) : "");
				CompareCWDDesigns[] nodes = getColumnNodes(getSelectionObject());
				// With a tree attached, the left value lists the kept column nodes rather than the
				// source table's elements, showing the order that would result.
				ph.setLeftValue(sourceTable != null? getElementsToString(nodes) : "");
				if (!equalColumnsOrderNew(sourceTable, targetTable)) {
					ph.setSelected(true);
					ph.setModified(true);
				} else {
					// Only the tree-based branch clears both flags when the orders match; the
					// positional branch below sets them on a difference but never resets them.
					ph.setSelected(false);
					ph.setModified(false);
				}
			} else {
				ph.setLeftValue(sourceTable != null? getElementsToString(sourceTable) : "");			
				ph.setRightValue(targetTable != null ? getElementsToString(targetTable) : "");
				if (!equalColumnsOrderNew(sourceTable, targetTable)) {
	        	   ph.setSelected(true);
	        	   ph.setModified(true);
				}				
			}
            // Applied last so that turning off column order always leaves the row deselected,
            // whichever branch ran.
            if (!useColumnsOrder) {
         	   ph.setSelected(false);
            }
		}
	}
	
	/**
	 * Same "; " joining as the table variant, but over the objects behind the given nodes, so an
	 * empty node array gives "".
	 */
	private String getElementsToString(CompareCWDDesigns[] nodes) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for (int i = 0; i < nodes.length; i++) {
			ContainedObject co = (ContainedObject)nodes[i].getObject();
			if (first) {
				sb.append(co.getName());
				first = false;
			} else {
				sb.append("; ").append(co.getName());				
			}
		}
		return sb.toString();		
	}

}
