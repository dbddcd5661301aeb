/*
 * Collects one command's named fields and hands them to a CommandsBuilder to become an XML
 * element. Constructors call required and setters call add, so a name maps to false until a value
 * arrives and to true after; checkRequired rejects the command while any false remains.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.ICommandParameters;
import cytalor.api.dispatch.interfaces.IExtraParametersProccessor;
import cytalor.api.dispatch.interfaces.IParameterProvider;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiRestrictedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

abstract class CommandParameters implements ICommandParameters {

	private Integer type;
	/**
	 * False means required but not yet set, true means set, possibly to null through define; only
	 * these names are visited by the builder and by toString.
	 */
	private Map<String, Boolean> parameters = new HashMap<String, Boolean>();
	protected Map<String, Object> data = new HashMap<String, Object>();

	protected void setCommandType(int type) {
		this.type = type;
	}

	protected Integer getCommandType() {
		return type;
	}

	protected List<IExtraParametersProccessor> getProccessors() {
		return null;
	}

	/**
	 * Calling required for the same name after this would reset its flag to false, so requirements
	 * must be declared before setters run.
	 */
	protected void add(String name, Object value) {
		addParameter(name, true);
		addData(name, value);
	}

	protected void define(String name) {
		add(name, null);
	}

	private void addParameter(String name, Boolean value) {
		parameters.put(name, value);
	}

	/**
	 * Stores a value without a flag, so the builder's per-field loop never reaches it.
	 */
	protected void addData(String name, Object value) {
		data.put(name, value);
	}

	private void removeData(String name) {
		if (data.containsKey(name))
			data.remove(name);
	}

	private void removeParameter(String name) {
		if (parameters.containsKey(name))
			parameters.remove(name);
	}

	protected void remove(String name) {
		removeData(name);
		removeParameter(name);
	}

	protected void required(String name) {
		required(name, false);
	}

	private void required(String name, Boolean flag) {
		parameters.put(name, flag);
	}

	/**
	 * Reports the first false flag met; with several missing, HashMap order decides which is
	 * named.
	 */
	public void checkRequired() throws ApiRestrictedException {
		for (String name : parameters.keySet()) {
			if (!parameters.get(name))
				throw new ApiRestrictedException("Field "
						+ name + " should be defined",
						ApiException.CAN_NOT_BE_CALLED_NOT_ENOUGH_DATA);
		}
	}

	protected abstract String getName();

	class ParameterProvider implements IParameterProvider {

		public Element provide(Document doc, CommandsBuilder builder)
				throws ApiConvertException, ApiRestrictedException,
				ApiNotFoundException {
			return builder.build(doc, getName(), parameters, data,
					getProccessors(), getCommandType());

		}
	}

	public <T extends IParameterProvider> T getParameterProvider() {
		return (T)new ParameterProvider();
	}
	
	/**
	 * Prints each flagged field with its data value, for example delete_order[order=42;];
	 * data-only entries are left out.
	 */
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(getName()).append("[");
		for(String key:parameters.keySet()){
			builder.append(key).append("=").append(data.get(key)).append(";");
		}
		builder.append("]");
		return builder.toString();
	}
}
