/*
 * Builds and sends one query request to the data server described by the session in an
 * ApiDataContainer. Callers add parameters and an optional body, then call execute. execute builds
 * the request path with makeRequest, opens a Requester through newRequester and reads the response
 * text. If the server answers 401, the request is sent a second time with a Digest Authorization
 * header from Authenticator. The last response text and the Requester stay on the instance for
 * getResultXML and getLastURL.
 */
package cytalor.api.cmn.connection;

import cytalor.api.cmn.actPrp.CytalorProperties;
import cytalor.api.cmn.data.Util;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class DataRequest implements DataRequestInterface {

    private Requester _requester;
    private final Logger _logger = Logger.getLogger(DataRequest.class.getName());
    /**
     * Name/value Pairs kept in insertion order; duplicate names are all sent.
     */
    private final ArrayList _requestProps = new ArrayList();
    private String _chartServerURL = null;
    private String _body = null;
    /**
     * When false, makeRequest leaves out the session$ parameter even if the session has an id.
     */
    private boolean withSession = true;
    private String _resultXML = "";

    public String getResultXML() {
        return _resultXML;
    }

    final ApiDataContainer _apiData;

    public DataRequest(ApiDataContainer apiData) {
        this._apiData = apiData;
    }

    public DataRequest(ApiDataContainer apiData, boolean withSession) {
        this(apiData);
        this.withSession = withSession;
    }

    /**
     * Null until the first execute; after that, the URL of the most recently built request.
     */
    public URL getLastURL() {
        return _requester != null ? _requester._lastURL : null;
    }

    private void clearParameters() {
        _requestProps.clear();
    }

    /**
     * A null name or value is ignored rather than sent.
     */
    public void setParameter(String propName, String propValue) {
        if ((propName == null) || (propValue == null)) {
            return;
        } else {
            _requestProps.add(new Pair(propName, propValue));
        }
    }

    public void setParameter(String propName, Double propValue) {
        if ((propName == null) || (propValue == null)) {
            return;
        } else {
            _requestProps.add(new Pair(propName, propValue.toString()));
        }
    }
    
    public void setParameter(String propName, Integer propValue){
        if ((propName == null) || (propValue == null)){
            return;
        }else {
            _requestProps.add(new Pair(propName, propValue.toString()));
        }
    }
    
    public void setParameter(String propName, Boolean propValue){
        if ((propName == null) || (propValue == null)){
            return;
        }else {
            _requestProps.add(new Pair(propName, Util.booleanToString(propValue)));
        }
    }
    
    /**
     * This overload is not declared in DataRequestInterface, so callers need the DataRequest type
     * to use it; only a null name is ignored.
     */
    public void setParameter(String propName, boolean propValue){
        if (propName == null){
            return;
        }else {
            _requestProps.add(new Pair(propName, Util.booleanToString(propValue)));
        }
    }

    public void setBody(String body) {
        this._body = body;
    }

    /**
     * Produces only the path and query, without protocol or host: the server path, the script,
     * SCHEMA$ and the optional session$, then the URL-encoded parameters. Example: path /das/,
     * script q.sql, alias DB, session S1 and parameter "a b"=1 give
     * /das/q.sql?SCHEMA$=DB&session$=S1&a+b=1. The script and the alias are appended unencoded.
     */
    private String makeRequest(String SqlScript) {
        Session session = _apiData.getSession();
        StringBuffer request = new StringBuffer(session.getServerURL().getPath());
        request.append(SqlScript).append("?SCHEMA$=").append(session.getDbAlias());

        if (withSession && !Util.isEmptyString(session.getSessionId())) {
            request.append("&session$=").append(session.getSessionId());
        }

        Iterator iterator = _requestProps.iterator();
        while (iterator.hasNext()) {
            Pair pair = (Pair) iterator.next();

            String propName = (String) pair.getFirst();
            String propValue = (String) pair.getSecond();
            try {
                request.append("&").
                        append(URLEncoder.encode(propName, "UTF-8")).
                        append("=").
                        append(URLEncoder.encode(propValue, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                _logger.info(ex.getMessage());
            }
        }

        return request.toString();
    }

    String getProtocolHostAndPort() {
        String chartServerURL;
        if (!Util.isEmptyString(getChartServerURL())) {
            chartServerURL = getChartServerURL();
        } else {
            URL serverURL = _apiData.getSession().getServerURL();
            chartServerURL = serverURL.getProtocol() + "://" + serverURL.getAuthority();
        }
        return chartServerURL;
    }

    /**
     * Replaces any previous Requester, so getLastURL and the stored error then refer to this
     * attempt. The Authorization header is added only after initialize, because the connection it
     * is set on is opened there. The digest is computed for method GET and for the session path
     * plus the script.
     */
    private void newRequester(String sqlScript, String authQuery, int requestTimeout) throws ApiConnectException {
        Session session = _apiData.getSession();
        _requester = new Requester(requestTimeout);
        _requester.setBody(_body);

        try {
            _requester.initialize(getProtocolHostAndPort(), makeRequest(sqlScript), session.getUserAgent(), _apiData.getProxy());
        } catch (ClosedByInterruptException ex) {
            throw new ApiConnectException(ex.getMessage(), "", ApiException.CONNECTION_INTERRUPTED,
                _requester._lastURL);
        } catch (IOException ex) {
            throw new ApiConnectException("Unable connect to server. Code: " + ex.hashCode(), ex.getMessage(),
                ApiException.CONNECTION_FAILED,
                _requester._lastURL);
        }

        if (!Util.isEmptyString(authQuery)) {
            _requester.setRequestProperty("Authorization", Authenticator.getAutorization("GET", session.getServerURL().getPath() + sqlScript, _apiData.getLogin(), _apiData.getPassword(), authQuery));
        }
    }

    public String execute(String sqlScript) throws ApiConnectException {
        // Uses the request timeout configured in CytalorProperties.
        return execute(sqlScript, CytalorProperties.getProperties().getRequestTimeout());
    }

    /**
     * Sends the request once without credentials. On a 401, the WWW-Authenticate response header
     * (read through getRequestProperty) drives a second, authenticated request. Any other stored
     * error is thrown at once, and the parameters are then left in place. Parameters are cleared
     * only after the retry, because newRequester rebuilds the query from them; an error from the
     * second attempt is thrown after clearing.
     */
    public String execute(String sqlScript, int requestTimeout) throws ApiConnectException {
        newRequester(sqlScript, null, requestTimeout);

        if (_requester == null) {
            return "";
        }

        _resultXML = _requester.executeQuery();

        if (_requester.getResponseCode() == 401) {
            newRequester(sqlScript, _requester.getRequestProperty("WWW-Authenticate"), requestTimeout);
            _resultXML = _requester.executeQuery();
        } else if (_requester.getException() != null) {
            throw _requester.getException();
        }

        clearParameters();

        if (_requester.getException() != null) {
            throw _requester.getException();
        }

        _logger.info(_resultXML);
        return _resultXML;
    }

    protected String getChartServerURL() {
        return _chartServerURL;
    }

    public void setChartServerURL(String chartServerURL) {
        _chartServerURL = chartServerURL;
    }

    /**
     * Untyped two-value holder for request parameters; equals compares both members and treats two
     * nulls as equal.
     */
    static class Pair {

        private Object _o1, _o2;

        public Pair(Object o1, Object o2) {
            this._o1 = o1;
            this._o2 = o2;
        }

        private static boolean same(Object o1, Object o2) {
            return o1 == null ? o2 == null : o1.equals(o2);
        }

        Object getFirst() {
            return _o1;
        }

        Object getSecond() {
            return _o2;
        }

        void setFirst(Object o) {
            _o1 = o;
        }

        void setSecond(Object o) {
            _o2 = o;
        }

        public boolean equals(Object obj) {
            if (obj instanceof Pair) {
                Pair p = (Pair) obj;
                return same(p._o1, this._o1) && same(p._o2, this._o2);
            }
            return false;
        }

        public String toString() {
            return "Pair{" + _o1 + ", " + _o2 + "}";
        }
    }
}
