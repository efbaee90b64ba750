package oracle.dbtools.raptor.query;

import oracle.dbtools.raptor.datatypes.DataValue;

/**
 * A bind variable of a script or statement: its name, declared type and value. A value given as
 * a {@link DataValue} has no declared type.
 */
public class Bind {

	/**
	 * Whether the statement reads the bind, sets it, or both.
	 */
	public enum Mode {
		IN, OUT, INOUT
	}

	/**
	 * @param name  the name, without the colon
	 * @param value the value as text
	 * @param type  the declared type (e.g. NUMBER, VARCHAR2), null when the value is a DataValue
	 * @param size  the declared length or precision, empty when none
	 * @param scale the declared scale, empty when none
	 * @param mode  the direction
	 */
	public Bind(String name, String value, String type, String size, String scale, Mode mode) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.size = size;
		this.scale = scale;
		this.mode = mode;
	}

	/**
	 * A bind whose value is a {@link DataValue}.
	 */
	public Bind(String name, DataValue dataValue, Mode mode) {
		// With a null type, toString prints no type. Size and scale are empty strings here, never
		// null.
		this(name, null, null, "", "", mode);
		this.dataValue = dataValue;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public String getSize() {
		return size;
	}

	public String getScale() {
		return scale;
	}

	public Mode getMode() {
		return mode;
	}

	public DataValue getDataValue() {
		return dataValue;
	}

	public void setDataValue(DataValue dataValue) {
		this.dataValue = dataValue;
	}

	@Override
	public String toString() {
		// For example, name x, mode IN, type NUMBER and value 5 give ":x IN NUMBER = 5". When a
		// DataValue is set, it is printed instead of the text value.
		return ":" + name + " " + mode + (type == null ? "" : " " + type) + " = " + (dataValue != null ? dataValue : value);
	}

	/**
	 * Only value and dataValue can change after construction; the name, mode and declared parts
	 * are final.
	 */
	private DataValue dataValue;
	private final Mode mode;
	private final String name;
	private final String scale;
	private final String size;
	private final String type;
	private String value;
}
