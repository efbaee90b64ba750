/*
 * Lazily creates one JavaScript engine and one set of global bindings and caches both in public
 * fields. getGlobals calls getEngine first, then installs its bindings as the engine scope.
 */
package oracle.dbtools.scripting;

import java.util.function.Predicate;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class Scripting {
    public ScriptEngine engine=null;
    public ScriptEngine getEngine(){
        if (engine==null){
            // be compatible with nashornjs
            try {
                // Takes the text before the first dot as the major version: "11.0.2" gives 11,
                // "17" gives 17, and "1.8.0" gives 1, so the flag is not set. Parse errors are
                // swallowed.
                String version = System.getProperty( "java.version" );
                int dotPos = version.indexOf( '.' );
                String majorVersion = dotPos < 0 ? version : version.substring( 0, dotPos );
                if (11<=Integer.parseInt(majorVersion)) System.setProperty("nashorn.args","--no-deprecation-warning");
            } catch (Throwable t) { }
            System.setProperty("polyglot.js.nashorn-compat", "true");
            
            // The context class loader is switched to this class's loader during engine lookup and
            // then restored.
            ClassLoader myClassLoader = getClass().getClassLoader();
            ClassLoader myContextClassLoader = Thread.currentThread().getContextClassLoader();
            
            // the following ensure that javascript can access items in oracle.dbtools.scripting
            Thread.currentThread().setContextClassLoader(myClassLoader);
            
            ScriptEngineManager mgr = new ScriptEngineManager();
            engine = mgr.getEngineByExtension("js");
            Thread.currentThread().setContextClassLoader(myContextClassLoader);
        }
        return engine;
    }
    public GlobalMap globals=null;
    public GlobalMap getGlobals(){
        if (globals==null){
            ScriptEngine tmp=getEngine();
            // With no JavaScript engine available this returns null and leaves globals null, so a
            // later call tries again.
            if (tmp==null){
                return null;
            }
                globals=new GlobalMap(tmp.createBindings());
                // The options are put into the bindings before they become the engine scope.
                globals.put("polyglot.js.allowHostAccess", true);
                globals.put("polyglot.js.allowNativeAccess", true);
                globals.put("polyglot.js.allowCreateThread", true);
                globals.put("polyglot.js.allowIO", true);
                globals.put("polyglot.js.allowHostClassLoading", true);
                // The predicate accepts every class name.
                globals.put("polyglot.js.allowHostClassLookup", (Predicate<String>) s -> true);
                globals.put("polyglot.js.allowAllAccess", true);
                tmp.setBindings(globals,ScriptContext.ENGINE_SCOPE);
        }
        return globals;
    }
}
