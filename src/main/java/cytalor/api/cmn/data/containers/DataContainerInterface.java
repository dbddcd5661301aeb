package cytalor.api.cmn.data.containers;

/**
 * These are the status codes passed to setStatus. The Reconnector keeps retrying only while
 * canReconnect is true.
 */
public interface DataContainerInterface {

  public static final int STOPPED = 0;

  public static final int STARTED = 1;
  public static final int RECONNECTION = 4;

  public void setStatus(int status);

  public int getStatus();

  public boolean isOffline();

  public boolean isOnline();

  public void connectionLost();

  /**
   * Останов рабочих потоков датаконтейнера
   * 
   * @param changeStatus - требуется изменить состояние контейнера
   */
  public void stop(boolean changeStatus);

  /**
   * Переоткрытие рабочих потоков после потери связи с сервером
   * 
   * @throws InterruptedException
   */
  public void reconnect() throws InterruptedException;

  public boolean canReconnect();

}
