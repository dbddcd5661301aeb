/*
 * Base for rate changes that names the command change_order and requires rate, which setRate
 * supplies before checkRequired can pass.
 */
package cytalor.api.data;

abstract class ChangeOrderRateCommand extends CommandParameters {

	protected ChangeOrderRateCommand() {
		super();
		required("rate");
	}

	public void setRate(Double rate) {
		add("rate", rate);
	}

	@Override
	protected String getName() {
		return "change_order";
	}

}
