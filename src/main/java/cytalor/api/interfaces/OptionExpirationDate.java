/*
 * One named option expiration of a BOExpirationType, with its expiration and stop-trading dates.
 */
package cytalor.api.interfaces;

import cytalor.api.enums.BOExpirationType;

import java.util.Date;

public interface OptionExpirationDate {
	public BOExpirationType getExpType();

	public Date getExpirationDT();

	public Date getStopTradingDT();

	public String getExpirationName();
}
