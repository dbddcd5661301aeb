/*
 * Operations a query request exposes. Callers add named parameters and a body, then execute a
 * script with the default timeout or an explicit one. Afterwards they can read the response text
 * and the last URL. Setting a chart server URL changes the protocol, host and port that are used.
 */
package cytalor.api.cmn.connection;

import cytalor.api.exceptions.ApiConnectException;

import java.net.URL;

public interface DataRequestInterface {

    public abstract String execute(String sqlScript) throws ApiConnectException;

    public abstract String execute(String sqlScript, int timeout) throws ApiConnectException;

    public void setParameter(String propName, String propValue);

    public void setParameter(String propName, Double propValue);

    public void setParameter(String propName, Integer propValue);

    public void setParameter(String propName, Boolean propValue);

    public void setBody(String body);

    public abstract URL getLastURL();

    public String getResultXML();

    public void setChartServerURL(String chartServerURL);
}
