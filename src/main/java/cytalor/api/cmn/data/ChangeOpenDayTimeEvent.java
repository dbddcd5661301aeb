/*
 * A server event bound to the name "opnday_time" that stores a new open-of-day time in the shared
 * RulesRec. The current open time is passed as the fallback when the value is converted.
 */
package cytalor.api.cmn.data;

import java.util.Arrays;

public class ChangeOpenDayTimeEvent extends ServerEvent {

    private final RulesRec rules;

    public ChangeOpenDayTimeEvent(RulesRec rules) {
        super();
        this.rules = rules;
        names.addAll(Arrays.asList(new String[] {"opnday_time".toLowerCase()}));
    }

    @Override
    protected void process(String value) {
        rules.setOpenDayTime(Util.sringTimeToDateLong(value, rules.getOpenDayTime()));
    }
}
