package oracle.dbtools.raptor.newscriptrunner.apex;

/**
 * The application exporter for releases of the application platform up to 19.2. Those releases
 * keep their applications in the same views, so the capture and its usage are those of
 * {@link APEXExport}.
 */
public class APEXExportV1 extends APEXExport {

	/**
	 * Only passes the flag on; APEXExport alone decides what it changes.
	 */
	public APEXExportV1(boolean noFileStoreClob) {
		super(noFileStoreClob);
	}
}
