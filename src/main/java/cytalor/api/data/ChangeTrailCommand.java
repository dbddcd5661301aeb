/*
 * Base for trail changes that names the command change_order and requires the integer trail, set
 * by setTrail.
 */
package cytalor.api.data;

abstract class ChangeTrailCommand extends CommandParameters {

	protected ChangeTrailCommand() {
		super();
		required("trail");
	}

	public void setTrail(int trail) {
		add("trail", trail);
	}

	@Override
	protected String getName() {
		return "change_order";
	}

}
