/*
 * Holds the connection settings loaded by CytalorProperties. Defaults are 120000 for the request
 * timeout and 60000 ms for the reconnect delay. The server lists and database alias have
 * package-private setters, so only the loader fills them; the getters return the stored list
 * objects themselves.
 */
package cytalor.api.cmn.actPrp;

import cytalor.api.cmn.data.Util;

import java.util.ArrayList;

class CytalorPropertiesData implements CytalorPropertiesInterface {
	private ArrayList 	_entryServerURLs = null;
	private ArrayList 	_tradingServers = null;
	private String 		_tradingDbAlias = null;
	private int 	  	_requestTimeout = 120000;
    private int         _reconnectDelay = 60000;

	
	public synchronized int getRequestTimeout() {
		return _requestTimeout;
	}

	public synchronized ArrayList getTradingServers() {
		return _tradingServers;
	}
	public synchronized ArrayList getEntryServerURLs() {
		return _entryServerURLs;
	}
	public synchronized String getTradingDbAlias() {
		return _tradingDbAlias;
	}
	void setEntryServerURLs(ArrayList URLs){
		_entryServerURLs = URLs;
	}
	void setTradingServers(ArrayList tradingServers){
		_tradingServers = tradingServers;
	}
	void setTradingDbAlias(String dbAlias){
		_tradingDbAlias = dbAlias;
	}
	public synchronized void setRequestTimeout(int timeout){
		// A negative timeout is ignored and the previous value is kept; 0 is accepted.
		if (timeout >= 0 ){
			_requestTimeout = timeout;
		}
	}
	/**
	 * True only when there is at least one trading server URL and the database alias is not empty.
	 */
	public synchronized boolean hasTradingServerParams() {
	
		return ((_tradingServers != null) && (_tradingServers.size() > 0))
			&& (!Util.isEmptyString(_tradingDbAlias));
		
	}

    public int getReconnectDelay() {
        return _reconnectDelay;
    }

    // delays below 20000 ms are raised to 20000 ms
    public void setReconnectDelay(int milliseconds) {
        // For example, 5000 becomes 20000, while 30000 is kept as is.
        if (milliseconds >= 20000){
            _reconnectDelay = milliseconds;
            return;
        }
        _reconnectDelay = 20000;
    }
}
