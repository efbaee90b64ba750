package oracle.dbtools.raptor.query;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.common.utils.Version;

/**
 * A catalogue of named queries read from an XML resource:
 *
 * <pre>
 * &lt;queries&gt;
 *   &lt;query id="name" [minversion="12.1"]&gt;&lt;sql&gt;&lt;![CDATA[select ...]]&gt;&lt;/sql&gt;&lt;/query&gt;
 * &lt;/queries&gt;
 * </pre>
 *
 * A name may stand several times with different {@code minversion}s (the database's version, from
 * the connection's metadata): the highest one that the database reaches is taken.
 */
public class QueryXMLSupport {
    /**
     * Holds one catalogue per resource, parsed once. It is only read or written inside the
     * synchronized getQueryXMLSupport.
     */
    private static final Map<MetaResource, QueryXMLSupport> CATALOGUES = new HashMap<>();

    private final Map<String, List<Query>> queries = new HashMap<>();

    /** A query of the catalogue. */
    public static class Query {
        private final String sql;
        private final Version minVersion;

        Query(String sql, Version minVersion) {
            this.sql = sql;
            this.minVersion = minVersion;
        }

        public String getSql() {
            return sql;
        }
    }

    /**
     * If parsing throws, computeIfAbsent stores nothing, so the next call parses the resource
     * again.
     */
    public static synchronized QueryXMLSupport getQueryXMLSupport(MetaResource resource) {
        return CATALOGUES.computeIfAbsent(resource, QueryXMLSupport::new);
    }

    private QueryXMLSupport(MetaResource resource) {
        try (InputStream in = resource.openStream()) {
            // Any read or parse error, and a query with no sql child (item(0) is then null),
            // becomes an IllegalStateException that names the resource.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList list = doc.getElementsByTagName("query");
            for (int i = 0; i < list.getLength(); i++) {
                Element q = (Element) list.item(i);
                String sql = q.getElementsByTagName("sql").item(0).getTextContent().trim();
                String min = q.getAttribute("minversion");
                // An absent attribute reads as "", so a missing minversion counts as 0 and that
                // variant serves every database. A repeated id adds a variant and replaces
                // nothing.
                queries.computeIfAbsent(q.getAttribute("id"), k -> new ArrayList<>())
                        .add(new Query(sql, new Version(min.isEmpty() ? "0" : min)));
            }
        } catch (Exception e) {
            throw new IllegalStateException(resource + ": " + e.getMessage(), e);
        }
    }

    /** The query of that name for the connection's database version, or null when there is none. */
    public Query getQuery(String name, Connection conn) {
        List<Query> variants = queries.get(name);
        if (variants == null) {
            return null;
        }
        // Version 99 stands in when there is no connection or its metadata fails, so the highest
        // minversion wins.
        Version db = new Version("99");
        if (conn != null) {
            try {
                db = new Version(conn.getMetaData().getDatabaseMajorVersion() + "." + conn.getMetaData().getDatabaseMinorVersion());
            } catch (SQLException | RuntimeException e) {
                // no version known: the newest query
            }
        }
        Query best = null;
        for (Query q : variants) {
            // Takes the highest minversion not above db. For example, variants 0 and 12.1 give
            // 12.1 on 19.3 and 0 on 11.2. When minversions are equal, the first one listed is
            // kept.
            if (q.minVersion.compareTo(db) <= 0 && (best == null || q.minVersion.compareTo(best.minVersion) > 0)) {
                best = q;
            }
        }
        // Also null when every variant needs a newer version than the database has.
        return best;
    }
}
