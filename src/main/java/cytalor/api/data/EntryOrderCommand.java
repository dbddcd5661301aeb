/*
 * Base for single entry orders that adds rate to the required fields after the
 * AbstractOrderCommand constructor runs.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IEntryOrderCommand;

abstract class EntryOrderCommand extends AbstractOrderCommand implements
		IEntryOrderCommand {

	protected EntryOrderCommand() {
		required("rate");
	}
	 
}
