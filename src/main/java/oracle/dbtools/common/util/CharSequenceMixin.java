package oracle.dbtools.common.util;

import java.io.Serializable;

/**
 * Base for types that are a piece of text: the {@link CharSequence} methods, equality and
 * {@link #toString()} go to the text given at construction.
 */
public class CharSequenceMixin implements CharSequence, Serializable {

	protected CharSequenceMixin(CharSequence text) {
		// Null becomes empty text, so every method works on a non-null string.
		this.text = text == null ? "" : text.toString();
	}

	@Override
	public char charAt(int index) {
		return text.charAt(index);
	}

	@Override
	public int length() {
		return text.length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return text.subSequence(start, end);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal text in two different subclasses is not equal, because the exact class must match.
		return obj instanceof CharSequenceMixin && getClass() == obj.getClass()
				&& text.equals(((CharSequenceMixin) obj).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}

	private final String text;
	private static final long serialVersionUID = 1L;
}
