/*
 * Base for rule handlers: callEvent runs process with the value only when names contains the
 * exact, case-sensitive name, and reports whether it matched.
 */
package cytalor.api.cmn.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ServerEvent {
    protected List<String> names = new ArrayList<String>();
    public boolean callEvent(String name, String value){
        boolean result = names.contains(name);
        if(result)
            process(value);
        return  result;
    }

    protected abstract void process(String value);
}
