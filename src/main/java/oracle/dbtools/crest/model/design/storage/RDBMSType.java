package oracle.dbtools.crest.model.design.storage;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.crest.model.datatype.NativeDBType;

/**
 * A database type (kind and version) that storage designs are made for, with the native data
 * types it knows.
 */
public class RDBMSType extends AbstractRDBMSObject {

	private final String name;

	private final int type;

	/**
	 * Keyed by each type's name as it is when the type is added.
	 */
	private final Map<String, NativeDBType> nativeTypes = new HashMap<String, NativeDBType>();

	/**
	 * @param type one of the {@code RDBMSTypeSet.TYPE_*} numbers
	 */
	public RDBMSType(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	/**
	 * Makes a native type known under its standard name.
	 */
	public void addNativeType(NativeDBType nativeType) {
		// A second type with the same name replaces the first.
		nativeTypes.put(nativeType.getName(), nativeType);
	}

	/**
	 * @return the native type of that standard name, null for none
	 */
	public NativeDBType getNativeType(String name) {
		return nativeTypes.get(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
