/*
 * Writes query results as a self-contained HTML page: a styled table, a per-column label rule for
 * narrow screens, and a search box with its script. start must run first. It writes HEADER with
 * the encoding filled in, then one CSS label rule per column, then HEADER_PART2, then the opening
 * table and header cells. HEADER ends inside an open @media block and HEADER_PART2 begins by
 * closing it, so the per-column rules only work between the two. startRow opens a tr and a fresh
 * value list. printColumn writes one td and records its text. end closes the table, appends the
 * SQL text in an HTML comment and passes the column names and the last row's values to
 * handleColumnNewVal.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.DataTypesUtil;

public class HTMLFormatter extends ResultsFormatter {

	public final static String TYPE = "HTML"; //$NON-NLS-1$
	public final static String EXT = "htm"; //$NON-NLS-1$

	// config keys
	public static final String KEY_REC_TERM = "EXPORT_HTM_REC_TERM"; //$NON-NLS-1$

	private boolean _result = true;
	private ArrayList<String> m_colnames=null;
	private ArrayList<String> m_currRow = null;

	private static final String MIME = "text/html"; //$NON-NLS-1$
	
	public HTMLFormatter() {
		super(TYPE, "HTML File", EXT); //$NON-NLS-1$
	}
	@Override
	public String getMimeType() {
		return MIME;
	}
	@Override
	public boolean isTextEditorReadable() {
		// Reports the output as not meant for opening in a text editor.
		return false;
	}
	@Override
	public void start() throws IOException {
		
		write(HEADER.replace("@@ENCODING@@", getEncode()) + getLineTerminator());
		int size = getColumnCount();
		m_colnames = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			String name = getColumnName(i);
			m_colnames.add(name);
			// nth-of-type is 1-based, so column i gets rule i+1. On narrow screens, where the
			// header row is moved off-screen, this rule shows the column name before each cell.
			// cssEscape keeps the name from breaking out of the quoted CSS string.
			write("td:nth-of-type(" + Integer.toString(i+1) + "):before { content: \"" + cssEscape(name) + "\"; }" + getLineTerminator());
		}
		write(HEADER_PART2 + getLineTerminator());
		write("<table>"
				+ "<thead>"
				+ "<tr>");
		for (int i = 0; i < size; i++) {
			String name = getColumnName(i);
			write("	<th>" + escape(name) + "</th>" + getLineTerminator());
		}
		write("</tr></thead>\n"
				+ "<tbody id=\"data\">\n"+ getLineTerminator());
		
	}

	@Override
	public void startRow() throws IOException {
	    m_currRow = new ArrayList<String>();
		write("	<tr>"+ getLineTerminator());
	}

	@Override
	public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException {
		     // NUMERIC cells are right-aligned; every other type uses the default left alignment
		     // from the style sheet.
		     if (super.getDataType(viewIndex) == Types.NUMERIC) write("<td align=\"right\">");
		else                                                    write("<td>");

		String lastVal = "";
		// A List value is shown as a nested table. Its first element is the header row, and each
		// later element is a data row whose fields pass through getValue and escape.
		if (col instanceof java.util.List) {
			 // result set
			String str = "<table><tr>";
	        java.util.List<?> l = (java.util.List<?>)col;
			List<?> zeroThRow = (List<?>) l.get(0);
			int c = 0;
			for (Object fld : zeroThRow) {
				str += "<th>" + escape(String.valueOf(zeroThRow.get(c))) + "</th>";
				c++;
			}
			str += "</tr>";
			int i = 0;
			for (Object row : l) {
				// Skips element 0, which was already written as the header cells.
				if (i > 0) {
					str += "<tr>";
					int j = 0;
					for (Object fld : (java.util.List<?>)row) {
						lastVal = getValue(fld).toString();
						str += "<td>" +  escape(lastVal)  + "</td>";
						j++;
					}
					str += "</tr>";
				}
				i++;
			}
			str += "</table>";
			write(str);
	    } else {
		    lastVal = getValue(col);
		    write(escape(lastVal));
		}
		
		write("</td>"+ getLineTerminator());
		// lastVal holds the plain cell text, or the last field of the last nested row; null is
		// recorded as an empty string.
		if (lastVal == null) m_currRow.add("");
		else                 m_currRow.add(lastVal);
		
	}

	private String escape(String string) {
		  // & must be replaced first; otherwise the & in entities added earlier would be escaped a
		  // second time. A null value becomes &nbsp; so that the cell does not collapse.
		  if (string!=null) return string.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				  .replace("\"", "&quot;").replace("'", "&#39;");
          return "&nbsp;";
	}

	/**
	 * Keeps letters, digits, space and underscore and writes every other code point as a CSS
	 * escape: a backslash, the hex value and a terminating space, so '"' becomes \22 followed by a
	 * space. The index advances by Character.charCount, so a surrogate pair becomes one escape.
	 */
	private String cssEscape(String string) {
		if (string == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < string.length(); ) {
			int cp = string.codePointAt(k);
			if (Character.isLetterOrDigit(cp) || cp == ' ' || cp == '_') {
				sb.appendCodePoint(cp);
			} else {
				sb.append('\\').append(Integer.toHexString(cp)).append(' ');
			}
			k += Character.charCount(cp);
		}
		return sb.toString();
	}

	@Override
	public void endRow() throws IOException {
		write("	</tr>" + getLineTerminator());
	}

	@Override
	public void end() throws IOException {
		String sql = getWrapper().getSQL();
		// Replacing > keeps a --> inside the SQL from closing the comment early; a null SQL is
		// written as the text "null".
		write("</tbody></table><!-- SQL:\n" + (sql == null ? null : sql.replace(">", "&gt;")) + "--></body></html>\n");
	    handleColumnNewVal(getScriptContext(),m_colnames,m_currRow);
	}

	public void setResult(boolean result) {
		_result = result;
	}

	@Override
	public void setTableName(String tName) {
		
	}

	@Override
	public boolean allowsLobs() {	
		return true;
	}


	// ----------------------------------------------------------------
	// Terminators
	// ----------------------------------------------------------------
	@Override
	public boolean isLineTerminatorSupported() {
		return true;
	}

	@Override
	public String getLineTerminatorConfigKey() {
		return KEY_REC_TERM;
	}

    @Override
    protected String getValue(Object col) {
        Object val = null;
        try {
            if (col instanceof Clob) {
                Integer size = null;
                if (getScriptContext() != null) {
                    size = (Integer) getScriptContext().getProperty("script.runner.setlong"); //$NON-NLS-1$
                }
                if (size != null) {
                    val = DataTypesUtil.stringValue(col, getConnection(), size.intValue());
                } else {
                    val = DataTypesUtil.stringValue(col, getConnection());
                }
            } else {
                val = super.getValue(col);
            }
        } catch (Exception e) {
            Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, 
                            new StringBuilder(e.getStackTrace()[0].toString()).toString(), e);
        }
        return val != null ? val.toString() : null;
    }
    
    @Override
    public Boolean isCandidateForSpoolMax() {return true;}
    
    
    private static final String HEADER_PART2 =
              "  }\n"
            + "  \n"
            + "  /* Smartphones (portrait and landscape) ----------- */\n"
            + "  @media only screen\n"
            + "  and (min-device-width : 320px)\n"
            + "  and (max-device-width : 480px) {\n"
            + "    body { \n"
            + "      padding: 0; \n"
            + "      margin: 0; \n"
            + "      width: 320px; }\n"
            + "    }\n"
            + "  \n"
            + "  /* iPads (portrait and landscape) ----------- */\n"
            + "  @media only screen and (min-device-width: 768px) and (max-device-width: 1024px) {\n"
            + "    body { \n"
            + "      width: 495px; \n" 
            + "    }\n" 
            + "  }\n"
            + "  \n"
            + "  </style>\n"
            + "  <!--<![endif]-->\n"
            + "<script type=\"text/javascript\">\n\n"
            + "function search(){\n  \n"
            + "  var s = document.getElementById('search').value;\n\n"
            + "  rows = document.getElementById('data').getElementsByTagName('TR');\n"
            + "  for(var i=0;i<rows.length;i++){\n"
            + "    if ( rows[i].textContent.indexOf(s)>0  || s.length==0 ) {\n"
            + "	  rows[i].style.display ='';\n"
            + "    } else {\n"
            + "      rows[i].style.display ='none';\n"
            + "    }\n"
            + "  }\n"
            + "}\n\n\n"
            + "var timer;\n"
            + "function delayedSearch() {\n"
            + "	clearTimeout(timer);\n"
            + "	console.log('delay-ing')\n"
            + "    timer = setTimeout(function () {\n"
            + "		console.log('delay-running')\n"
            + "		search();\n"
            + "    }, 500);\n"
            + "  }"
            + "</script>\n</head>\n\n<body>\n" 
            + "<div><input type=\"text\" size=\"30\" maxlength=\"1000\" value=\"\" id=\"search\" onkeyup=\"delayedSearch();\" />"
            + "<input type=\"button\" value=\"Go\" onclick=\"search();\"/> </div>" 
            ;

    private static final String HEADER = 
            "<!DOCTYPE html>\n"
            + "<html>\n\n"
            + "<head>\n"
            + "  <meta charset='@@ENCODING@@'>\n"
            + "  \n"
            + "  <title>Result Data</title>\n"
            + "  \n"
            + "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n"
            + "\n"
            + "  \n"
            + "  <style>\n"
            + "  * { \n"
            + "    margin: 0; \n"
            + "    padding: 0; \n"
            + "  }\n"
            + "  body { \n"
            + "    font: 14px/1.4 Palatino, Serif; \n"
            + "  }\n"
            + "  \n"
            + "  /* \n"
            + "  Generic Styling, for Desktops/Laptops \n"
            + "  */\n"
            + "  table { \n"
            + "    width: 100%; \n"
            + "    border-collapse: collapse; \n"
            + "  }\n"
            + "  /* Zebra striping */\n"
            + "  tr:nth-of-type(odd) { \n"
            + "    background: #eee; \n"
            + "  }\n"
            + "  th { \n"
            + "    background: #333; \n"
            + "    color: white; \n"
            + "    font-weight: bold; \n"
            + "  }\n"
            + "  td, th { \n"
            + "    padding: 6px; \n"
            + "    border: 1px solid #9B9B9B; \n"
            + "    text-align: left; \n"
            + "  }\n"
            + "  @media \n"
            + "  only screen and (max-width: 760px),\n"
            + "  (min-device-width: 768px) and (max-device-width: 1024px)  {\n"
            + "    table, thead, tbody, th, td, tr { display: block; }\n"
            + "    thead tr { position: absolute;top: -9999px;left: -9999px;}\n"
            + "    tr { border: 1px solid #9B9B9B; }\n"
            + "    td { border: none;border-bottom: 1px solid #9B9B9B; position: relative;padding-left: 50%; }\n"
            + "    \n"
            + "    td:before { position: absolute;top: 6px;left: 6px;width: 45%; padding-right: 10px; white-space: nowrap;}\n"
            + "    \n"
            + "    /*\n"
            + "    Label the data\n"
            + "    */";
}
