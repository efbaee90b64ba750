package oracle.dbtools.app;

/**
 * Holder of the Arbori programs of the app package: they are read as resources beside this class
 * (see SqlRecognizer).
 */
public class Obfuscator {
}
