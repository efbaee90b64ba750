package oracle.dbtools.crest.model.datatype;

/**
 * Is told of the changes of a native data type it listens to.
 */
public interface DataTypeListener {

	/**
	 * Receives the native data type that changed.
	 */
	void changed(MDDataType type);
}
