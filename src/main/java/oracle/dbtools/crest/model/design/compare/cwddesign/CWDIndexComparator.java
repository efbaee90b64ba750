/*
 * Compares a source and a target relational index and copies selected differences from source to
 * target, following the same flow as the view-index comparator. It builds name, comments and
 * notes, index state and columns holders, with no schema or expression holder. Columns are
 * compared through MergingModels.haveIdenticalColumnsAndSortType with false as its last argument.
 * copySelectedProperties runs the inherited left-to-right copy, then applies selected state and
 * columns to the target index. presetColumnsOrder rebuilds the columns holder from the comparison
 * tree when a left selection object is available.
 */
package oracle.dbtools.crest.model.design.compare.cwddesign;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.compare.MergingModels;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.PropertyHolder;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;

public class CWDIndexComparator extends PropertiesComparator {
	private Index sourceIndex;
	private Index targetIndex;
	private Map objectsMap;
	/**
	 * Written only by setLeftSelectionObject and read only by getSelectionObject; getTableNode and
	 * presetColumnsOrder use the inherited getLeftSelectionObject instead.
	 */
	private CompareCWDDesigns selectionObject;

	public CWDIndexComparator(Index index, Index key, Map objectsMap) {
		super(index, key);
		this.sourceIndex = index;
		this.targetIndex = key;
		this.objectsMap = objectsMap;
		// Must run after the fields are assigned, since the holders read both indexes and
		// objectsMap.
		initPropertiesList();
		initPropertiesFilterList();
	}
	
	protected void initPropertiesList() {
		initNameProperty();
		initCommentsAndNotes();
		
		EngPropertyHolder ph = new PropertyHolder(INDEX_STATUS);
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
        
        ph = new PropertyHolder(COLUMNS);
        ph.setLeftValue((sourceIndex != null) ? getElementsToString(sourceIndex) : "");
        ph.setRightValue((targetIndex != null) ? getElementsToString(targetIndex) : "");
        if (isExcludedFromComparison(COLUMNS)) {
            ph.setExcluded(true);        
        } else if ((targetIndex != null) && (sourceIndex != null)) {
            if (!MergingModels.haveIdenticalColumnsAndSortType(sourceIndex, targetIndex, objectsMap, false)) {
            	ph.setModified(true);
            	ph.setSelected(true);
            	// A column difference locks the holder; columns are copied by
            	// synchronizeColumnsFromIndexToKey, not from the text.
            	ph.setEditable(false);
            }
        }
        propertiesList.add(ph);
	}
	
	/**
	 * Produces a "; "-separated list: names only for a PK or unique index, such as "ID; CODE",
	 * otherwise name, space and sort order, such as "A ASC; B DESC". ASC is not blanked here.
	 */
	private String getElementsToString(Index keyObject) {
		StringBuffer sb = new StringBuffer();
		Iterator it = keyObject.getElementsCollection().iterator();
		boolean first = true;
		while (it.hasNext()) {
			// Casts each element to Column, so every element of the index must be a Column.
			Column co = (Column) it.next();
			if (keyObject.isPK() || keyObject.isUnique()) {
				if (first) {
					sb.append(co.getName());
					first = false;
				} else {
					sb.append("; ").append(co.getName());
				}
			} else {
				if (first) {
					sb.append(co.getName())
						.append(" ")
						.append(keyObject.getColumnSortOrder(co));
					first = false;
				} else {
					sb.append("; ")
						.append(co.getName())
						.append(" ")
						.append(keyObject.getColumnSortOrder(co));
				}
			}
		}
		return sb.toString();
	}
	
	public void copySelectedProperties() {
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
					if (ph.getName().equals(INDEX_STATUS)) {
						targetIndex.setIndexState(sourceIndex.getIndexState());
					} else if (ph.getName().equals(COLUMNS)) {
						MergingModels.synchronizeColumnsFromIndexToKey(sourceIndex, targetIndex);
					}
				}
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
     * With a left selection object, the source text follows the tree's column nodes and both flags
     * are reset on each call. Without one, it repeats the constructor's column logic, which only
     * sets flags.
     */
    public void presetColumnsOrder() {
    	EngPropertyHolder ph = getPropertyHolderByName(COLUMNS);
    	if (ph != null) {
	    	if (getLeftSelectionObject() != null) {
	    		ph.setRightValue((targetIndex != null) ? getElementsToString(targetIndex) : "");
	    		if (sourceIndex != null) {
	    			CompareCWDDesigns[] nodes = getColumnNodes(sourceIndex, getTableNode()); 
	    			ph.setLeftValue(getElementsToString(sourceIndex, nodes));
	    		} else {
	    			ph.setLeftValue("");
	    		}
	    		if (targetIndex != null && sourceIndex != null) {
	    			if (!MergingModels.haveIdenticalColumnsAndSortType(sourceIndex, targetIndex, objectsMap, false)) {
	    				ph.setModified(true);
	    				ph.setSelected(true);
	    			} else {
	    				ph.setModified(false);
	    				ph.setSelected(false);
	    			}
	    			// The holder is locked here whenever both indexes exist, differing or not.
	    			ph.setEditable(false);
	    		}
	    	} else {
		        ph.setLeftValue((sourceIndex != null) ? getElementsToString(sourceIndex) : "");
		        ph.setRightValue((targetIndex != null) ? getElementsToString(targetIndex) : "");
	            if ((targetIndex != null) && (sourceIndex != null)) {
	                if (!MergingModels.haveIdenticalColumnsAndSortType(sourceIndex, targetIndex, objectsMap, false)) {
	                	ph.setModified(true);
	                	ph.setSelected(true);
	                	ph.setEditable(false);
	                }
	            }
	    	}
    	}
	}	
    
    /**
     * Keeps column nodes whose status is not 3, and status-2 nodes only when selected, then orders
     * them by the index's elements. Elements with no kept node are dropped, so index C, A with
     * only A kept yields [A].
     */
    private CompareCWDDesigns[] getColumnNodes(Index index, CompareCWDDesigns tableNode) {
		List templist = new ArrayList();
		CompareCWDDesigns columns = (CompareCWDDesigns)tableNode.getChild(0);
		
		int nod_number = columns.getNumberOfChildren();
		for (int i = 0; i < nod_number; i++) {
			CompareCWDDesigns cnode = (CompareCWDDesigns)columns.getChild(i);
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
			CompareCWDDesigns node = getNode(templist, cos[i]);
			if (node != null) {
				list.add(node);
			}
		}
		return (CompareCWDDesigns[])list.toArray(new CompareCWDDesigns[0]);
			 
	}
	
	private CompareCWDDesigns getNode(List list, ModelIDObject tofind) {
		 Iterator it = list.iterator();
		 while (it.hasNext()) {
			 CompareCWDDesigns node = (CompareCWDDesigns) it.next();
			 // Matches by object identity rather than equals.
			 if (node.getObject() == tofind) {
				 return node;
			 }
		 }
		 return null;
	}	
	
	private String getElementsToString(Index keyObject, CompareCWDDesigns[] nodes) {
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
	
	private CompareCWDDesigns getTableNode() {
		if (getLeftSelectionObject() != null) {
			// The grandparent of the left selection node is treated as the table node.
			return (CompareCWDDesigns)((CompareCWDDesigns)getLeftSelectionObject().getParent()).getParent();
		}
		return null;
	}

	public CompareCWDDesigns getSelectionObject() {
		return selectionObject;
	}

	/**
	 * Stores the node only in this class's own field; it does not change what
	 * getLeftSelectionObject returns in this code.
	 */
	public void setLeftSelectionObject(CompareCWDDesigns selectionObject) {
		this.selectionObject = selectionObject;
	}

}
