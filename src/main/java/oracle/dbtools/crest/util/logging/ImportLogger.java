package oracle.dbtools.crest.util.logging;

/**
 * Counts the statements (objects) an import took in.
 */
public class ImportLogger {

	private int importedStatements;

	public void incrementImportedStatements() {
		// Starts at zero and only counts up; this class has no reset.
		importedStatements++;
	}

	public int getImportedStatements() {
		return importedStatements;
	}
}
