package oracle.dbtools.scripting;

import javax.script.Bindings;
import javax.script.SimpleBindings;

/** The global variables that scripts see: a script engine's bindings. */
public class GlobalMap extends SimpleBindings {

    /**
     * The given bindings serve as the backing map, so changes show in both.
     */
    public GlobalMap(Bindings bindings) {
        super(bindings);
    }
}
