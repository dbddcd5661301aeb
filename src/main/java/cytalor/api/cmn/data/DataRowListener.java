package cytalor.api.cmn.data;

import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;

/**
 * Listener interface for monitoring changes in DataRow records.
 */
public interface DataRowListener {
    /**
     * Fired if record should be added to the list
     */
    void onInsertMessage(MessageInterface msg) throws ApiServerException, ApiParseException,
            ApiConnectException;

    /**
     * Fired if record should be updated in the list
     */
    void onUpdateMessage(MessageInterface msg) throws ApiServerException, ApiParseException,
            ApiConnectException;

    /**
     * Fired if record should be updated partially in the list
     * (only fields listed should be altered)
     */
    void onFieldChangeMessage(MessageInterface msg) throws ApiServerException, ApiParseException,
            ApiConnectException;

    /**
     * Fired if record should be removed from list
     */
    void onDeleteMessage(MessageInterface msg) throws ApiServerException, ApiParseException,
            ApiConnectException;
}
