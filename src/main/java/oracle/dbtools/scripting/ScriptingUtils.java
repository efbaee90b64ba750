package oracle.dbtools.scripting;

import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** Runs scripts with the script engine of their extension (javax.script). */
public final class ScriptingUtils {

    private ScriptingUtils() {
    }

    /**
     * Runs the script with the variables given, in an engine found by the script's extension.
     *
     * @throws ScriptException when the script fails, or no engine takes its extension
     */
    public static Object runScript(ScriptRunnerContext ctx, Script script, Map<String, Object> variables)
            throws ScriptException {
        // A new manager is built on every call with this class's loader, so only engines visible
        // to that loader are found.
        ScriptEngine engine = new ScriptEngineManager(ScriptingUtils.class.getClassLoader())
                .getEngineByExtension(script.getExtension());
        if (engine == null) {
            throw new ScriptException(java.text.MessageFormat.format(ScriptingMessages.getString("ScriptCommand.1"), //$NON-NLS-1$
                    script.getExtension()));
        }
        Bindings bindings = engine.getBindings(ScriptContext.ENGINE_SCOPE);
        // Variables go into engine scope, so the script sees each map key as a global name. An
        // empty map adds nothing.
        bindings.putAll(variables);
        // Returns the script's result value, which may be null.
        return engine.eval(script.getScript());
    }

    /** @return the script engines there are, one a line: name, version and extensions */
    public static String showEngines() {
        StringBuilder ret = new StringBuilder();
        // One line per factory, in the manager's order. The result is "" when no engine is
        // installed.
        for (ScriptEngineFactory f : new ScriptEngineManager(ScriptingUtils.class.getClassLoader()).getEngineFactories()) {
            ret.append(f.getEngineName()).append(' ').append(f.getEngineVersion()).append(' ')
                    .append(f.getExtensions()).append('\n');
        }
        return ret.toString();
    }
}
