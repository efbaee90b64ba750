/*
 * Compares a source and a target view index property by property and copies the selected
 * differences from source to target. The constructor stores both indexes and the objects map, then
 * builds the property list: name, schema, comments and notes, index state, function expression and
 * columns. Each holder carries a left (source) value, a right (target) value and modified,
 * selected or excluded flags. copySelectedProperties runs the inherited left-to-right copy first,
 * then applies the selected schema, state and column holders directly to the target index.
 * presetColumnsOrder can later rebuild the columns holder from the comparison tree's column nodes.
 */
package oracle.dbtools.crest.model.design.compare;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.ViewIndex;

public class ViewIndexComparator extends PropertiesComparator {
	private ViewIndex sourceIndex;
	private ViewIndex targetIndex;
	/**
	 * Passed unchanged to MergingModels.haveIdenticalColumnsAndSortType whenever the column lists
	 * are compared.
	 */
	private Map objectsMap;
	
	public ViewIndexComparator(ViewIndex index, ViewIndex key, Map objectsMap) {
		super(index, key);
		this.sourceIndex = index;
		this.targetIndex = key;
		this.objectsMap = objectsMap;
		// Must run after the fields are assigned, because the holders read sourceIndex,
		// targetIndex and objectsMap.
		initPropertiesList();
		initPropertiesFilterList();
	}
	
	protected void initPropertiesList() {
		initNameProperty();
		initSchemaProperty();
		initCommentsAndNotes();
		
		EngPropertyHolder ph = new PropertyHolder(INDEX_STATUS);
        // A missing index shows as an empty string, so the holder still gets a value on that side.
        ph.setLeftValue((sourceIndex != null) ? sourceIndex.getIndexState() : "");
        ph.setRightValue((targetIndex != null) ? targetIndex.getIndexState() : "");
        if (isExcludedFromComparison(INDEX_STATUS)) {
            ph.setExcluded(true);  
        } else if ((targetIndex != null) && (sourceIndex != null)) {
            if (!targetIndex.getIndexState().equals(sourceIndex.getIndexState())) {
            	ph.setModified(true);
            	ph.setSelected(true);
            }
        }
        propertiesList.add(ph);
        
        ph = new PropertyHolder(INDEX_FUNCTION_EXPRESSION);
        ph.setLeftValue((sourceIndex != null) ? sourceIndex.getIndexExpression() : "");
        ph.setRightValue((targetIndex != null) ? targetIndex.getIndexExpression() : "");
        if (isExcludedFromComparison(INDEX_FUNCTION_EXPRESSION)) {
            ph.setExcluded(true);  
        } else if ((targetIndex != null) && (sourceIndex != null)) {
            // Unlike the state check, which uses exact equals, expressions are compared through
            // the inherited isEqualClearLine.
            if (!isEqualClearLine(targetIndex.getIndexExpression(), sourceIndex.getIndexExpression())) {
            	ph.setModified(true);
            	ph.setSelected(true);
            }
        } 
        propertiesList.add(ph);
		

        ph = new PropertyHolder(COLUMNS);
        ph.setLeftValue((sourceIndex != null) ? getElementsToString(sourceIndex) : "");
        ph.setRightValue((targetIndex != null) ? getElementsToString(targetIndex) : "");
        if (isExcludedFromComparison(COLUMNS)) {
            ph.setExcluded(true);        
        } else if ((targetIndex != null) && (sourceIndex != null)) {
            if (!MergingModels.haveIdenticalColumnsAndSortType(sourceIndex, targetIndex, objectsMap, true)) {
            	ph.setModified(true);
            	ph.setSelected(true);
            	// A column difference also locks the holder; the copy is done by
            	// synchronizeColumnsFromIndexToKey rather than from the displayed text.
            	ph.setEditable(false);
            }
        }
        propertiesList.add(ph);
		
		
	}
	
	protected void initSchemaProperty() {
		EngPropertyHolder ph = new PropertyHolder(SCHEMA);
		
		String sSchema = "";
		String tSchema = "";
		// A PK or unique index reports an empty schema, so two such indexes always compare equal
		// here.
		if (sourceIndex != null && !sourceIndex.isPK() && !sourceIndex.isUnique()) {
			sSchema = sourceIndex.getSchema();
		}
		if (targetIndex != null && !targetIndex.isPK() && !targetIndex.isUnique()) {
			tSchema = targetIndex.getSchema();
		}
		
		ph.setLeftValue(sSchema);
		ph.setRightValue(tSchema);
		
		if (isExcludedFromComparison(SCHEMA)) {
		    ph.setExcluded(true);
		} else if (caseSensitive) {
			if (!ph.getLeftValue().equals(ph.getRightValue())) {
			    ph.setModified(true);
			    if (useSchema) {
			        ph.setSelected(true);
			    } else {
			        ph.setFiltered(true);
			    }
			}
		} else if (!ph.getLeftValue().equalsIgnoreCase(ph.getRightValue())) {
		    ph.setModified(true);
		    if (useSchema) {
		        ph.setSelected(true);
		    } else {
		        ph.setFiltered(true);
		    }
	    }
		propertiesList.add(ph);
	}
	
	/**
	 * Builds a "; "-separated column list. For a PK or unique index it holds names only, such as
	 * "ID; CODE". Otherwise each name is followed by a space and its sort order, with ASC blanked:
	 * A ASC and B DESC give "A ; B DESC".
	 */
	private String getElementsToString(ViewIndex keyObject) {
		StringBuffer sb = new StringBuffer();
		Iterator it = keyObject.getElementsCollection().iterator();
		boolean first = true;
		while (it.hasNext()) {
			ContainedObject co = (ContainedObject) it.next();
			if (keyObject.isPK() || keyObject.isUnique()) {
				if (first) {
					sb.append(co.getName());
					first = false;
				} else {
					sb.append("; ").append(co.getName());
				}
			} else {
				if (first) {
					// The trim and case-insensitive match make " asc " print the same as an empty
					// sort order.
					String sort = keyObject.getColumnSortOrder(co).trim();
					if ("ASC".equalsIgnoreCase(sort)) {
						sort = "";
					}
					sb.append(co.getName())
						.append(" ")
						.append(sort);
					first = false;
				} else {
					String sort = keyObject.getColumnSortOrder(co).trim();
					if ("ASC".equalsIgnoreCase(sort)) {
						sort = "";
					}
					sb.append("; ")
						.append(co.getName())
						.append(" ")
						.append(sort);
				}
			}
		}
		return sb.toString();
	}
	
	public void copySelectedProperties() {
		// The inherited copy runs first; the index-specific holders below are applied afterwards.
		copyPropertiesFromLeftToRight();
		copyPropertiesFromIndexToKey();
	}
		
	private void copyPropertiesFromIndexToKey() {
		// Nothing index-specific is copied unless both indexes exist.
		if (targetIndex != null && sourceIndex != null) {
			Iterator it = propertiesList.iterator();
			while (it.hasNext()) {
				EngPropertyHolder ph = (EngPropertyHolder) it.next();
				if (ph.isSelected()) {
				    if (ph.getName().equals(SCHEMA)) {
					    if (sourceIndex != null && targetIndex != null) {
						    setSchemaObject(sourceIndex, targetIndex);
					    }
					    // Schema is fully handled by setSchemaObject, so the loop skips the state
					    // and column checks for it.
					    continue;
				    }
					if (ph.getName().equals(INDEX_STATUS)) {
						targetIndex.setIndexState(sourceIndex.getIndexState());
					} else if (ph.getName().equals(COLUMNS)) {
						MergingModels.synchronizeColumnsFromIndexToKey(sourceIndex, targetIndex);
					}
				}
			}
		}
	}
	
    /**
     * Maps the source's schema into the target's design. It looks the schema up by object ID
     * first, then by name. If the source has no schema, the target's is cleared. If no match is
     * found, the target's schema is left as it was.
     */
    private void setSchemaObject(ViewIndex source, ViewIndex target) {
        SchemaObject s_sch = source.getSchemaObject();
        if (s_sch == null) {
            target.setSchemaObject(null);
        } else {
            // Assumes the target's design part is a RelationalDesign; any other type fails the
            // cast.
            SchemaObject t_sch =  (SchemaObject)((RelationalDesign)target.getDesignPart()).getSchemaObjectSet().getObjectByID(s_sch.getObjectID());
            if (t_sch == null) {  //not found by ID, try by name
                t_sch =  (SchemaObject)((RelationalDesign)target.getDesignPart()).getSchemaObjectSet().getByName(s_sch.getName());
            }
            if (t_sch != null) {
                target.setSchemaObject(t_sch);
            }
        }
    }

	
	public String getLeftName() {
		return (sourceIndex != null) ? sourceIndex.getLongName() : "";
	}

	public String getRightName() {
		return (targetIndex != null) ? targetIndex.getLongName() : "";
	}
	
    protected boolean hasToBeRename() {
		if (sourceIndex == null) {
			return true;
		}
		return super.hasToBeRename();
	}
	
	protected boolean hasToBeDrop() {
		if (sourceIndex == null && targetIndex != null) {
			return true;
		}
		return super.hasToBeDrop();
	}
	
	
    /**
     * Rebuilds the columns holder. With a left selection object, the source text follows the
     * tree's column nodes and both flags are reset either way, so repeated calls reflect the
     * current tree selection. Without one, it repeats the constructor's logic, which only ever
     * sets flags.
     */
    public void presetColumnsOrder() {
    	EngPropertyHolder ph = getPropertyHolderByName(COLUMNS);
    	if (ph != null) {
	    	if (getLeftSelectionObject() != null) {
	    		ph.setRightValue((targetIndex != null) ? getElementsToString(targetIndex) : "");
	    		if (sourceIndex != null) {
	    			CompareObjectSelection[] nodes = getColumnNodes(sourceIndex, getTableNode()); 
	    			ph.setLeftValue(getElementsToString(sourceIndex, nodes));
	    		} else {
	    			ph.setLeftValue("");
	    		}
	    		if (targetIndex != null && sourceIndex != null) {
	    			if (!MergingModels.haveIdenticalColumnsAndSortType(sourceIndex, targetIndex, objectsMap, true)) {
	    				ph.setModified(true);
	    				ph.setSelected(true);
	    			} else {
	    				ph.setModified(false);
	    				ph.setSelected(false);
	    			}
	    			// In this branch the holder is locked whenever both indexes exist, whether or
	    			// not they differ.
	    			ph.setEditable(false);
	    		}
	    	} else {
		        ph.setLeftValue((sourceIndex != null) ? getElementsToString(sourceIndex) : "");
		        ph.setRightValue((targetIndex != null) ? getElementsToString(targetIndex) : "");
	            if ((targetIndex != null) && (sourceIndex != null)) {
	                if (!MergingModels.haveIdenticalColumnsAndSortType(sourceIndex, targetIndex, objectsMap, true)) {
	                	ph.setModified(true);
	                	ph.setSelected(true);
	                	ph.setEditable(false);
	                }
	            }
	    	}
    	}
	}
    
    /**
     * Filters the first child of the table node, which is taken as the column container, by
     * status, then orders the kept nodes by the index's own elements. Elements with no kept node
     * are dropped. For example, elements C, A with node A at status 1 and node C at status 2 but
     * unselected give [A].
     */
    private CompareObjectSelection[] getColumnNodes(ViewIndex index, CompareObjectSelection tableNode) {
		List templist = new ArrayList();
		CompareObjectSelection columns = tableNode.getChild(0);
		
		int nod_number = columns.getNumberOfChildren();
		for (int i = 0; i < nod_number; i++) {
			CompareObjectSelection cnode = columns.getChild(i);
			// status 3 is skipped, status 2 is taken only when selected
			if (cnode.getStatus() != 3) { 
				if ((cnode.isSelected() && cnode.getStatus() == 2) || 
						(cnode.getStatus() != 2)) {
					templist.add(cnode);
				}
			}
		}
		
		List list = new ArrayList();
		ContainedObject[] cos = index.getElements();
		for (int i = 0; i < cos.length; i++) {
			CompareObjectSelection node = getNode(templist, cos[i]);
			if (node != null) {
				list.add(node);
			}
		}
		return (CompareObjectSelection[])list.toArray(new CompareObjectSelection[0]);
			 
	}
	
	private CompareObjectSelection getNode(List list, ModelIDObject tofind) {
		 Iterator it = list.iterator();
		 while (it.hasNext()) {
			 CompareObjectSelection node = (CompareObjectSelection) it.next();
			 // Matches by object identity, not by equals.
			 if (node.getObject() == tofind) {
				 return node;
			 }
		 }
		 return null;
	}	
	
	/**
	 * Unlike the one-argument overload, this appends the sort order exactly as returned, with no
	 * trim and no ASC blanking.
	 */
	private String getElementsToString(ViewIndex keyObject, CompareObjectSelection[] nodes) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for (int i = 0; i < nodes.length; i++) {
			ContainedObject co = (ContainedObject)nodes[i].getObject();
			if (keyObject.isPK() || keyObject.isUnique()) {
				if (first) {
					sb.append(co.getName());
					first = false;
				} else {
					sb.append("; ").append(co.getName());
				}
			} else {
				if (first) {
				    sb.append(co.getName()).append(" ").append(keyObject.getColumnSortOrder(co));
					first = false;
				} else {
					sb.append("; ").append(co.getName()).append(" ").append(keyObject.getColumnSortOrder(co));
				}
			}
		}
		return sb.toString();
	}
	
	private CompareObjectSelection getTableNode() {
		if (getLeftSelectionObject() != null) {
			// The grandparent of the left selection node is the table node whose first child holds
			// the column nodes.
			return getLeftSelectionObject().getParent().getParent();
		}
		return null;
	}
	
}
