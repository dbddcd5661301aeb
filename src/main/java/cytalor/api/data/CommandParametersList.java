/*
 * Holds the commands of one batch up to the size limit, checking each command's required fields
 * before accepting it.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.ICommandParameters;
import cytalor.api.dispatch.commands.interfaces.ICommandParametersList;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiRestrictedException;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class CommandParametersList implements ICommandParametersList {

	/**
	 * Package-visible and mutable; at 10, the tenth command is accepted and the eleventh rejected.
	 */
	static int size = 10;
	private List<ICommandParameters> parameters = new LinkedList<ICommandParameters>();
	Lock lock = new ReentrantLock();

	public void addCommand(ICommandParameters parameter)
			throws ApiRestrictedException {
		// The size check and the add share one lock, so two threads cannot both pass the check at
		// 9 and push the list past the limit.
		lock.lock();
		try {
			if (parameters.size() >= size)
				throw new ApiRestrictedException(
						"Amount of commands should not be more than " + size,
						ApiException.WRONG_PARAMETER);
			// A command with missing fields throws here and is not added.
			parameter.checkRequired();
			parameters.add(parameter);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the live list without taking the lock.
	 */
	public List<ICommandParameters> getCommands() {
		return parameters;
	}

	public boolean isEmpty() {
		return parameters.isEmpty();
	}
	
	public String toString(){
		StringBuilder builder = new StringBuilder();
		for(ICommandParameters param:parameters)
			builder.append(param.toString()).append(";");
		return builder.toString();
	}
}
