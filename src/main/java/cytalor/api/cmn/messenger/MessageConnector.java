package cytalor.api.cmn.messenger;

import cytalor.api.cmn.RunnableImpl;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

public abstract class MessageConnector extends RunnableImpl {

  private static final String NO_CACHE = "no-cache";

  private static final String PRAGMA = "Pragma";

  /**
   * Milliseconds for connecting only; no read timeout is set, so reads wait as long as the
   * URLConnection default allows.
   */
  private static final int _timeoutOnConnect = 60000;

  private InputStream _inputstream = null;

  protected MessageConnector(String name) {
    super(name);
  }

  private void initInputstream(URLConnection urlConnection) throws IOException {
    // getInputStream is what actually sends the request, so connection errors surface here as
    // IOException.
    _inputstream = new BufferedInputStream(urlConnection.getInputStream());
  }

  protected InputStream getInputStream() {
    return _inputstream;
  }

  protected void connect() throws ApiConnectException {
    URL serverURL = null;
    try {
      serverURL = new URL(getMessageURL());

      // параметры запроса содержат идентификатор сессии и в журнал не пишутся
      this.getLogger().warning("OUT: " + serverURL.getProtocol() + "://" + serverURL.getAuthority()
          + serverURL.getPath());
      URLConnection urlConnection = serverURL.openConnection();
      urlConnection.setRequestProperty("User-Agent", getUserAgent());
      urlConnection.setRequestProperty(PRAGMA, NO_CACHE);
      urlConnection.setConnectTimeout(_timeoutOnConnect);

      initInputstream(urlConnection);
    } catch (IOException e) {
      // serverURL is still null if the URL string itself was malformed.
      ApiConnectException connectException = new ApiConnectException("Unable connect to server.", ApiException.CONNECTION_FAILED, serverURL);
      connectException.initCause(e);
      throw connectException;
    }
  }

  protected abstract String getMessageURL();

  protected abstract Logger getLogger();

  protected abstract String getUserAgent();
}
