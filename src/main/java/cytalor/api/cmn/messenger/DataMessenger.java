/*
 * Messenger for the main data session; it reads from the server URL followed by message, with the
 * session's schema alias and session id as query parameters.
 */
package cytalor.api.cmn.messenger;

import cytalor.api.cmn.connection.Session;
import cytalor.api.data.containers.DataContainer;

import java.util.logging.Logger;

public class DataMessenger extends AbstractMessenger {

  private final Logger _logger = Logger.getLogger(DataMessenger.class.getName());

  public DataMessenger(DataContainer dataContainer) {
    super(DataMessenger.class.toString(), dataContainer);
  }

  @Override
  protected String getMessageURL() {
    Session session = dataContainer.getSession();
    // The path is appended straight to the server URL string, so that URL must end with a slash.
    return session.getServerURL().toString() + "message?SCHEMA$=" + session.getDbAlias() + "&session$="
        + session.getSessionId();
  }

  @Override
  protected Logger getLogger() {
    return _logger;
  }

}
