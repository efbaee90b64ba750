package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.TableView;

/**
 * The storage of a view of a relational model.
 */
public class TableViewProxy extends RelationalContainerProxy {

	/**
	 * Starts false and changes only through its setter.
	 */
	private boolean commentInRDBMSChanged = false;

	public TableViewProxy(TableView view, StorageDesign storageDesign) {
		super(view, storageDesign);
	}

	public TableViewProxy(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	public TableView getTableView() {
		// The cast throws ClassCastException if the wrapped object is not a TableView.
		return (TableView) getObject();
	}

	@Override
	public String getObjectTypeName() {
		return "View"; //$NON-NLS-1$
	}

	/**
	 * @return whether the view's comment was changed in this storage design
	 */
	public boolean isCommentInRDBMSChanged() {
		return commentInRDBMSChanged;
	}

	public void setCommentInRDBMSChanged(boolean commentInRDBMSChanged) {
		this.commentInRDBMSChanged = commentInRDBMSChanged;
	}

	/**
	 * @return the user that implements the view's schema (while the design is open or loading),
	 *         else the schema itself; null without a schema
	 */
	public ModelIDObject getSchemaImplementingObject() {
		// A wrapped object that is not a ContainerObject, including null, counts as having no
		// schema.
		SchemaObject schema = getObject() instanceof ContainerObject ? ((ContainerObject) getObject()).getSchemaObject() : null;
		if (schema == null) {
			return null;
		}
		// The schema is checked first, so without one the result is null in every design state.
		// TableProxy instead returns the object's schema directly when the design is closed.
		if (getStorageDesign().isOpen() || getStorageDesign().isLoading()) {
			return getStorageDesign().getUserSchemaSet().getBySchemaObject(schema);
		}
		return schema;
	}
}
