/*
 * A server event bound to the name "clsday_time" that stores a new close-of-day time in the shared
 * RulesRec. The current close time is passed as the fallback when the value is converted.
 */
package cytalor.api.cmn.data;

import java.util.Arrays;

public class ChangeCloseDayTimeEvent extends ServerEvent {

    private final RulesRec rules;


    public ChangeCloseDayTimeEvent(RulesRec rules) {
        this.rules = rules;
        names.addAll(Arrays.asList(new String[] {"clsday_time".toLowerCase()}));
    }

    @Override
    protected void process(String value) {
        rules.setCloseDayTime(Util.sringTimeToDateLong(value, rules.getCloseDayTime()));
    }
}
