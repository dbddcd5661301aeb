/*
 * Headline item keyed by UIN, with a time, provider name and provider URL.
 */
package cytalor.api.interfaces;

import java.util.Date;

public interface News {
	public String getUIN();

	public Date getTime();

	public String getProviderName();

	public String getHeadLine();

	public String getProviderURL();
}
