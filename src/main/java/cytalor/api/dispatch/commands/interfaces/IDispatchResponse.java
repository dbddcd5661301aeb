/*
 * Exposes a dispatch response as a list of IDispatchResult entries.
 */
package cytalor.api.dispatch.commands.interfaces;

import java.util.List;

public interface IDispatchResponse {
	public List<IDispatchResult> getResults();
}
