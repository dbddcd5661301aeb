/*
 * Collection of OptionExpirationDate entries found either by expiration name or by
 * BOExpirationType, matching the two keys each entry exposes.
 */
package cytalor.api.interfaces;

import cytalor.api.enums.BOExpirationType;

import java.util.Enumeration;

public interface OptionExpirationDateList {
	public OptionExpirationDate getExpirationDate(String expirationName);

	public OptionExpirationDate getExpirationDate(BOExpirationType expType);

	public Enumeration getEnumeration();

	public int getCount();
}
