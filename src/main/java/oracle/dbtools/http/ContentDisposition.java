package oracle.dbtools.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/**
 * The {@code Content-Disposition} response header.
 */
public final class ContentDisposition {

	private ContentDisposition() {
	}

	/**
	 * Marks the response as a download to be saved under the file name (RFC 6266: a plain name for
	 * old clients, and the name in UTF-8).
	 */
	public static void contentDispositionAttachmentHeader(HttpServletResponse response, String fileName) {
		// Characters outside printable ASCII, quotes and backslashes become underscores, which
		// keeps the quoted form valid: "résumé.pdf" gives "r_sum_.pdf".
		final String plain = fileName.replaceAll("[^\\x20-\\x7e]|[\"\\\\]", "_");
		// URLEncoder writes a space as "+". A literal "+" is already %2B, so this changes only
		// spaces: "a b" becomes "a%20b".
		final String encoded = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
		response.setHeader("Content-Disposition",
				"attachment; filename=\"" + plain + "\"; filename*=UTF-8''" + encoded);
	}
}
