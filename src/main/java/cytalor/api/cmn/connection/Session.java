/*
 * Holds the per-connection values DataRequest uses to build requests: server URL, database alias,
 * session id and user agent.
 */
package cytalor.api.cmn.connection;

import cytalor.api.cmn.data.Util;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiRestrictedException;

import java.net.MalformedURLException;
import java.net.URL;

public class Session {

    private URL _serverURL = null;
    private String _dbAlias = null;
    private String _sessionId = "";
    private String _userAgent = "";

    public URL getServerURL() {
        return _serverURL;
    }

    public void setServerURL(URL serverURL) {
        _serverURL = serverURL;
    }

    /**
     * A malformed string is rethrown as ApiRestrictedException with WRONG_URL_SPECIFIED, and the
     * previous URL stays in place.
     */
    public void setServerURL(String serverURL) throws ApiRestrictedException {
        try {
            _serverURL = new URL(serverURL);
        } catch (MalformedURLException ex) {
            throw new ApiRestrictedException(ex.getMessage(),
                    ApiException.WRONG_URL_SPECIFIED);
        }
    }

    public String getDbAlias() {
        return _dbAlias;
    }

    public void setDbAlias(String dbAlias) {
        _dbAlias = dbAlias;
    }

    public String getSessionId() {
        return _sessionId;
    }

    public void setSessionId(String sessionId) {
        _sessionId = sessionId;
    }

    public String getUserAgent() {
        return _userAgent;
    }

    /**
     * Appends the API id after a colon when it is non-empty, so Agent and 42 give Agent:42;
     * otherwise the agent is used alone.
     */
    public void setUserAgent(String userAgent, String ApiID) {
        _userAgent = userAgent;
        if (!Util.isEmptyString(ApiID)) {
            _userAgent += ":" + ApiID;
        }
    }

    /**
     * Resets all values except the user agent; the session id returns to an empty string rather
     * than null, matching its initial value.
     */
    public void clearData() {
        _serverURL = null;
        _dbAlias = null;
        _sessionId = "";
    }
}
