/*
 * Messenger for the rate feed; it reads from the external feed URL given in the API container's
 * rules, adding the schema alias, the session id and the fixed nmm and rate_per_second parameters.
 */
package cytalor.api.cmn.messenger;

import cytalor.api.cmn.connection.Session;
import cytalor.api.cmn.data.containers.FeedContainer;

import java.util.logging.Logger;

public class FeedMessenger extends AbstractMessenger {

  private final Logger _logger = Logger.getLogger(FeedMessenger.class.getName());

  public FeedMessenger(FeedContainer feedContainer) {
    super(FeedMessenger.class.getName(), feedContainer);
  }

  @Override
  protected String getMessageURL() {
    Session session = dataContainer.getSession();
    // Unlike DataMessenger, a slash is inserted before message, so the feed URL is expected
    // without a trailing one.
    return dataContainer.getApiDataContainer().getRules().getExternalFeedUrl() + "/message?SCHEMA$="
        + session.getDbAlias() + "&session$=" + session.getSessionId() + "&nmm=Y&rate_per_second=1";
  }

  @Override
  protected Logger getLogger() {
    return _logger;
  }

}
