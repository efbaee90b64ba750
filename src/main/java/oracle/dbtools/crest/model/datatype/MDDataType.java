package oracle.dbtools.crest.model.datatype;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.crest.model.design.datatypes.Datatype;

/**
 * A native data type of a database type with its parameter values, e.g. VARCHAR2 with the size
 * 20. This kind has a size; {@link MDPackedSized} has a precision and scale instead and
 * {@link MDImplicitSized} no parameter.
 */
public class MDDataType extends Datatype {

	protected final String[] parameters;

	private final List<DataTypeListener> listeners = new ArrayList<DataTypeListener>();

	/**
	 * @param encoded the type's name followed by its parameter values
	 */
	public MDDataType(String[] encoded) {
		super(null);
		// encoded must hold at least the name; an empty array throws here.
		setName(encoded[0]);
		this.parameters = new String[encoded.length - 1];
		// The parameters are copied, so later changes to encoded do not reach the type.
		System.arraycopy(encoded, 1, parameters, 0, parameters.length);
	}

	public boolean hasSize() {
		return true;
	}

	public boolean hasPrecision() {
		return false;
	}

	public boolean hasScale() {
		return false;
	}

	/**
	 * @return the precision, 0 when the type has none
	 */
	public int getPrecision() {
		return 0;
	}

	/**
	 * @return the precision as written ("*" for any), "" when the type has none
	 */
	public String getPrecisionStr() {
		return "";
	}

	/**
	 * @return the scale, 0 when the type has none
	 */
	public int getScale() {
		return 0;
	}

	public void addDataTypeListener(DataTypeListener listener) {
		// A listener registered twice is kept only once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeDataTypeListener(DataTypeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public String getDataTypePresentationForHive() {
		// Locale.ROOT keeps the lower-casing independent of the user's locale; VARCHAR2 (20)
		// becomes varchar2 (20).
		return toString().toLowerCase(Locale.ROOT);
	}

	/**
	 * @return the type as written in DDL, e.g. VARCHAR2 (20)
	 */
	@Override
	public String toString() {
		// Example: [NUMBER] gives NUMBER, and [VARCHAR2, 20] gives VARCHAR2 (20).
		return parameters.length == 0 ? getName() : getName() + " (" + String.join(", ", parameters) + ")";
	}
}
