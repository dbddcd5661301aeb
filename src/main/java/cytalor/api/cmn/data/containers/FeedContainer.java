/*
 * Feed variant of the data container that loads no rules or data and ignores all messages except
 * those the base class handles itself. It reads through a FeedMessenger and reports each status
 * change as a feed status change. Its status becomes STARTED only when a message arrives while the
 * API container is online.
 */
package cytalor.api.cmn.data.containers;

import cytalor.api.cmn.messenger.FeedMessenger;
import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.cmn.messenger.MessengerInterface;
import cytalor.api.data.PairRecList;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;

import java.util.logging.Logger;

public class FeedContainer extends AbstractDataContainer {

  private final Logger _logger = Logger.getLogger(FeedContainer.class.getName());

  /**
   * The same object as the base class's _apiDatacontainer.
   */
  private ApiDataContainer _apiDatacontainer;

  public FeedContainer(ApiDataContainer apiDatacontainer, PairRecList pair) {
    super(apiDatacontainer, pair);
    _apiDatacontainer = apiDatacontainer;
  }

  @Override
  public synchronized void start() throws ApiParseException, ApiRestrictedException {
    // Connect and server failures do not escape: since start has already set status 3,
    // connectionLost switches to RECONNECTION and runs the reconnector; during a reconnect these
    // exceptions therefore never reach the base reconnect catch.
    try {
      super.start();
    } catch (ApiConnectException | ApiServerException e) {
      connectionLost();
    }
  }

  @Override
  protected Logger getLogger() {
    return _logger;
  }

  @Override
  protected void fireStatusChange() {
    _apiDatacontainer.getNotifier().fireFeedStatusChange(getStatus());
  }

  @Override
  protected void loadData() throws ApiServerException, ApiParseException, ApiConnectException,
      ApiRestrictedException {

  }

  @Override
  public void addMessage(MessageInterface message) throws InterruptedException {
    // start() leaves the status at 3, so the first message received while the API container is
    // online marks the feed STARTED.
    if (_apiDatacontainer.isOnline() && !isOnline()) {
      setStatus(DataContainerInterface.STARTED);
    }
    super.addMessage(message);
  }

  @Override
  protected MessengerInterface createMessenger() {
    return new FeedMessenger(this);
  }

  @Override
  protected void doNewMessage(MessageInterface message) throws ApiServerException, ApiParseException,
      ApiConnectException {}

  @Override
  protected void loadRule() throws ApiServerException, ApiParseException, ApiConnectException {

  }

}
