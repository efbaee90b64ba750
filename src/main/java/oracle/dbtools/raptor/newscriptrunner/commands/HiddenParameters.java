package oracle.dbtools.raptor.newscriptrunner.commands;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the tools that no command lists, by name (e.g. "coloredComplete": "true" colours
 * the completer's keyword suggestions for a terminal).
 */
public class HiddenParameters {
    /**
     * One map shared by every caller in the process; entries stay for as long as the class is
     * loaded.
     */
    public static final Map<String, String> parameters = new HashMap<>();
}
