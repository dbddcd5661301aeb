/*
 * Margin call notice for an account: time, level text and an integer number.
 */
package cytalor.api.interfaces;

import java.util.Date;

public interface MarginCallMessage {
	public Date getMCTime();

	public String getMCLevel();

	public String getAccountID();

	public int getMCNumber();
}
