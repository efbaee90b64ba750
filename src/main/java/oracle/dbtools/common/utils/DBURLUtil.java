/*
 * Turns navigator URLs of the form connection/catalog/schema/type/name into ParsedURL views, and
 * builds such URLs back from their parts. getParsedURL splits the URL path on '/' and fills a
 * five-slot top level first. It then chains two-slot enclosed levels, which take connection,
 * catalog and schema from the level before them. Child type and name come from the URL reference.
 * Results are cached per URL, and the getURL overloads URL-encode each segment so that
 * getParsedURL decodes them back to the original values.
 */
package oracle.dbtools.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.WeakHashMap;

// NAV URL construction and parsing

// format
// sqldev.nav:connection/catalog/schema/type/name/child_type/child_name

public class DBURLUtil {
	
    public static final String DB_PROTOCOL = "sqldev.nav";

	public interface ParsedURL {
		public String getConnectionName();
		public String getCatalog();
		public String getSchema();
		public String getObjectType();
		public String getObjectName();
		public ParsedURL getEnclosingURL();
		public URL getURL();
		// also include child type/name
        public String getChildType();
        public String getChildName();
        public URL getTypeURL();
	}
	
	/**
	 * Top-level parse result. Slots 0 to 6 hold connection, catalog, schema, type, name, child
	 * type and child name, and any slot the parsed parts did not reach stays null.
	 */
	private static final class ParsedURLImpl implements ParsedURL {
		private static int CNAME_PART = 0;
        private static int CATALOG_PART = CNAME_PART + 1;
		private static int SCHEMA_PART = CATALOG_PART + 1;
		private static int BASETYPE_PART = SCHEMA_PART + 1;
		private static int NAME_PART = BASETYPE_PART + 1;
		private static int CHILDTYPE_PART = NAME_PART + 1;
		private static int CHILDNAME_PART = CHILDTYPE_PART + 1;
		private final String[] m_parts;
		private final URL m_url;

		ParsedURLImpl(final URL u, final String...parts) {
			m_parts= new String[CHILDNAME_PART + 1]; // always 7 long
			m_url = u;
	        System.arraycopy(parts, 0, m_parts, 0, Math.min(parts.length, m_parts.length));

		}
		
		@Override
		public String getConnectionName() {
			return m_parts[CNAME_PART];
		}

		@Override
        public String getCatalog() {
            return m_parts[CATALOG_PART];
        }
        
        @Override
        public String getSchema() {
            return  m_parts[SCHEMA_PART];
        }

		@Override
		public String getObjectType() {
			return m_parts[BASETYPE_PART];
		}

		@Override
		public String getObjectName() {
			return m_parts[NAME_PART];
		}

		@Override
		public ParsedURL getEnclosingURL() {
		    return null;
		}

		@Override
		public URL getURL() {
			return m_url;
		}

		@Override
        public String getChildType() {
            return m_parts[CHILDTYPE_PART];
        }

        @Override
        public String getChildName() {
            return m_parts[CHILDNAME_PART];
        }

        @Override
        public URL getTypeURL() {
			// For conn/cat/HR/TABLE the name slot is null, so this URL is already the type URL.
			// For conn/cat/HR/TABLE/EMP the type URL is rebuilt as conn/cat/HR/TABLE. Without a
			// type there is none.
			if (m_parts[BASETYPE_PART] != null) {
				if (m_parts[NAME_PART] == null) {
					return m_url;
				}
				return DBURLUtil.getURL(m_url.getProtocol(), 
					m_parts[CNAME_PART],m_parts[CATALOG_PART],
					m_parts[SCHEMA_PART],m_parts[BASETYPE_PART]);
				
			}
            return null;
        }
	}

	/**
	 * A level below another level, e.g. INDEX/IX1 after conn/cat/HR/TABLE/EMP. It owns only type,
	 * name, child type and child name, and asks the enclosing level for the rest.
	 */
	private static final class EnclosedURL implements ParsedURL {
		private static int BASETYPE_PART =  0;
		private static int NAME_PART = BASETYPE_PART + 1;
		private static int CHILDTYPE_PART = NAME_PART + 1;
		private static int CHILDNAME_PART = CHILDTYPE_PART + 1;
		private final ParsedURL m_enclosingURL;
		private final URL m_url;
		private final String[] m_parts;

		EnclosedURL(final URL u, final ParsedURL parentURL, final String...parts) {
			m_parts= new String[CHILDNAME_PART + 1]; // always 4 long
			m_url = u;
			m_enclosingURL = parentURL;
			System.arraycopy(parts, 0, m_parts, 0, Math.min(parts.length, m_parts.length));

		}
		
		@Override
		public String getConnectionName() {
			return m_enclosingURL.getConnectionName();
		}
		
		@Override
        public String getCatalog() {
            return m_enclosingURL.getCatalog();
        }
        
        @Override
        public String getSchema() {
            return  m_enclosingURL.getSchema();
        }

		@Override
		public String getObjectType() {
			return m_parts[BASETYPE_PART];
		}

		@Override
		public String getObjectName() {
			return m_parts[NAME_PART];
		}

		@Override
		public ParsedURL getEnclosingURL() {
			return m_enclosingURL;
		}

		@Override
		public URL getURL() {
			return m_url;
		}

		@Override
        public String getChildType() {
            return m_parts[CHILDTYPE_PART];
        }

        @Override
        public String getChildName() {
            return m_parts[CHILDNAME_PART];
        }

        @Override
        public URL getTypeURL() {
            // Appends this level's encoded type to the enclosing level's URL, e.g.
            // .../TABLE/EMP/INDEX.
            return DBURLUtil.getURL(m_enclosingURL.getURL(), m_parts[BASETYPE_PART]);
        }
	}
	
    private static final Map<URL, ParsedURL> s_parsedURLs = new WeakHashMap<>();
    
	/**
	 * Synchronized because the shared WeakHashMap is not thread-safe. Returns null, without
	 * caching, when the URL of an enclosing level cannot be built.
	 */
	public static synchronized ParsedURL getParsedURL(final URL url) {

	    ParsedURL PU = s_parsedURLs.get(url);
	    if (PU == null) {
		    final String path = url.getPath();
	        
		    String[] parts= new String[5]; // connection/catalog/schema/type/name
			int i = 0;
			int b;
			int e;
			b = -1;
			ParsedURL parsed = null;

			URL nextURL = null;
			while (true) {
				// Five slots are full and segments remain. The path up to the slash at b becomes
				// that level's URL, the level is wrapped as top-level or enclosed, and parsing
				// restarts with two slots. For conn/cat/HR/TABLE/EMP/INDEX/IX1 this gives a top
				// level conn/cat/HR/TABLE/EMP, then INDEX and IX1.
				if (i == parts.length) {
					try {
						nextURL = new URL(url.getProtocol(), null, path.substring(0, b));
					} catch (Exception ex) {
						ex.printStackTrace();
						return null;
					}
					if (parsed == null) {
						parsed = new ParsedURLImpl(nextURL, parts);
					} else {
						parsed = new EnclosedURL(nextURL, parsed, parts);
					}
					i = 0;
					parts= new String[2]; // enclosed types only need at most 2 parts
				}
				e = path.indexOf('/', b + 1);
				// Only the first segment may be quoted, so a connection name can hold '/'. For
				// "a/b"/cat, e becomes 5, the slash after the closing quote, and the segment keeps
				// its quotes.
				if (i == 0 && b < 0) {
					// first entry can come in a quoted string
					if (path.startsWith("\"") && path.length() > 1) {
						if (path.substring(1).contains("\"/")) {
							e = path.substring(1).indexOf("\"/") + 1; //get end of "
							// add one for the one we stripped off
							e = e + 1;
							String s = path.substring(b + 1, e);
							parts[i++] = decode(s);
							b = e;
							continue;
						}
					}
				}
				if (e < 0) {
					break;
				}
				String s = path.substring(b + 1, e);
				parts[i++] = decode(s);
				b = e;
	
			}
			parts[i++] = decode(path.substring(b + 1));
			// A short level is trimmed to its real length, e.g. conn/cat/HR gives three parts, and
			// the constructors pad the rest with nulls. The reference is read only when the last
			// level is full.
			if (i < parts.length) {
				String[] buff = parts;
				parts = new String[i];
				System.arraycopy(buff, 0, parts, 0, i);
			} else {
				// the ref holds the child type and name
				String ref = url.getRef();
				if (ModelUtil.hasLength(ref)) {
					// A reference without '/' gives only the child type. Otherwise the text before
					// the first '/' is the child type and the rest is the child name, e.g.
					// #COLUMN/ID.
					int idx = ref.indexOf('/');
					if (idx < 0) {
						String[] buff = parts;
						parts = new String[i + 1];
						System.arraycopy(buff, 0, parts, 0, i);
						parts[i] = decode(ref);
						i++;
					} else {
						String[] buff = parts;
						parts = new String[i + 2];
						System.arraycopy(buff, 0, parts, 0, i);
						parts[i] = decode(ref.substring(0, idx));
						i++;
						parts[i] = decode(ref.substring(idx + 1));
						i++;	
					}
				}
			}
			// The value holds an equal copy of the URL so it does not keep the weak key reachable.
			URL own = url;
			try {
				own = new URL(url.getProtocol(), url.getHost(), url.getPort(),
					url.getFile() + (url.getRef() == null ? "" : "#" + url.getRef()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (parsed == null) {
				PU = new ParsedURLImpl(own, parts);
			} else {
				PU = new EnclosedURL(own, parsed, parts);
			}
		    if (PU != null) {
		        s_parsedURLs.put(url, PU);
		    }
	    }
	    
	    return PU;
	}
	
    /**
     * Appends the encoded name to the type URL. Returns null if the type URL cannot be built.
     */
    public static URL getURL(final String protocol, final String cName, final String catalog, final String schema, final String type, final String name) {
		URL ret = null;
		ret = getURL(protocol, cName, catalog, schema, type);
		if (ret != null) {
			ret = getURL(ret, name);
		}
		return ret;
	}
	
	/**
	 * A null part becomes an empty segment, so a null catalog gives conn//HR/TABLE, which parses
	 * back as "" rather than null.
	 */
	public static URL getURL(final String protocol, final String cName, final String catalog, final String schema, final String type) {
		URL ret = null;

		String path = encode(cName) + "/" + encode(catalog) + "/" + encode(schema);
		// The '+' is kept unencoded, so URLDecoder reads it back as a space and the type parses as
		// "PACKAGE BODY".
		if ("PACKAGE+BODY".equals(type)) {
		    path = path + "/" + type;
		} else {
            path = path + "/" + encode(type);
		}
		try {
			ret = new URL(protocol, null, path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Adds one encoded segment to the base path, inserting '/' only if the path lacks a trailing
	 * one.
	 */
	public static URL getURL(final URL baseURL, final String n) {
		URL ret = null;
		String protocol = baseURL.getProtocol();
		String path = baseURL.getPath();
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		path = path + encode(n);
		try {
			ret = new URL(protocol, null, path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Form-encodes with UTF-8, so a '/' inside a value becomes %2F and cannot split a segment, and
	 * a space becomes '+'.
	 */
	private static String encode(final String s) {
	    if (s == null) {
	        return "";
	    }

        String a = s;
        try {
			a = URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return a;
	}
	
	private static String decode(final String s) {
        if (s == null) {
            return "";
        }
		String a = s;
		try {
            String b = s;
			a = URLDecoder.decode(b, "utf-8");

		} catch (UnsupportedEncodingException e) {
		}
		return a;
	}

	private DBURLUtil() {
    }
	
	public static void main(String[] args) {
    }
}
