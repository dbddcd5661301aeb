/*
 * Extends order commands with predefined stop and limit rates and a trailing stop.
 */
package cytalor.api.dispatch.interfaces;

public interface IOrderWithEntryCommand extends IOrderCommand {
    void setPredefinedStopRate(Double rate);

    void setPredefinedLimitRate(Double rate);

    void setStopTrail(Double stopTrail);
}
