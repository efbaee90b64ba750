package oracle.dbtools.crest.model.metadata;

/**
 * Loads the design model's metadata files. DMWEB tells the library that it runs inside the web
 * application rather than the desktop tool.
 */
public class MetaFileLoader {

	/**
	 * This is a public static flag, so setting it affects every user within the same class loader.
	 * It defaults to false, the desktop tool.
	 */
	public static boolean DMWEB = false;
}
