package oracle.dbtools.crest.servlets;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Content types and error logging shared by the web handlers of the design model.
 */
public class DMWUtil {

	/**
	 * The charset is part of the content type, so clients decode the body as UTF-8.
	 */
	public static String CT_JSON_UTF8 = "application/json;charset=UTF-8";
	public static String CT_TEXT = "text/plain;charset=UTF-8";

	public static void logError(Logger log, String message, Exception e) {
		// Logged at SEVERE with the exception attached, so its stack trace is recorded.
		log.log(Level.SEVERE, message, e);
	}
}
