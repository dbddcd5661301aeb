/*
 * One expiration choice of a BOExpirationType, giving its next date, two boolean status checks and
 * the text that getStringForServer produces for the server.
 */
package cytalor.api.interfaces;

import cytalor.api.enums.BOExpirationType;

import java.util.Date;

public interface Expiration {
	public BOExpirationType getType();

	public Date getNextExpirationDate();

	public boolean isActive();

	public String getStringForServer();

	public boolean isBetOpenNow();

}
