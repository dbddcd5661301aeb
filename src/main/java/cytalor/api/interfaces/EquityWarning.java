/*
 * Equity and used-margin figures reported for one account, identified by a string.
 */
package cytalor.api.interfaces;

public interface EquityWarning {
	public double getEquity();

	public double getUsedMargin();

	public String getAccount();
}
