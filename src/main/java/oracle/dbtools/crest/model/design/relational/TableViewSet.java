package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.persistence.db.RepositoryObject;

/**
 * The views of a relational model.
 */
public class TableViewSet extends DesignObjectSet {

	private static final TableView[] PROTO_ARRAY = new TableView[0];

	private final RelationalDesign model;

	public TableViewSet(RelationalDesign model) {
		this.model = model;
	}

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "VIEW";
	}

	/**
	 * @param repositoryObject the repository element the view is kept in, null for none
	 * @return a new view of the model, in this set
	 */
	public TableView createTableView(RepositoryObject repositoryObject) {
		// The view is built in this set's model and added to this set before it is returned.
		TableView view = new TableView(model);
		// Added here, so the caller never has to put the view into the set.
		add(view);
		return view;
	}
}
