package oracle.dbtools.crest.model.design.relational;

/**
 * A column of a relational design's table.
 */
public class Column {

	private String name;

	private String jsonDataGuide;

	public String getName() {
		return name;
	}

	/**
	 * Keeps the JSON data guide of this column's documents.
	 */
	public void setJsonDataGuide(String jsonDataGuide) {
		this.jsonDataGuide = jsonDataGuide;
	}
}
