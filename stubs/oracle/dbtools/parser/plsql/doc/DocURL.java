/*
 * Stand-in for a link to the documentation of a grammar symbol (its railroad diagram). The
 * documentation is not harvested by the stand-in (see HarvestDoc).
 */
package oracle.dbtools.parser.plsql.doc;

public class DocURL {
    public String url;
}
