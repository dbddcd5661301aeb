package cytalor.api.cmn.messenger;

import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;

/**
 * One call covers both reading and handling, so parse, server and connection failures reach the
 * caller from one place.
 */
public interface MessageReader {

  /**
   * Чтение сообщений с сервера и их обработка
   * 
   * @throws ApiServerException
   * @throws ApiParseException
   * @throws ApiConnectException
   */
  public void read() throws ApiServerException, ApiParseException, ApiConnectException;

}
