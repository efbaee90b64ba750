package oracle.dbtools.crest.swingui;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * Precalculated font size parameters, looked up by font point size (6 to 72).
 */
public class FontParams {

	// Map<String,FontSizes> by font size string
	static Map<String,FontSizes> sizes = new HashMap<String,FontSizes>();

	static {
		// sizes based on same width for each char but crude approximation - not fixed spaced
		sizes.put("6", new FontSizes(8,6,2,14,10,  2.7,3.68));
		// Each row is height, maxAscent, maxDescent, width of "KWN", width of "KW", then lower and
		// upper per-char width; height need not equal maxAscent + maxDescent, e.g. 9 is 7 + 2.
		sizes.put("7", new FontSizes(9,7,2,17,12,  6.0,6.0));
		sizes.put("8", new FontSizes(10,8,2,18,12,  6.0,6.0));
		// Only the upper per-char width is used for general strings, so at size 9 a 10-char string
		// is estimated at 75 pixels.
		sizes.put("9", new FontSizes(12,9,2,22,15,  7.5,7.5));
		sizes.put("10", new FontSizes(13,10,3,23,16,  8.0,8.0));
		sizes.put("11", new FontSizes(13,10,3,24,17,  8.5,8.5));
		sizes.put("12", new FontSizes(14,11,3,28,19,  9.5,9.5));
		sizes.put("13", new FontSizes(16,12,3,31,22,  11,11));
		sizes.put("14", new FontSizes(17,13,3,31,22,  11,11));
		sizes.put("15", new FontSizes(18,14,4,35,25,  12.5,12.5));
		sizes.put("16", new FontSizes(19,15,4,37,26,  13.0,13.0));
		sizes.put("17", new FontSizes(21,16,4,39,28,  14.0,14.0));
		sizes.put("18", new FontSizes(22,17,4,42,29,  14.5,14.5));
		sizes.put("19", new FontSizes(23,18,4,45,32,  16.0,16.0));
		sizes.put("20", new FontSizes(24,19,5,45,32,  16.0,16.0));
		sizes.put("21", new FontSizes(25,19,5,49,35,  17.5,17.5));
		sizes.put("22", new FontSizes(26,20,5,52,36,  18.0,18.0));
		sizes.put("23", new FontSizes(27,21,5,55,38,  19.0,19.0));
		sizes.put("24", new FontSizes(28,22,6,56,39,  19.5,19.5));
		sizes.put("25", new FontSizes(30,23,6,61,43,  21.5,21.5));
		sizes.put("26", new FontSizes(31,24,6,62,43,  21.5,21.5));
		sizes.put("27", new FontSizes(32,25,6,65,46,  23,23));
		sizes.put("28", new FontSizes(33,26,6,67,47,  23.5,23.5));
		sizes.put("29", new FontSizes(35,27,7,70,49,  24.5,24.5));
		sizes.put("30", new FontSizes(36,28,7,72,50,  25,25));
		sizes.put("31", new FontSizes(37,29,7,75,53,  26.5,26.5));
		sizes.put("32", new FontSizes(37,29,7,76,53,  26.5,26.5));
		sizes.put("33", new FontSizes(39,30,7,80,56,  28,28));
		sizes.put("34", new FontSizes(40,31,8,82,57,  28.5,28.5));
		sizes.put("35", new FontSizes(41,32,8,84,59,  29.5,29.5));
		sizes.put("36", new FontSizes(42,33,8,86,60,  30,30));
		sizes.put("37", new FontSizes(44,34,8,90,63,  31.5,31.5));
		sizes.put("38", new FontSizes(45,35,9,90,63,  31.5,31.5));
		sizes.put("39", new FontSizes(46,36,9,92,64,  32,32));
		sizes.put("40", new FontSizes(47,37,9,96,67,  33.5,33.5));
		sizes.put("41", new FontSizes(48,38,9,97,67,  33.5,33.5));
		sizes.put("42", new FontSizes(49,38,9,100,70,  35,35));
		sizes.put("43", new FontSizes(50,39,10,102,71,  35.5,35.5));
		sizes.put("44", new FontSizes(51,40,10,105,73,  36.5,36.5));
		sizes.put("45", new FontSizes(52,41,10,107,74,  37,37));
		sizes.put("46", new FontSizes(54,42,10,110,77,  38.5,38.5));
		sizes.put("47", new FontSizes(55,43,10,111,77,  38.5,38.5));
		sizes.put("48", new FontSizes(56,44,11,115,80,  40,40));
		sizes.put("49", new FontSizes(57,45,11,116,81,  40.5,40.5));
		sizes.put("50", new FontSizes(59,46,11,119,83,  41.5,41.5));
		sizes.put("51", new FontSizes(60,47,11,121,84,  42,42));
		sizes.put("52", new FontSizes(61,48,11,125,87,  43.5,43.5));
		sizes.put("53", new FontSizes(61,48,12,125,87,  43.5,43.5));
		sizes.put("54", new FontSizes(63,49,12,129,90,  45,45));
		sizes.put("55", new FontSizes(64,50,12,131,91,  45.5,45.5));
		sizes.put("56", new FontSizes(65,51,12,133,93,  46.5,46.5));
		sizes.put("57", new FontSizes(66,52,13,135,94,  47,47));
		sizes.put("58", new FontSizes(68,53,13,139,97,  48.5,48.5));
		sizes.put("59", new FontSizes(69,54,13,140,97,  48.5,48.5));
		sizes.put("60", new FontSizes(70,55,13,143,100,  50,50));
		sizes.put("61", new FontSizes(71,56,13,145,101,  50.5,50.5));
		sizes.put("62", new FontSizes(73,57,14,148,103,  51.5,51.5));
		sizes.put("63", new FontSizes(73,57,14,150,104,  52,52));
		sizes.put("64", new FontSizes(74,58,14,153,107,  53.5,53.5));
		sizes.put("65", new FontSizes(75,59,14,154,107,  53.5,53.5));
		sizes.put("66", new FontSizes(77,60,14,158,110,  55,55));
		sizes.put("67", new FontSizes(78,61,15,159,111,  55.5,55.5));
		sizes.put("68", new FontSizes(79,62,15,162,113,  56.5,56.5));
		sizes.put("69", new FontSizes(80,63,15,164,114,  57,57));
		sizes.put("70", new FontSizes(82,64,15,168,117,  58.5,58.5));
		sizes.put("71", new FontSizes(83,65,15,168,117,  58.5,58.5));
		sizes.put("72", new FontSizes(84,66,16,172,120,  60,60));

	}


	/*
	 * @param font font whose point size is used for the lookup, clamped to 6..72
	 * @return the precalculated sizes for that point size
	 */
	public static FontSizes getSizes(Font font) {
		// Point sizes outside 6..72 are clamped so every lookup hits a table entry; for example 4
		// reads the "6" row and 96 reads the "72" row.
		int s = font.getSize();
		if(s<6) {
			s = 6;
		} else if(s>72) {
			s = 72;
		}
		// Keys are decimal strings without padding, so the int must be converted the same way as
		// in the static block or the lookup returns null.
		String ss= String.valueOf(s);
		return sizes.get(ss);
	}


	/**
	 * Font sizes in pixels
	 */
	public static class FontSizes {
		/**
		 * Field defaults match the size-10 row except the per-char widths, but the constructor
		 * always overwrites them.
		 */
		public int height = 13;
		public int maxAscent = 10;
		public int maxDescent = 3;
		/**
		 * The "KWN" and "KW" widths are stored separately because exact widths are returned for
		 * these two labels instead of the per-char estimate.
		 */
		public int kwn = 23; // pixel width of the common label "KWN"
		public int kw = 16; // pixel width of the common label "KW"
		public double csl=4.81; // lower bound of per-char width
		public double csu=6.2; // upper bound of per-char width

		/**
		 * @param height
		 * @param maxAscent
		 * @param maxDescent
		 * @param kwn width of "KWN"
		 * @param kw width of "KW"
		 * @param csl lower bound of per-char width
		 * @param csu upper bound of per-char width
		 */
		public FontSizes(int height, int maxAscent, int maxDescent, int kwn, int kw, double csl, double csu) {
			// Constructor takes raw values without checks; callers must keep the argument order of
			// the table rows.
			super();
			this.height = height;
			this.maxAscent = maxAscent;
			this.maxDescent = maxDescent;
			this.kwn = kwn;
			this.kw = kw;
			this.csl = csl;
			this.csu = csu;
		}
	}


}
