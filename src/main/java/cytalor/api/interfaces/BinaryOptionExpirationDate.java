/*
 * Describes one expiration point of a binary option, as returned by
 * Pair.getBinaryOptionExpirationDate.
 */
package cytalor.api.interfaces;

import java.util.Date;

public interface BinaryOptionExpirationDate {
	public Date getExpirationDate();

	public Date getStopBetDate();

	public Date getExpirationLastDate();

	public long getLength();

	public boolean isActive();
}
