/*
 * Holds an error flag fixed at construction and a string map filled through addResult; getResult
 * returns the live map, so later additions show through it.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IDispatchResult;

import java.util.HashMap;
import java.util.Map;

class DispatchResult implements IDispatchResult {

	private Map<String, String> results = new HashMap<String, String>();
	private boolean isError;

	public DispatchResult(boolean isError) {
		this.isError = isError;
	}

	public boolean isError() {
		return isError;
	}

	public Map<String, String> getResult() {
		return results;
	}

	public void addResult(String key, String value) {
		results.put(key, value);
	}

}
