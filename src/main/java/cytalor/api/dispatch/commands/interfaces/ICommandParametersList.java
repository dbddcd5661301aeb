/*
 * Holds a list of ICommandParameters. addCommand may refuse one by throwing
 * ApiRestrictedException, and getCommands and isEmpty expose the collected commands.
 */
package cytalor.api.dispatch.commands.interfaces;

import cytalor.api.exceptions.ApiRestrictedException;

import java.util.List;

public interface ICommandParametersList {
	void addCommand(ICommandParameters command) throws ApiRestrictedException;

	List<ICommandParameters> getCommands();

	boolean isEmpty();
}
