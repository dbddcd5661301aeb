/*
 * Declares the contract for starting a messenger, which may fail to connect, and stopping it.
 */
package cytalor.api.cmn.messenger;

import cytalor.api.exceptions.ApiConnectException;

public interface MessengerInterface {
    void startMessenger() throws ApiConnectException ;
    void stopMessenger();
}
