package oracle.dbtools.crest.model;

/**
 * A type of sensitive data (a credit card number, a national ID) that columns are marked with and
 * that transparent sensitive data protection policies cover.
 */
public class SensitiveType extends ModelIDObject {

	private String description = "";

	/**
	 * New types start enabled and included in DDL generation.
	 */
	private boolean enable = true;

	private boolean generateInDDL = true;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		// Null is stored as "", so getDescription never returns null.
		this.description = description == null ? "" : description;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean getGenerateInDDL() {
		return generateInDDL;
	}

	public void setGenerateInDDL(boolean generateInDDL) {
		this.generateInDDL = generateInDDL;
	}
}
