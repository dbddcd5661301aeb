/*
 * Wraps one HttpURLConnection for a single query. initialize opens the connection and sets the
 * standard headers, and setRequestProperty adds more. executeQuery sends the optional body and
 * reads the whole response as UTF-8 text, decompressing deflate or gzip. Failures in executeQuery
 * are not thrown but kept for getException, and the response code and headers can still be read
 * afterwards. initialize must run before any method that touches the connection.
 */
package cytalor.api.cmn.connection;

import cytalor.api.cmn.data.Util;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.channels.ClosedByInterruptException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class Requester {

    private static final String DEFLATE = "deflate";
    private static final String GZIP = "gzip";
    private final Logger _logger = Logger.getLogger(Requester.class.getName());
    private String _body = null;
    private int _requestTimeout = 0;
    /**
     * Full URL of the request; DataRequest also reads it directly for error reports.
     */
    public URL _lastURL = null;
    private HttpURLConnection _urlConn = null;
    /**
     * Reused buffer for reading the response in 1024-character chunks.
     */
    private char[] readBuffer = new char[1024];

    private ApiConnectException _exception = null;

    public Requester(int requestTimeout) {
        this._requestTimeout = requestTimeout;
    }

    public void initialize(String protocolHostAndPort, String request, String userAgent, Proxy proxy) throws IOException {
        _lastURL = new URL(protocolHostAndPort + request);
        _logger.log(Level.FINEST, "OUT: " + _lastURL.toString());
        _urlConn = (HttpURLConnection) _lastURL.openConnection(proxy);

        setRequestProperty("User-Agent", userAgent);
        // Advertises deflate and gzip, the two encodings executeQuery can unpack.
        setRequestProperty("Accept-Encoding", DEFLATE + ", " + GZIP);
        setRequestProperty("Content-Type", "text/xml");
    }

    /**
     * Null or empty header names are skipped.
     */
    void setRequestProperty(String propName, String propValue) {
        if (!Util.isEmptyString(propName)) {
            _urlConn.setRequestProperty(propName, propValue);
        }
    }

    /**
     * Returns a header from the response, not from the request; DataRequest uses it to read
     * WWW-Authenticate after a 401.
     */
    String getRequestProperty(String propName) {
        return _urlConn.getHeaderField(propName);
    }

    /**
     * Returns 0 instead of failing when no status can be obtained.
     */
    int getResponseCode() {
        int responseCode = 0;
        try {
            responseCode = _urlConn.getResponseCode();
        } catch (IOException ex) {
            // ignore
        }
        return responseCode;
    }

    void setBody(String body) {
        this._body = body;
    }

    /**
     * Only a non-empty body is sent. Enabling output makes HttpURLConnection switch a default GET
     * to POST. The body is written in the platform default charset.
     */
    private void writeRequestBody() throws IOException {
        if (!Util.isEmptyString(_body)) {
            OutputStreamWriter writer = null;
            try {
                _urlConn.setDoOutput(true);
                writer = new OutputStreamWriter(_urlConn.getOutputStream());
                writer.write(_body);
                writer.flush();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ex) {
                        //ignore
                    }
                };
            }
        }
    }

    /**
     * Clears the previous error first, so getException reflects only this call. Returns the full
     * response text, or null with an exception stored. A 404, which HttpURLConnection reports as
     * FileNotFoundException, becomes BAD_URL, and an interruption becomes CONNECTION_INTERRUPTED.
     * Any other I/O error, including a 401 status, becomes CONNECTION_FAILED.
     */
    String executeQuery() {
        String result = null;
        setException(null);
        //ReadURL by 1k. For slightly better performance
        BufferedReader inReader = null;
        try {
            writeRequestBody();

            //Create reader for stream and unzip it if necessary
            InputStream inputStream = new BufferedInputStream(_urlConn.getInputStream());
            String encoding = _urlConn.getContentEncoding();
            // A missing or unrecognised Content-Encoding leaves the stream unchanged.
            if (encoding != null) {
                if (encoding.equalsIgnoreCase(DEFLATE)) {
                    inputStream = new InflaterInputStream(inputStream);
                } else if (encoding.equalsIgnoreCase(GZIP)) {
                    inputStream = new GZIPInputStream(inputStream);
                }
            }

            inReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer strBuffer = new StringBuffer();
            for (;;) {
                int readedNow = inReader.read(readBuffer);
                if (readedNow == -1) {
                    break;
                }

                strBuffer.append(readBuffer, 0, readedNow);
            }

            result = strBuffer.toString();
        } catch (FileNotFoundException ex) {
            setException(new ApiConnectException("Couldn't load from URL: " + ex.getMessage(),
                    ApiException.BAD_URL));
        } catch (ClosedByInterruptException ex) {
            setException(new ApiConnectException(ex.getMessage(), "", ApiException.CONNECTION_INTERRUPTED,
                _urlConn.getURL()));
        } catch (IOException ex) {
            setException(new ApiConnectException(ex.getMessage(), "",
                    ApiException.CONNECTION_FAILED,
                    _urlConn.getURL()));
        } finally {
            if (inReader != null) {
                try {
                    inReader.close();
                } catch (IOException ex) {
                    //Ignore
                }
            }
        }
        return result;
    }

    public ApiConnectException getException() {
        return _exception;
    }

    private void setException(ApiConnectException exception) {
        this._exception = exception;
    }
}
