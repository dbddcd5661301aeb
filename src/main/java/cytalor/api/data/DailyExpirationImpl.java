/*
 * Extends AbstractExpiration with an onFieldChangeMessage whose body is empty, so a call does no
 * work here.
 */
package cytalor.api.data;

import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;

public class DailyExpirationImpl extends AbstractExpiration {

	public void onFieldChangeMessage(MessageInterface msg)
			throws ApiServerException, ApiParseException, ApiConnectException {
	}

}
