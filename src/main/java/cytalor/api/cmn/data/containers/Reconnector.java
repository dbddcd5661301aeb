/*
 * Background loop that calls the container's reconnect again and again, sleeping between tries,
 * while its thread is set and not interrupted and the container is neither stopped nor started.
 */
package cytalor.api.cmn.data.containers;

import cytalor.api.cmn.RunnableImpl;
import cytalor.api.cmn.actPrp.CytalorProperties;

import java.util.logging.Logger;

public class Reconnector extends RunnableImpl {

  private final Logger _logger = Logger.getLogger(Reconnector.class.getName());

  /**
   * Read from the properties at construction and passed to Thread.sleep, so it is in milliseconds;
   * setReconnectTimeout affects the next pause.
   */
  private int _reconnectTimeout = CytalorProperties.getProperties().getReconnectDelay();

  private final DataContainerInterface _dataContainer;

  public Reconnector(DataContainerInterface dataContainer) {
    super("Reconnector");
    _dataContainer = dataContainer;
  }

  public void startRecconection() {
    start(true);
  }

  public void stopReconnector() {
    stop();
  }

  public void setReconnectTimeout(int reconnectTimeout) {
    _reconnectTimeout = reconnectTimeout;
  }

  private int getReconnectTimeout() {
    return _reconnectTimeout;
  }

  private boolean canReconnect() {
    return this.thread != null && !this.thread.isInterrupted() && _dataContainer.canReconnect();
  }

  @Override
  public void run() {
    try {
      while (canReconnect()) {
        _logger.info("try reconnect");
        _dataContainer.reconnect();
        // Checked again after each try, so there is no pause once the container has left the
        // intermediate status.
        if (canReconnect()) {
          Thread.sleep(getReconnectTimeout());
        }
      }
    } catch (InterruptedException ex) {
      String message_ = ex.getMessage();
      if (message_ != null) {
        _logger.warning(message_);
      }
    } finally {
      // Runs on every exit, after a normal end of the loop or an interrupt.
      stop();
    }

  }
}
