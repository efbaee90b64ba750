package oracle.dbtools.scripting;

/** A script to run: its text and the extension (js, ...) that chooses its engine. */
public class Script {
    /**
     * Null until set; a script whose extension is never set runs as "js".
     */
    private String script;
    private String extension = "js"; //$NON-NLS-1$

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
