/*
 * Models one column of a view-like container, which can take its data type, name, mandatory flag
 * and deprecation from a table column or from another view element it refers to. It holds two
 * kinds of reference. One is a direct referenced column or a referenced view element; setting one
 * clears the other, and each is registered as an object listener. The other is a list of nodes
 * that pair a foreign-key association ID with a remote column ID, and the first node added is also
 * kept in fkAssociationId and fkColumnId. Association IDs are looked up among the keys of the
 * containing ContainerWithKeyObject. Other objects are found by ID through the design, mostly on
 * first use. getFKAssociationMaps and addFKAssociationMaps turn the nodes into maps and back, and
 * changed copies a renamed source's name onto this element.
 */
package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.ColumnView;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKElement;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.FK_And_Delegate_Holder;

public abstract class AbstractViewElement extends FKElement{
    /**
     * Map keys shared by getFKAssociationMaps and addFKAssociationMaps; the two must agree or
     * stored associations are not restored.
     */
    private static String REFERRED_COLUMN = "referredColumn";
    private static String FK_ASSOCIATION = "fkAssociation";
    /**
     * Never null once set through setAlias; an empty alias makes getPresentationName and
     * getReferencedName fall back to the element name.
     */
    private String alias = "";
    /**
     * Only ever a non-view element: setReferencedColumn sends view elements to
     * referencedColumnView instead. isDeprecated and isMandatory read this field directly, so a
     * column derived from the FK fields does not count for them.
     */
    private ContainedObjectWithDomain referencedColumn;
    private String expression = "";
    protected String dataType = "";
    /**
     * Cached object for viewID; getView fills it on first use and getViewID copies its ID back.
     */
    private AbstractView view = null;
    private ContainerWithKeyObject table = null;
    private String tableAlias = "";
    /**
     * fkAssociationId and fkColumnId copy the first FK node; getDataType(String) and
     * getReferencedColumn() read only these two.
     */
    private String fkAssociationId;
    private String fkColumnId;
    private FKElement referencedColumnView;
    /**
     * Used by getReferencedColumnView to find the view element when the object is not yet loaded.
     */
    private String referencedColumnViewID;
    private TypeElement typeElement;
    private String headerAlias = "";
    /**
     * True for elements built from a design part alone; the FK constructor sets it false.
     */
    private boolean previousColumn = true;
    private String abbreviation = "";
    private boolean dependOnFK_Mandatory = false;
    private FKIndexAssociation dependOnForeignKey;
    /**
     * Empty means no depended-on foreign key; getDependOnForeignKey resolves a non-empty ID
     * through the design.
     */
    private String dependOnForeignKeyID = "";
    private FKElement delegate = null;
    private String viewID;
    /**
     * FKElement.FKColRefNode entries; addFKAssociation keeps one node per association ID, matched
     * case-insensitively.
     */
    private Collection allrefs = new ArrayList();
    /**
     * Scratch list of already visited columns, reset by each hasCircularRef call and filled by
     * testColumn so the walk ends on cycles that do not include this element.
     */
    List checkedCols;

    public AbstractViewElement(@SuppressWarnings("hiding")DesignPart designPart) {
        super(designPart);
        setUse((short) 1);
    }

    /**
     * Builds an element fed by a foreign key. It records the association and remote column both as
     * the primary FK fields and as the first node. Neither argument may be null, because their IDs
     * are read straight away.
     */
    public AbstractViewElement(@SuppressWarnings("hiding")DesignPart designPart, FKElement refColumn, FKIndexAssociation fkAssoc) {
        super(designPart);
        this.fkAssociationId = fkAssoc.getObjectID();
        this.fkColumnId = refColumn.getObjectID();
        FKElement.FKColRefNode ref = new FKElement.FKColRefNode();
        ref.fkAssocId = fkAssoc.getObjectID();
        ref.refColumnId = refColumn.getObjectID();
        allrefs.add(ref);
        setPreviousColumn(false);
    }
    public boolean isPreviousColumn() {
        return previousColumn;
    }
    public void setPreviousColumn(boolean previousColumn) {
        this.previousColumn = previousColumn;
    }

    /**
     * Takes the type from the primary FK source only when that source is not this element itself,
     * the element is not nested and the container is not BST. A table Column is used unless
     * hasCircularRef finds a loop. A ColumnView is used unless its type is null or named UNKNOWN.
     * Every other case falls back to the inherited type.
     */
    public Datatype getDataType(String rdbmsName) {
        if (fkAssociationId != null && fkColumnId != null && !fkColumnId.equalsIgnoreCase(getObjectID()) && !isNested() && !getContainer().isBST()) {
            ContainedObjectWithDomain referencedColumn = getReferencedColumn();
            if (referencedColumn instanceof Column) {
                if (referencedColumn != null && !hasCircularRef()) {
                    return referencedColumn.getDataType(rdbmsName);
                }
            } else if (referencedColumn instanceof ColumnView) {
                Datatype dt = referencedColumn.getDataType(rdbmsName);
                if (dt != null && !"UNKNOWN".equalsIgnoreCase(dt.getName())) {
                    return dt;
                }
            }
        }
        return super.getDataType(rdbmsName);
    }

    /**
     * Starts the string lookup at depth 0. The selected RDBMS of the design part is used, not a
     * caller-given one.
     */
    public String getDataTypeString() {
		return getDataType(0);
	}

    @Override
    public String getDatatypeString(String rdbmsName) {
        return getDataType(0);
    }

    /**
     * Looks for a type in this order: referenced column, referenced view element (recursively),
     * type element, then the stored string. An empty stored string gives UNKNOWN. For example, if
     * two view elements refer to each other, the calls alternate for depths 0 to 9. At depth 10
     * the recursion stops and the element there answers from its typeElement or dataType.
     */
    public String getDataType(int nestedLevel) {
        ContainedObjectWithDomain refColumn = getReferencedColumn();
        if (refColumn != null) {
            if (refColumn instanceof ColumnView) {
                return ((ColumnView)refColumn).getDataTypeString();
            } else {
                return refColumn.getDatatypeString(getDesignPart().getSelectedRDBMSType().getName());
            }
        } else {
            if (getReferencedColumnView() != null && nestedLevel < 10) {
                return getReferencedColumnView().getDataType(nestedLevel + 1);
            } else if (typeElement != null) {
                return typeElement.getDataType(getDesignPart().getSelectedRDBMSType().getName());
            } else if ("".equalsIgnoreCase(dataType)) {
                return "UNKNOWN";
            }
        }
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Depth-first walk from this element's FK nodes along their refColumnId links. It returns true
     * as soon as a path leads back to this element, for example A refers to B and B refers to A.
     * getRefColAndAssocIDs also refreshes the remote IDs in each node as a side effect.
     */
    public boolean hasCircularRef() {
        checkedCols = new ArrayList();
        if (isFKColumn()) {
            Iterator it = getRefColAndAssocIDs().iterator();
            while (it.hasNext()) {
                FKElement.FKColRefNode snode = (FKElement.FKColRefNode)it.next();
                FKElement refColumn = (FKElement)getDesign().getDesignObject(snode.refColumnId);
                if (refColumn != null) {
                    if (this == refColumn) {
                        return true;
                    } else if (! checkedCols.contains(refColumn)) {
                        checkedCols.add(refColumn);
                        boolean found = testColumn(refColumn);
                        if (found) {
                            return found;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same walk one level down. It follows the nodes of col and shares checkedCols with
     * hasCircularRef, so each column is expanded at most once per check.
     */
    private boolean testColumn(FKElement col) {
        if (col.isFKColumn()) {
            Iterator it = col.getRefColAndAssocIDs().iterator();
            while (it.hasNext()) {
                FKElement.FKColRefNode snode = (FKElement.FKColRefNode)it.next();
                FKElement refColumn = (FKElement)getDesign().getDesignObject(snode.refColumnId);
                if (refColumn != null) {
                    if (this == refColumn) {
                        return true;
                    } else if (! checkedCols.contains(refColumn)) {
                        checkedCols.add(refColumn);
                        boolean found = testColumn(refColumn);
                        if (found) {
                            return found;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * With no direct column set, derives one from the primary FK fields: it finds the association
     * among the container's keys, then the element with fkColumnId in its remote table. The result
     * is not cached, so each call resolves again, and it is null if either lookup fails.
     */
    public ContainedObjectWithDomain getReferencedColumn() {
        if (this.referencedColumn == null && fkColumnId != null && fkAssociationId != null) {
            FKIndexAssociation fkass = getFKIndexAssociation(fkAssociationId);
            if (fkass != null && fkass.getRemoteTable() != null) {
                return (FKElement)fkass.getRemoteTable().getElementByID(fkColumnId);
            }
        }
        return referencedColumn;
    }

    /**
     * View elements are diverted to setReferencedColumnView. Otherwise the listener moves from the
     * old column to the new one, and the container listens too so it hears about changes. A
     * non-null column clears the view reference and its ID, so at most one kind is held; setting
     * null leaves any view reference alone.
     */
    public void setReferencedColumn(ContainedObjectWithDomain referencedColumn) {
        if (this.referencedColumn != referencedColumn) {
            if (referencedColumn instanceof AbstractViewElement) {
                setReferencedColumnView((AbstractViewElement)referencedColumn);
            } else {
                if (this.referencedColumn != null) {
                    this.referencedColumn.removeObjectListener(this);
                }
                this.referencedColumn = referencedColumn;
                if (referencedColumn != null) {
                    setReferencedColumnView(null);
                    setReferencedColumnViewID(null);
                    referencedColumn.addObjectListener(this);
                    if (getContainer() != null) {
                        referencedColumn.addObjectListener(getContainer());
                    }
                }
            }
        }
    }

    public String getAlias() {
        return alias;
    }

    /**
     * A null alias is stored as an empty string. NAME_CHANGED fires only on a real change, so
     * replacing "" with null fires nothing.
     */
    public void setAlias(String alias) {
        String oldAlias =this.alias ;
        if (alias == null) {
            this.alias = "";
        }  else {
            this.alias = alias;
        }
        if(! oldAlias.equals(this.alias)){
            fireChange(ObjectChangeEvent.NAME_CHANGED);
        }
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public AbstractView getView() {
        // An empty or null viewID leaves the view null without a design lookup.
        if (view == null && viewID != null && !"".equals(viewID)) {
            view = (AbstractView)getDesign().getDesignObject(viewID);
        }
        return view;
    }

    public void setView(@SuppressWarnings("hiding")AbstractView view) {
        this.view = view;
    }

    public ContainerWithKeyObject getTable() {
        return table;
    }

    public void setTable(@SuppressWarnings("hiding")ContainerWithKeyObject table) {
        this.table = table;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(@SuppressWarnings("hiding")String tableAlias) {
        // Kept non-null, the same as alias.
        if (tableAlias == null) {
            this.tableAlias = "";
        } else {
            this.tableAlias = tableAlias;
        }
    }

    /**
     * Same text as getPresentationName(), so lists show the header alias, alias or name.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getPresentationName());
        return buffer.toString();
    }

    /**
     * Picks the header alias only when hasHeader is true, then the alias, then the element name.
     * For example, header alias "H", alias "A" and hasHeader false give "A". A name starting with
     * "NULL SET" is replaced by the expression when one exists.
     */
    public String getPresentationName(boolean hasHeader) {
        String name = getHeaderAlias();
        if (! hasHeader || (name == null || "".equalsIgnoreCase(name))) {
            name = getAlias();
        }
        if (name == null || "".equalsIgnoreCase(name)) {
            name = getName();
        }
        if (name.startsWith("NULL SET") && ! "".equals(getExpression())) {
            name = getExpression();
        }

        return name;
    }

    /**
     * An empty header alias never needs the container. Otherwise the container must be an
     * AbstractView, because the cast asks it whether its header is valid before choosing.
     */
    public String getPresentationName() {
        String name = getHeaderAlias();
        if (name == null || "".equalsIgnoreCase(name)) {
            name = getPresentationName(false);
        } else {
            boolean hasHeader = ((AbstractView)getContainer()).hasValidHeader();
            name = getPresentationName(hasHeader);
        }
        return name;
    }

    /**
     * After the inherited handling, a rename of the referenced column, or of the referenced view
     * element when there is no column, is copied onto this element's name. The column tested is
     * the direct or FK-derived one from getReferencedColumn.
     */
    public void changed(DesignObject object, ObjectChangeEvent event) {
        super.changed(object, event);
        if (object instanceof ContainedObject && event.isType(ObjectChangeEvent.NAME_CHANGED)) {
            ContainedObjectWithDomain refColumn = getReferencedColumn();
            if (object == refColumn || (refColumn == null && object == getReferencedColumnView())) {
                setName(object.getName());
            }
        }
    }

    /**
     * Goes through setReferencedColumnView, so listeners are registered on first access. An ID
     * that does not resolve leaves the field null, and the lookup is tried again on the next call.
     */
    public FKElement getReferencedColumnView() {
        if (referencedColumnView == null && referencedColumnViewID != null) {
            FKElement temp = (FKElement)getDesign().getDesignObject(referencedColumnViewID);
            if (temp != null) {
                setReferencedColumnView(temp);
            }
        }
        return referencedColumnView;
    }

    /**
     * Only null or an AbstractViewElement is stored. Any other FKElement calls setReferencedColumn
     * with the current value, which does nothing, so both references stay as they were. A non-null
     * view clears the direct column, and listener registration mirrors setReferencedColumn.
     */
    public void setReferencedColumnView(FKElement referencedColumnView) {
        if (this.referencedColumnView != referencedColumnView) {
            if (referencedColumnView == null || referencedColumnView instanceof AbstractViewElement) {
                if (this.referencedColumnView != null) {
                    this.referencedColumnView.removeObjectListener(this);
                }
                this.referencedColumnView = referencedColumnView;
                if (referencedColumnView != null) {
                    setReferencedColumn(null);
                    referencedColumnView.addObjectListener(this);
                    if (getContainer() != null) {
                        referencedColumnView.addObjectListener(getContainer());
                    }
                }
            } else {
                setReferencedColumn(this.referencedColumn);
            }
        }
    }

    /**
     * Refreshes the stored ID from the loaded object, so the ID matches the object whenever one is
     * loaded.
     */
    public String getReferencedColumnViewID() {
        if (referencedColumnView != null) {
            referencedColumnViewID = referencedColumnView.getObjectID();
        }
        return referencedColumnViewID;
    }

    public void setReferencedColumnViewID(String referencedColumnViewID) {
        this.referencedColumnViewID = referencedColumnViewID;
    }

    /**
     * Prefers the referenced view element (its name if a Column, else its presentation name), then
     * the referenced column's name, then the alias, then this element's own name.
     */
    public String getReferencedName() {
        if (getReferencedColumnView() != null) {
            FKElement el = getReferencedColumnView();
            if (el instanceof Column) {
                return el.getName();
            } else {
                return ((AbstractViewElement)el).getPresentationName();
            }
        } else if (getReferencedColumn() != null) {
            return getReferencedColumn().getName();
        } else if (! "".equals(getAlias())) {
            return getAlias();
        } else {
            return getName();
        }
    }

    /**
     * Null when the element has neither a view reference nor a resolvable column.
     */
    public ContainerObject getReferencedContainer() {
        if (getReferencedColumnView() != null) {
            return getReferencedColumnView().getContainer();
        } else if (getReferencedColumn() != null) {
            return getReferencedColumn().getContainer();
        }
        return null;
    }

    /**
     * Same refresh pattern as getReferencedColumnViewID.
     */
    public String getViewID() {
        if (view != null) {
            viewID = view.getObjectID();
        }
        return viewID;
    }

    public void setViewID(String viewID) {
        this.viewID = viewID;
    }

    public TypeElement getTypeElement() {
        return typeElement;
    }

    public void setTypeElement(TypeElement typeElement) {
        this.typeElement = typeElement;
    }

    public String getHeaderAlias() {
        return headerAlias;
    }

    public void setHeaderAlias(@SuppressWarnings("hiding")String headerAlias) {
        this.headerAlias = headerAlias;
    }

    public boolean isDeprecated() {
        if (referencedColumn != null) {
            return referencedColumn.isDeprecated();
        }
        return super.isDeprecated();
    }

    /**
     * Primary-key membership wins. After that come the direct column, then the referenced view
     * element, and then the inherited value.
     */
    public boolean isMandatory() {
        if (isPKElement()) {
            return true;
        } else if (referencedColumn != null) {
            return referencedColumn.isMandatory();
        } else if (getReferencedColumnView() != null) {
            return getReferencedColumnView().isMandatory();
        }
        return super.isMandatory();
    }

    public boolean isFKElement() {
        return isFKElement(false);
    }

    /**
     * Any FK node makes the element an FK element. onlyThisOne stops the inherited check, so only
     * this element's own nodes count.
     */
    public boolean isFKElement(boolean onlyThisOne) {
        if (getAssociationsCount() > 0)
            return true;
        if (onlyThisOne)
            return false;

        return super.isFKElement();
    }

    public boolean isInOptionalFK() {
        return getOptionalFK() != null;
    }

    /**
     * Returns the first non-mandatory association in node order, or null if all are mandatory or
     * none resolve.
     */
    public FKIndexAssociation getOptionalFK() {
        Iterator it = getAllFKs().iterator();
        while (it.hasNext()) {
            FKIndexAssociation fk = (FKIndexAssociation)it.next();
            if (! fk.isMandatory()) {
                return fk;
            }
        }
        return null;
    }

    /**
     * Resolves each node to its association in node order and drops those that do not resolve. A
     * node that has only an association ref gets its fkAssocId filled in from that ref, and the ID
     * stays in the node.
     */
    public List getAllFKs() {
        List list = new ArrayList();
        FKIndexAssociation fkass = null;
        Iterator it = allrefs.iterator();
        while (it.hasNext()) {
            FKElement.FKColRefNode snode = (FKElement.FKColRefNode)it.next();
            fkass = null;

            if (snode.fkAssocId != null)  {
                fkass = getFKIndexAssociation(snode.fkAssocId);
            } else if (snode.fkAssociationRef != null) {
                snode.fkAssocId = snode.fkAssociationRef.getObject().getObjectID();
                fkass = getFKIndexAssociation(snode.fkAssocId);
            }

            if (fkass != null) {
                list.add(fkass);
            }
        }
        return list;
    }

    /**
     * Linear search of the container's keys that are foreign keys, matching the association ID
     * without regard to case. It returns null when there is no container or no match.
     */
    private FKIndexAssociation getFKIndexAssociation(String fkId) {
        if (getContainerWithKeyObject() == null) {
            return null;
        }
        KeyObject indexes[] = getContainerWithKeyObject().getKeys();
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i].isFK()) {
                if (indexes[i].getFKAssociation().getObjectID().equalsIgnoreCase(fkId)) {
                    return indexes[i].getFKAssociation();
                }
            }
        }
        return null;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getAbbreviation() {

        return abbreviation;
    }

    /**
     * No not-null constraint name is kept for these elements: the getter returns null and the
     * setter discards its argument.
     */
    public String getNotNullConstraintName() {

        return null;
    }

    public void setNotNullConstraintName(String notNullConstraintName) {
    }

    /**
     * True when some node pairs the delegate's ID (case-insensitive) with this association's ID.
     * The association ID is compared with equals, so its case must match.
     */
    @SuppressWarnings({ "unchecked"})
    public boolean isReferingTo(@SuppressWarnings("hiding")FKIndexAssociation fk, @SuppressWarnings("hiding")FKElement delegate) {
        String fkid = fk.getObjectID();
        Iterator it = allrefs.iterator();
        String delegateId = delegate.getObjectID();
        while (it.hasNext()) {
            FKElement.FKColRefNode node = (FKElement.FKColRefNode)it.next();
            if (node.refColumnId != null && delegate != null && node.refColumnId.equalsIgnoreCase(delegateId) && fkid.equals(node.fkAssocId)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public void addFKAssociation(@SuppressWarnings("hiding")FKElement refColumn,@SuppressWarnings("hiding") FKIndexAssociation fkAssociation) {
        String fkId = fkAssociation.getObjectID();
        String rfColId = refColumn.getObjectID();
        addFKAssociation(rfColId,fkId);
    }

    @SuppressWarnings("unchecked")
    public void addFKAssociation(@SuppressWarnings("hiding")String rfColId, @SuppressWarnings("hiding")String fkId) {
        if (allrefs.size() == 0) {
            fkAssociationId = fkId;
            fkColumnId = rfColId;
        }
        boolean added = false;
        Iterator it = allrefs.iterator();
        while (it.hasNext()) {
            FKElement.FKColRefNode ref = (FKElement.FKColRefNode)it.next();
            // A repeated association ID only replaces the referenced column, so each association
            // appears at most once. A node whose fkAssocId is null is matched through its ref.
            if (ref.fkAssocId != null && ref.fkAssocId.equalsIgnoreCase(fkId)) {
                ref.refColumnId = rfColId;
                added = true;
            } else if (ref.fkAssociationRef != null) {
                if (fkId.equalsIgnoreCase(ref.fkAssociationRef.getObject().getObjectID())) {
                    ref.refColumnId = rfColId;
                    added = true;
                }
            }
        }
        // No node carried this association ID, so a new one goes at the end.
        if (! added) {
            FKElement.FKColRefNode ref = new FKElement.FKColRefNode();
            ref.fkAssocId = fkId;
            ref.refColumnId = rfColId;
            allrefs.add(ref);
        }
    }

    /**
     * Clears the primary FK fields if they name this association, then removes the first node that
     * matches by ID or by its ref. The primary fields are then taken from the first node left. For
     * example, with nodes fk1 and fk2, removing fk1 makes fk2's IDs primary. With an empty node
     * list, only the first step runs.
     */
    public void removeFKAssociation(@SuppressWarnings("hiding") String fkAssocId) {
        if (fkAssociationId != null && fkAssociationId.equalsIgnoreCase(fkAssocId)) {
            FKElement refcol = getReferencedColumnView();
            this.fkAssociationId = null;
            this.fkColumnId = null;
            if (refcol != null) {
                if (! isNested() && ! getContainer().isBST()) {
                }
            }
        }
        if (allrefs.size() > 0) {
            // Iterates over an array copy so removing from allrefs does not disturb the loop.
            FKElement.FKColRefNode[] arr = (FKElement.FKColRefNode[])allrefs.toArray(new FKElement.FKColRefNode[0]);
            for (int i=0; i < arr.length; i++) {
                if (fkAssocId.equalsIgnoreCase(arr[i].fkAssocId) ||
                    (arr[i].fkAssociationRef != null &&
                     arr[i].fkAssociationRef.getObject() != null &&
                     fkAssocId.equalsIgnoreCase(arr[i].fkAssociationRef.getObject().getObjectID()) )) {
                    allrefs.remove(arr[i]);
                    break;
                }
            }

            Iterator it = allrefs.iterator();
            if (it.hasNext()) {
                FKElement.FKColRefNode rnode = (FKElement.FKColRefNode)it.next();
                this.fkAssociationId = rnode.fkAssocId;
                this.fkColumnId = rnode.refColumnId;
            } else {
                this.fkAssociationId = null;
                this.fkColumnId = null;
            }
        }
    }

    public int getAssociationsCount() {
        return allrefs.size();
    }

    /**
     * Collects the associations of nodes whose column ID matches delegateId. A node matched by ID
     * whose association no longer resolves adds a null entry, while a ref with no object is
     * skipped.
     */
    public Collection getFKAssociationsForDelegate(String delegateId) {
        Collection col = new ArrayList();
        Iterator it = allrefs.iterator();
        while (it.hasNext()) {
            FKElement.FKColRefNode snode = (FKElement.FKColRefNode)it.next();
            if (snode.fkAssocId != null) {
                if (snode.refColumnId.equalsIgnoreCase(delegateId)) {
                    col.add(getFKIndexAssociation(snode.fkAssocId));
                }
            } else if (snode.fkAssociationRef != null) {
                if (snode.fkAssociationRef.getObject() != null) {
                    if (snode.refColumnId.equalsIgnoreCase(delegateId)) {
                        col.add(snode.fkAssociationRef.getObject());
                    }
                }
            }
        }
        return col;
    }

    /**
     * True as soon as any resolved association is mandatory; false with no nodes.
     */
    public boolean isInMandatoryFK() {
        Iterator it = getAllFKs().iterator();
        while (it.hasNext()) {
            FKIndexAssociation fk = (FKIndexAssociation)it.next();
            if (fk.isMandatory()) {
                return true;
            }
        }
        return false;
    }

    public boolean isDependOnFK_AsMandatory() {
        return dependOnFK_Mandatory;
    }

    public void setDependOnFK_AsMandatory(boolean dependOnFK_Mandatory) {
        this.dependOnFK_Mandatory = dependOnFK_Mandatory;
    }

    /**
     * Returns the remote-table element for the first node with this association ID and a column
     * ID. It expects every node to carry fkAssocId, as nodes from addFKAssociation do, and as
     * ref-only nodes do once getAllFKs or getRefColAndAssocIDs has run.
     */
    public FKElement getReferencedColumn(FKIndexAssociation fkAssoc) {
        Iterator it = allrefs.iterator();
        String id = fkAssoc.getObjectID();
        while (it.hasNext()) {
            FKElement.FKColRefNode rnode = (FKElement.FKColRefNode)it.next();
            if (rnode.fkAssocId.equalsIgnoreCase(id)) {
                if (rnode.refColumnId != null) {
                    FKIndexAssociation fkass = getFKIndexAssociation(rnode.fkAssocId);
                    if (fkass != null) {
                        FKContainer remoteTable = fkass.getRemoteTable();
                        if (remoteTable != null) {
                            return (FKElement)remoteTable.getElementByID(rnode.refColumnId);
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * Same lookup as the overload above, keyed by an ID string instead of the association object.
     */
    public FKElement getReferencedColumn(String fkAssocID) {
        Iterator it = allrefs.iterator();
        while (it.hasNext()) {
            FKElement.FKColRefNode rnode = (FKElement.FKColRefNode)it.next();
            if (rnode.fkAssocId.equalsIgnoreCase(fkAssocID)) {
                if (rnode.refColumnId != null) {
                    FKIndexAssociation fkass = getFKIndexAssociation(rnode.fkAssocId);
                    if (fkass != null) {
                        FKContainer remoteTable = fkass.getRemoteTable();
                        if (remoteTable != null) {
                            return (FKElement)remoteTable.getElementByID(rnode.refColumnId);
                        }
                    }
                }
            }
        }
        return null;
    }

    public boolean isFKColumn() {
        return getAssociationsCount() > 0;
    }

    public boolean isPartOfFKIndexAssociation(FKIndexAssociation fkAssoc) {
        // Works on an array copy of the nodes; a null association ID matches nothing.
        FKElement.FKColRefNode[] arr = (FKElement.FKColRefNode[])allrefs.toArray(new FKElement.FKColRefNode[0]);
        String id = fkAssoc.getObjectID();
        if (id == null) {
            return false;
        }
        for (int i=0; i < arr.length; i++) {
            if (id.equalsIgnoreCase(arr[i].fkAssocId)) {
                return true;
            }else if (arr[i].fkAssociationRef != null ) {
                // A node with an association ref matches through the ref's ID; otherwise later
                // nodes are checked.
                if (id.equalsIgnoreCase(arr[i].fkAssociationRef.getObject().getObjectID())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pairs each resolvable association with its remote column. Nodes without a column ID, with an
     * unresolved association or with a missing remote column are left out, and ref-only nodes get
     * their fkAssocId filled in as in getAllFKs.
     */
    public List getAllDelegatesAndFK() {
        List list = new ArrayList();
        FKIndexAssociation fkass = null;
        Iterator it = allrefs.iterator();
        while (it.hasNext()) {
            FKElement.FKColRefNode snode = (FKElement.FKColRefNode)it.next();
            fkass = null;

            if (snode.fkAssocId != null)  {
                fkass = getFKIndexAssociation(snode.fkAssocId);
            } else if (snode.fkAssociationRef != null) {
                snode.fkAssocId = snode.fkAssociationRef.getObject().getObjectID();
                fkass = getFKIndexAssociation(snode.fkAssocId);
            }

            if (fkass != null && snode.refColumnId != null) {
                FKElement dcol = (FKElement)fkass.getRemoteTable().getElementByID(snode.refColumnId);
                if (dcol != null) {
                    FK_And_Delegate_Holder fkh = new FK_And_Delegate_Holder();
                    fkh.delegateColumn = dcol;
                    fkh.fk = fkass;
                    list.add(fkh);
                }
            }
        }
        return list;
    }

    /**
     * Resolves the stored ID on first call. An object of another type leaves the result null, and
     * the lookup runs again on the next call.
     */
    @Override
    public FKIndexAssociation getDependOnForeignKey() {

        if (dependOnForeignKey == null && ! "".equals(dependOnForeignKeyID)) {
            DesignObject obj = getDesign().getDesignObject(dependOnForeignKeyID);
            if (obj instanceof FKIndexAssociation) {
                dependOnForeignKey = (FKIndexAssociation)obj;
            }
        }
        return dependOnForeignKey;
    }

    /**
     * Passing null clears the object but keeps the old ID, so the next getDependOnForeignKey may
     * resolve it again from the design.
     */
    public void setDependOnForeignKey(FKIndexAssociation dependOnForeignKey) {
        if (dependOnForeignKey != null) {
            dependOnForeignKeyID = dependOnForeignKey.getObjectID();
        }
        this.dependOnForeignKey = dependOnForeignKey;
    }

    public String getDependOnForeignKeyID() {
        // A removed key keeps its last stored ID instead of refreshing it.
        if (dependOnForeignKey != null && ! dependOnForeignKey.isRemoved()) {
            dependOnForeignKeyID = dependOnForeignKey.getObjectID();
        }

        return dependOnForeignKeyID;
    }

    @Override
    public void setDependOnForeignKeyID(String dependOnForeignKeyID) {
        this.dependOnForeignKeyID = dependOnForeignKeyID;
    }

    /**
     * An explicit delegate wins, then the referenced column (direct or FK-derived), then the
     * referenced view element.
     */
    public FKElement getDelegate() {
        if (this.delegate != null) {
            return this.delegate;
        }
        if (getReferencedColumn() != null) {
            return (FKElement)getReferencedColumn();
        } else {
            return getReferencedColumnView();
        }
    }

    /**
     * Fills remoteTableId and remoteKeyId in every node and returns the node collection itself,
     * not a copy. Unresolved associations get the literal string "null" in both fields. A node
     * with neither an ID nor a ref also gets fkAssocId set to that string, so later ID lookups do
     * not match it.
     */
    public Collection getRefColAndAssocIDs() {
        FKIndexAssociation fkass = null;
        Iterator it = allrefs.iterator();
        while (it.hasNext()) {
            FKElement.FKColRefNode snode = (FKElement.FKColRefNode)it.next();
            if (snode.fkAssocId != null)  {
                fkass = getFKIndexAssociation(snode.fkAssocId);
                if (fkass != null) {
                    snode.remoteTableId = fkass.getRemoteTable().getObjectID();
                    snode.remoteKeyId = fkass.getKeyObject().getObjectID();
                } else {
                    snode.remoteTableId = "null";
                    snode.remoteKeyId = "null";
                }
            } else if (snode.fkAssociationRef != null) {
                snode.fkAssocId = snode.fkAssociationRef.getObject().getObjectID();
                fkass = getFKIndexAssociation(snode.fkAssocId);
                if (fkass != null) {
                    snode.remoteTableId = fkass.getRemoteTable().getObjectID();
                    snode.remoteKeyId = fkass.getKeyObject().getObjectID();
                } else {
                    snode.remoteTableId = "null";
                    snode.remoteKeyId = "null";
                }
            } else {
                snode.fkAssocId = "null";
                snode.remoteKeyId = "null";
                snode.remoteTableId = "null";
            }
        }
        return allrefs;
    }

    public String getFKAssociationID() {
        return fkAssociationId;
    }

    public void setFKAssociationID(String fkAssociationId) {
        this.fkAssociationId = fkAssociationId;
    }

    public String getFKColumnID() {
        return fkColumnId;
    }

    public void setFKColumnID(String fkColumnId) {
        this.fkColumnId = fkColumnId;
    }

    /**
     * Makes one TreeMap per node whose association resolves. An exception ends the loop, and the
     * maps made before it are still returned.
     */
    public List getFKAssociationMaps() {
        List list = new ArrayList();

        try {
            Iterator it = getRefColAndAssocIDs().iterator();
            while (it.hasNext()) {
                FKElement.FKColRefNode refNode = (FKElement.FKColRefNode)it.next();
                if (refNode.fkAssocId != null) {
                    FKIndexAssociation fk = getFKIndexAssociation(refNode.fkAssocId);
                    if (fk != null) {
                        Map map = new TreeMap();
                        map.put(REFERRED_COLUMN, refNode.refColumnId);
                        map.put(FK_ASSOCIATION, refNode.fkAssocId);
                        list.add(map);
                    }
                }
            }
        } catch (Exception e) {
            // unresolvable references are skipped
        }
        return list;
    }

    /**
     * Inverse of getFKAssociationMaps. Non-map entries and maps missing either key are ignored,
     * and each pair goes through addFKAssociation, so repeated association IDs merge into one
     * node.
     */
    public void addFKAssociationMaps(@SuppressWarnings("hiding")List list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof Map) {
                Map map = (Map)obj;
                String refCol = (String)map.get(REFERRED_COLUMN);
                String fkid = (String)map.get(FK_ASSOCIATION);
                if (refCol != null && fkid != null) {
                    addFKAssociation(refCol, fkid);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public List getMappingsToAttributes() {
        List temp = new ArrayList();
        return temp;
    }

    @SuppressWarnings("unchecked")
    public boolean isReferingTo(@SuppressWarnings("hiding")FKElement delegate) {
        Iterator it = allrefs.iterator();
        String delegateId = delegate.getObjectID();
        while (it.hasNext()) {
            FKElement.FKColRefNode node = (FKElement.FKColRefNode)it.next();
            if (node.refColumnId != null && delegate != null && node.refColumnId.equalsIgnoreCase(delegateId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always an empty segment name.
     */
    public String getDirectorySegmentName() {

        return "";
    }
}
