/*
 * Is the supertype that most interfaces in this package extend. checkRequired may throw
 * ApiRestrictedException, and getParameterProvider returns a provider whose type the caller
 * chooses.
 */
package cytalor.api.dispatch.commands.interfaces;

import cytalor.api.dispatch.interfaces.IParameterProvider;
import cytalor.api.exceptions.ApiRestrictedException;

public interface ICommandParameters {
	void checkRequired() throws ApiRestrictedException;

	/**
	 * T is inferred at each call site, so a mismatched type shows up as a ClassCastException in
	 * the caller.
	 */
	@SuppressWarnings("unchecked")
	<T extends IParameterProvider> T getParameterProvider();
}
