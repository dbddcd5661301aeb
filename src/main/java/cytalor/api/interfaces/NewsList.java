/*
 * Collection of News items; getNews needs both the UIN and the source URL to find one.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface NewsList {
	public News getFirst();

	public News getLast();

	public News getNews(String uin, String sourceUrl);

	public Enumeration getEnumeration();

	public int getCount();
}
