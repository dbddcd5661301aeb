/*
 * Exposes only a session string through getSession.
 */
package cytalor.api.interfaces;

public interface TestData {
	public String getSession();
}
