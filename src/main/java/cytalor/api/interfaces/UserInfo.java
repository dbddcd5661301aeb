/*
 * User identity with two IDs, getUserID and getID, plus onlyCharts and hasNews flags.
 */
package cytalor.api.interfaces;

public interface UserInfo {

	public String getUserID();

	public String getID();

	public boolean onlyCharts();

	public boolean hasNews();
}
