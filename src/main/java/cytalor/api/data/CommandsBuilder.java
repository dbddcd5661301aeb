/*
 * Turns a command list into one batch XML string: a batch root carrying the session id, with one
 * child element per command. Each command's ParameterProvider calls back into the element build
 * method, which runs the shared ParametersProccessor over every flagged field and then any extra
 * processors the command supplies, all under one lock.
 */
package cytalor.api.data;

import cytalor.api.cmn.connection.Session;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.dispatch.commands.interfaces.ICommandParameters;
import cytalor.api.dispatch.commands.interfaces.ICommandParametersList;
import cytalor.api.dispatch.interfaces.IExtraParametersProccessor;
import cytalor.api.dispatch.interfaces.IParameterProvider;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiRestrictedException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CommandsBuilder {

	final static String BATCH = "batch";

	private Lock lock = new ReentrantLock();
	private ApiDataContainer apiData;
	private ParametersProccessor proccessor;

	public CommandsBuilder(ApiDataContainer apiData) {
		super();
		this.apiData = apiData;
		// One processor instance serves every build, which is why the element build takes the
		// lock.
		proccessor = new ParametersProccessor(apiData);
	}

	public String build(ICommandParametersList commandList)
			throws ApiConvertException, ApiRestrictedException,
			ApiNotFoundException {

		List<ICommandParameters> commands = commandList.getCommands();
		Document doc = XMLUtil.newXML();
		Element elBatch = doc.createElement(BATCH);
		Session session = apiData.getSession();
		// getSession must return a session here, or getSessionId fails with a
		// NullPointerException.
		String sessionID = session.getSessionId();
		elBatch.setAttribute("session", sessionID);
		doc.appendChild(elBatch);
		/* for each command as request */
		for (ICommandParameters command : commands) {
			IParameterProvider parameterProvider = command
					.getParameterProvider();
			Element element;
			try {
				element = parameterProvider.provide(doc, this);
			} catch (ApiConvertException e) {
				throw new ApiConvertException("Command[ "+command+" ]"+e.getErrorMessage());
			} catch (ApiRestrictedException e) {
				throw new ApiRestrictedException("Command[ "+command+" ]"+e.getErrorMessage(),e.getErrorCode());
			} catch (ApiNotFoundException e) {
				throw new ApiNotFoundException("Command[ "+command+" ]"+e.getErrorMessage(),e.getErrorCode());
			}
			elBatch.appendChild(element);
		}
		
		return XMLUtil.XMLToString(elBatch);
	}

	public Element build(Document doc, String name,
			Map<String, Boolean> parameters, Map<String, Object> data,
			List<IExtraParametersProccessor> extraProccessors, Integer type)
			throws ApiConvertException, ApiRestrictedException,
			ApiNotFoundException {

		Element el = doc.createElement(name);
		/* locking processors here */
		lock.lock();
		try {
			/* first simple processing */
			for (String key : parameters.keySet()) {
				// Each key is looked up in data, so fields set through define reach the processor
				// with a null value.
				proccessor.doProccess(el, data, key, type);
			}
			/* secondary processing */
			if (extraProccessors != null) {
				for (IExtraParametersProccessor procccessor : extraProccessors) {
					procccessor.doProccess(doc, el, data, apiData);
				}
			}

		} finally {
			lock.unlock();
		}
		return el;
	}

}
