/*
 * Holds the server URL and database alias derived from a loaded Properties set; both are fixed at
 * construction.
 */
package cytalor.api.cmn.connection;

import java.util.Properties;

public class ConnectionProperties {
    private final String serverURL;
    private final String DBAlias;

    public String getServerURL() {
        return serverURL;
    }

    public String getDBAlias() {
        return DBAlias;
    }

    public ConnectionProperties(String hostName, Properties prp) {
        this.serverURL = prp.getProperty("ServerProtocol") + "://" + hostName + ":" + prp.getProperty("ServerPort") + prp.getProperty("DASPath");
        this.DBAlias = prp.getProperty("DBAlias");
    }
}
