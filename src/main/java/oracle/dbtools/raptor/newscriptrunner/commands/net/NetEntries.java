package oracle.dbtools.raptor.newscriptrunner.commands.net;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;

/** The net service names of the tnsnames.ora files that TNSHelper finds, for completing a connect command. */
public class NetEntries {

    /** The names starting with the prefix, ignoring case. */
    public static List<String> getMatching(String prefix) {
        List<String> ret = new ArrayList<>();
        for (TCPTNSEntry entry : TNSHelper.getTNSEntries()) {
            // An empty prefix matches every name and a null prefix throws; matches keep
            // TNSHelper's order, duplicates included.
            if (entry.getName().toUpperCase().startsWith(prefix.toUpperCase())) {
                ret.add(entry.getName());
            }
        }
        return ret;
    }
}
