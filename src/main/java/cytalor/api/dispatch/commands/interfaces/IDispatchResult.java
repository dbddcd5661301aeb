/*
 * Describes one dispatch result as an error flag plus a map of string keys to string values.
 */
package cytalor.api.dispatch.commands.interfaces;

import java.util.Map;

public interface IDispatchResult {
	boolean isError();
	Map<String, String> getResult();
}
