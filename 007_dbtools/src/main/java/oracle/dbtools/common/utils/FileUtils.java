package oracle.dbtools.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** Files of a script run: its working folder, file names given as file: URLs. */
public class FileUtils {
    /** The context property naming the script's working folder. */
    public static final String CWD = "script.runner.cwd"; //$NON-NLS-1$

    private FileUtils() {
    }

    /** The script's working folder, else the program's. */
    public static String getCWD(ScriptRunnerContext ctx) {
        Object cwd = ctx == null ? null : ctx.getProperty(CWD);
        return cwd != null ? cwd.toString() : System.getProperty("user.dir"); //$NON-NLS-1$
    }

    /** The path of a file: URL (decoded), or the name as it is. */
    public static String decodeIfFile(String name) {
        if (name != null && name.startsWith("file:")) { //$NON-NLS-1$
            try {
                return URLDecoder.decode(name.substring(5).replaceFirst("^//", ""), StandardCharsets.UTF_8.name()); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                return name;
            }
        }
        return name;
    }
}
