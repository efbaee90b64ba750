/*
 * Static front over java.util.logging: each call looks up the logger named after the given class
 * and logs at the matching level. A throwable is logged together with its message.
 */
package oracle.dbtools.util;

import java.util.logging.Level;

/** Logging of the tools' classes, each message under the logger named after its class. */
public class Logger {

    public static void warn(Class<?> c, Object message) {
        log(c, Level.WARNING, message);
    }

    public static void severe(Class<?> c, Object message) {
        log(c, Level.SEVERE, message);
    }

    public static void severe(Class<?> c, String message, Throwable t) {
        java.util.logging.Logger.getLogger(c.getName()).log(Level.SEVERE, message, t);
    }

    public static void fine(Class<?> c, Object message) {
        log(c, Level.FINE, message);
    }

    private static void log(Class<?> c, Level level, Object message) {
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(c.getName());
        // A Throwable keeps its stack trace because it is passed as the thrown value, and its
        // getMessage text, which may be null, becomes the log text.
        if (message instanceof Throwable) {
            logger.log(level, ((Throwable) message).getMessage(), (Throwable) message);
        } else {
            logger.log(level, String.valueOf(message));
        }
    }
}
