/*
 * Read access to the loaded connection settings, plus setters that let callers override the
 * request timeout and reconnect delay.
 */
package cytalor.api.cmn.actPrp;

import java.util.ArrayList;

public interface CytalorPropertiesInterface {
	 int getRequestTimeout();
	 ArrayList getTradingServers();
	 ArrayList getEntryServerURLs();
	 String getTradingDbAlias();
	 void setRequestTimeout(int timeout);
	 boolean hasTradingServerParams();

    int getReconnectDelay();
    void setReconnectDelay(int milliseconds);
}
