/*
 * Stand-in for the program's harvest of the SQL documentation: keyword frequencies and railroad
 * diagrams by grammar symbol. The stand-in harvests no documentation, so both are empty and the
 * completer ranks keywords alike.
 */
package oracle.dbtools.parser.plsql.doc;

import java.util.HashMap;
import java.util.Map;

public class HarvestDoc {

    /** How often a keyword (packed with its parent symbol) stands in the documentation's examples. */
    public static Map<Long, Integer> getFrequencies() {
        return new HashMap<>();
    }

    /** The railroad diagram of each documented symbol. */
    public static Map<Integer, DocURL> getRailroads() {
        return new HashMap<>();
    }
}
