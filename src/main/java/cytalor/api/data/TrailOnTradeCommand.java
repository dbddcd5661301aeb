/*
 * Conditional-on-trade command of type 7 requiring a "trail" entry, supplied through setTrail.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.ITrailOnTradeCommand;

class TrailOnTradeCommand extends ConditionalOnTradeCommand implements
		ITrailOnTradeCommand {
	public TrailOnTradeCommand() {
		setCommandType(7);
		required("trail");
	}

	public void setTrail(Double trail) {
		add("trail", trail);
	}
}
