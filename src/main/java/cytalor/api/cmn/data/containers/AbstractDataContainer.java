/*
 * Runs one server data session: a status value with its own lock, a message queue, a MessageThread
 * given this container, and a messenger that reads the server stream. start() sets status 3,
 * clears the queue, calls the subclass's loadRule, starts the thread and the messenger, then calls
 * loadData; stop() tears the messengers down and clears the queue. newMessage sends pair and
 * bets_expiration messages to the pair list, parses error messages and passes any other message to
 * doNewMessage. A lost connection moves the status to RECONNECTION and asks the API container to
 * run its reconnector, which restarts the session through reconnect().
 */
package cytalor.api.cmn.data.containers;

import cytalor.api.cmn.connection.Session;
import cytalor.api.cmn.data.ErrorDataRec;
import cytalor.api.cmn.data.Util;
import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.cmn.messenger.MessageQueue;
import cytalor.api.cmn.messenger.MessageThread;
import cytalor.api.cmn.messenger.MessengerInterface;
import cytalor.api.data.PairRecList;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public abstract class AbstractDataContainer implements DataContainerInterface {

  /**
   * Guards only _status; it is reentrant, so setReconnectionStatus can hold it while setStatus
   * takes it again.
   */
  private final Lock statusLock = new ReentrantLock();

  /**
   * Serialises start, stop and reconnect, so a teardown cannot interleave with a startup;
   * reconnect takes it and then re-enters it through stop and start.
   */
  private final Lock lock = new ReentrantLock();

  /**
   * Begins as STOPPED, so isOffline is true and connectionLost does nothing until start() has run.
   */
  private int _status = DataContainerInterface.STOPPED;

  /**
   * Because MessageQueue wraps a SynchronousQueue, addMessage blocks the reading thread until
   * another thread takes the message.
   */
  private final MessageQueue _messageQueue = new MessageQueue();

  /**
   * Set by startMessengers and nulled by stopMessengers, so stopping before a start or stopping
   * twice does nothing.
   */
  private MessageThread processor = null;

  private MessengerInterface _dataMessenger = null;

  protected final ApiDataContainer _apiDatacontainer;

  /**
   * Контейнер курсовых котировок
   */
  private final PairRecList _pairs;

  public AbstractDataContainer(ApiDataContainer apiDatacontainer, PairRecList pairs) {
    _apiDatacontainer = apiDatacontainer;
    _pairs = pairs;
  }

  public ApiDataContainer getApiDataContainer() {
    return _apiDatacontainer;
  }

  public PairRecList getPairs() {
    return _pairs;
  }

  @Override
  public int getStatus() {
    statusLock.lock();
    try {
      return _status;
    } finally {
      statusLock.unlock();
    }
  }

  public MessageQueue getMessageQueue() {
    return _messageQueue;
  }

  public Session getSession() {
    return _apiDatacontainer.getSession();
  }

  public void addMessage(MessageInterface message) throws InterruptedException {
    _messageQueue.addMessage(message);
  }

  @Override
  public void connectionLost() {
    // A read failure after an explicit stop leaves the container stopped instead of starting
    // reconnection.
    if (!isOffline()) {
      setReconnectionStatus();
      _apiDatacontainer.runReconnector();
    }
  }

  @Override
  public boolean isOffline() {
    return getStatus() == DataContainerInterface.STOPPED;
  }

  @Override
  public boolean isOnline() {
    return getStatus() == DataContainerInterface.STARTED;
  }

  @Override
  public void setStatus(int status) {
    statusLock.lock();
    try {
      // Only a real change is logged and notified, so setting the same status twice fires
      // fireStatusChange once; the notification runs while statusLock is held.
      if (_status != status) {
        _status = status;
        getLogger().info("setStatus(" + Util.statusToString(_status) + ")");
        fireStatusChange();
      }
    } finally {
      statusLock.unlock();
    }
  }

  public void setReconnectionStatus() {
    // The check and the set are one step, so a stop() after the caller's check is not undone.
    statusLock.lock();
    try {
      if (!isOffline()) {
        setStatus(DataContainerInterface.RECONNECTION);
      }
    } finally {
      statusLock.unlock();
    }
  }

  public void startMessengers() throws ApiConnectException {
    processor = new MessageThread(this, this.getClass().toString());
    processor.start();
    _dataMessenger = createMessenger();
    _dataMessenger.startMessenger();
  }

  public void stopMessengers() {
    if (_dataMessenger != null) {
      _dataMessenger.stopMessenger();
      _dataMessenger = null;
    }
    if (processor != null) {
      processor.stop();
      processor = null;
    }
  }

  public void start() throws ApiServerException, ApiParseException, ApiConnectException, ApiRestrictedException {
    lock.lock();
    try {
      // Status 3 is none of the interface's constants, so during and after start isOffline and
      // isOnline are both false and canReconnect returns true.
      setStatus(3);
      clearData();
      loadRule();
      startMessengers();
      loadData();
    } finally {
      lock.unlock();
    }
  }

  protected void clearData() {
    getLogger().info("cleardata()");
    _messageQueue.clearData();
  }

  @Override
  public void stop(boolean changeStatus) {
    lock.lock();
    try {
      // reconnect passes false, so the status stays non-STOPPED across the restart and the
      // reconnect loop keeps its condition.
      if (changeStatus) {
        setStatus(DataContainerInterface.STOPPED);
      }
      stopMessengers();
      clearData();
    } finally {
      lock.unlock();
    }
  }
  /**
   * Переоткрытие рабочих потоков после потери связи с сервером
   * 
   * @throws InterruptedException
   */
  @Override
  public synchronized void reconnect() throws InterruptedException {
    lock.lock();
    try {
      stop(false);
      start();
    } catch (ApiException ex) {
      // A failed restart puts the status back to RECONNECTION unless stop() ran meanwhile, and
      // reports the error; the caller decides whether to try again.
      getLogger().warning(ex.getMessage());
      if (!isOffline()) {
        setReconnectionStatus();
      }
      _apiDatacontainer.getNotifier().fireErrorMessage(new ErrorDataRec(ex));
    } finally {
      lock.unlock();
    }
  }

  public void newMessage(MessageInterface message) {
    try {
      if (message.getName().equals("pair")) {
        getPairs().processMessage(_apiDatacontainer, message);
      } else if (message.getName().equals("bets_expiration")) {
        // bets_expiration takes the same path as pair, after its act attribute is set to U (added,
        // or replaced if present).
        message.addAttribute("act", "U");
        getPairs().processMessage(_apiDatacontainer, message);
      } else if (message.getName().equals("error")) {
        try {
          // A failure parsing an error message is reported here and does not reach the outer
          // handlers.
          new ErrorDataRec().parseMessage(_apiDatacontainer, message);
        } catch (ApiException ex) {
          getLogger().warning(ex.getMessage());
          _apiDatacontainer.getNotifier().fireErrorMessage(new ErrorDataRec(ex));
        }
      } else {
        doNewMessage(message);
      }

    } catch (ApiConnectException ex) {
      // A connection failure while handling a message starts reconnection; any other API error is
      // only logged and reported.
      getLogger().warning(ex.getMessage());
      connectionLost();
    } catch (ApiException ex) {
      getLogger().warning(ex.getMessage());
      _apiDatacontainer.getNotifier().fireErrorMessage(new ErrorDataRec(ex));
    }
  }

  @Override
  public boolean canReconnect() {
    // True only for a status other than STOPPED and STARTED, for example 3 while starting or
    // RECONNECTION (4).
    return !isOffline() && !isOnline();
  }

  /**
   * вызов методов создания данных при начале сеанса
   * 
   * @throws ApiParseException
   * @throws ApiServerException
   * @throws ApiConnectException
   */
  protected abstract void loadData() throws ApiServerException, ApiParseException, ApiConnectException,
      ApiRestrictedException;

  /**
   * вызов методов создания данных при начале сеанса
   * 
   * @throws ApiParseException
   * @throws ApiServerException
   * 
   * @throws ApiConnectException
   */
  protected abstract void loadRule() throws ApiServerException, ApiParseException, ApiConnectException;

  /**
   * Called on every startMessengers, so each start gets a new messenger.
   */
  protected abstract MessengerInterface createMessenger();

  protected abstract Logger getLogger();

  /**
   * Called from setStatus while statusLock is held.
   */
  protected abstract void fireStatusChange();

  /**
   * Receives every message whose name is not pair, bets_expiration or error.
   */
  protected abstract void doNewMessage(MessageInterface message) throws ApiServerException, ApiParseException,
      ApiConnectException;

}
