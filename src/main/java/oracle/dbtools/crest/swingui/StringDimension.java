package oracle.dbtools.crest.swingui;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * String sizes from FontMetrics when available, otherwise calculated
 * from the constants in FontParams.
 */
public class StringDimension {
	/**
	 * Static, so one failed metrics lookup in any instance switches every instance, including
	 * existing ones, to the constants.
	 */
	static boolean USE_FONT_METRICS = true; // set to false to use size constants in FontParams

	Font font = null;
	int height = 13;
	int maxAscent = 10;
	int maxDescent = 3;
	double increase = 1; // length factor applied to calculated string widths
	int kwn = 23; // pixel width of the common label "KWN"
	int kw = 16; // pixel width of the common label "KW"
	double csl=4.81; // lower bound of per-char width
	double csu=6.2; // upper bound of per-char width
	FontMetrics fm = null;

	public StringDimension(Font font) {
		this.font = font;
		// Throwable is caught so even errors such as a missing display fall back to the table
		// values.
		try { // font metrics may not be available; fall back to constants
			fm = DesignPartView.getFontMetrics(font);
		} catch(Throwable e) {
			USE_FONT_METRICS = false;
		}
		// Constants are loaded even when metrics exist, so the fallback is ready if the static
		// flag is later cleared.
		FontParams.FontSizes fs = FontParams.getSizes(font);
		this.height = fs.height;
		this.maxAscent = fs.maxAscent;
		this.maxDescent = fs.maxDescent;
		kwn = fs.kwn;
		kw = fs.kw;
		csl = fs.csl;
		csu = fs.csu;
	}

	/**
	 * Use constants or call getFontMetrics()
	 * @return
	 */
	public int getHeight() {
		// Either a missing FontMetrics or the cleared flag selects the table value.
		if(fm==null || !USE_FONT_METRICS) {
			return height;
		}
		return fm.getHeight();
	}

	public int getMaxAscent() {
		if(fm==null || !USE_FONT_METRICS) {
			return maxAscent;
		}
		return fm.getMaxAscent();
	}

	public int getMaxDescent() {
		if(fm==null || !USE_FONT_METRICS) {
			return maxDescent;
		}
		return fm.getMaxDescent();
	}

	/**
	 * Use constants or actual font metrics call
	 * Use pixel length of string based on font metrics font size
	 * @param string
	 * @return
	 */
	public int stringWidth(String string) {
		int ret = 0;
		if(fm==null || !USE_FONT_METRICS) {
			// Null or empty gives 0 here, while the metrics path passes the string to FontMetrics
			// as is.
			if(string == null || string.isEmpty()) {
				ret = 0;
			} else if("KWN".equals(string)) {
				ret = kwn;
			} else if("KW".equals(string)) {
				ret = kw;
			} else {
				// Width is the per-char upper bound times length times increase, truncated; with
				// csu 8.0 and 5 chars this gives 40.
				ret = (int)(csu * string.length() * increase);
			}
			return ret;
		}
		return fm.stringWidth(string);
	}


	public static void main(String[] args) {
	}

}
