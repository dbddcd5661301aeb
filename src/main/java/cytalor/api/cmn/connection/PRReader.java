/*
 * Fetches and caches connection properties for one entry. readConnectionProperties returns the
 * cached result for up to ten minutes. After that, or when nothing is cached, it tries each
 * configured entry server URL in order and then the container's own entry server, stopping at the
 * first that answers. readaParams loads a properties document over HTTP and turns a reported
 * exception into an error. It builds ConnectionProperties from the host of codebase.
 * ConnectionPropertiesReader calls this class while holding the instance's lock, which guards the
 * cache fields.
 */
package cytalor.api.cmn.connection;

import cytalor.api.cmn.actPrp.CytalorProperties;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

class PRReader implements ConnectionPropertiesReaderInterface {

    /**
     * Frequency of connection properties update in milliseconds.
     */
    private static final long _updateParamsFrequency = 10 * 60 * 1000;

    static String getParamsUrl(String entryServer, String entryName) {
        return entryServer + "?entry=" + entryName;
    }

    /**
     * Also stores its result in _result, which is how readConnectionProperties fills the cache. A
     * document that contains an exception key fails with that message as CONNECTION_FAILED. Only
     * the host of codebase is used, combined with the document's protocol, port and path keys.
     */
    private ConnectionProperties readaParams(String entryServer, String entryName, Proxy proxy) throws ApiConnectException {
        URL paramsUrl;
        try {
            paramsUrl = new URL(getParamsUrl(entryServer, entryName));
        } catch (MalformedURLException ex) {
            throw new ApiConnectException(ex.getMessage(), "", ApiException.BAD_URL,
                null);
        }

        HttpURLConnection urlConnection = null;
        try {
            // The connect and read timeouts are both set here, 10000 ms.
            urlConnection = (HttpURLConnection) paramsUrl.openConnection(proxy);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            Properties connectionPrp = new Properties();

            InputStream in = urlConnection.getInputStream();
            try {
                connectionPrp.load(in);
            } finally {
                in.close();
            }

            String errorMessage = connectionPrp.getProperty("exception");
            if (errorMessage != null) {
                throw new ApiConnectException(errorMessage, "", ApiException.CONNECTION_FAILED, paramsUrl);
            }

            URL url = new URL(connectionPrp.getProperty("codebase"));
            _result = new ConnectionProperties(url.getHost(), connectionPrp);

            return _result;
        } catch (ClosedByInterruptException ex) {
            throw new ApiConnectException(ex.getMessage(), "", ApiException.CONNECTION_INTERRUPTED,
                paramsUrl);

        } catch (IOException ex) {
            throw new ApiConnectException(ex.getMessage(), "", ApiException.CONNECTION_FAILED,
                paramsUrl);
        } finally {
            // Disconnects on every path, whether the fetch succeeded or failed.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
    private Date _lastUpdate = null;
    private ConnectionProperties _result = null;

    public ConnectionProperties readConnectionProperties(ApiDataContainer apiData) throws ApiConnectException {
        Date now = new Date();

        // Refetches when nothing is cached or when at least ten minutes have passed. The timestamp
        // moves even if every fetch then fails. If an older result was cached, it is therefore
        // served for another ten minutes; if none was, _result stays null and the next call tries
        // again.
        if ((_result == null) || (_lastUpdate == null) || !now.before(new Date(_lastUpdate.getTime() + _updateParamsFrequency))) {
            _lastUpdate = now;

            ArrayList entryServerURLs = CytalorProperties.getProperties().getEntryServerURLs();
            int i = 0;
            // Errors from the configured servers are swallowed, so only the final attempt against
            // apiData's entry server can throw. A null or empty list leaves just that final
            // attempt.
            while (entryServerURLs != null && i < entryServerURLs.size()) {
                try {
                    return readaParams((String) entryServerURLs.get(i), apiData.getEntryName(), apiData.getProxy());
                } catch (ApiConnectException e) {
                    i++;
                }
            }
            return readaParams(apiData.getEntryServer(), apiData.getEntryName(), apiData.getProxy());
        }

        return _result;
    }

    /**
     * Ignores its argument and drops only the cached result, so the next read refetches regardless
     * of time.
     */
    public void clearConnectionProperties(ApiDataContainer apiData) {
        _result = null;
    }
}
