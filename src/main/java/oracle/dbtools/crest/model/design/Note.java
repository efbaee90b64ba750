package oracle.dbtools.crest.model.design;

/**
 * A note of a diagram: a text shown in a box.
 */
public class Note extends DesignObject {

	private String text = ""; //$NON-NLS-1$

	public Note(DesignPart designPart) {
		super(designPart);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// The text is never null: null is stored as "".
		this.text = text == null ? "" : text;
	}
}
