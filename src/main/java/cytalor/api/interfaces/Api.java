package cytalor.api.interfaces;

import cytalor.api.dispatch.commands.interfaces.IAcceptOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeEntryLimitOrderRateCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeEntryStopOrderRateCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeLimitRateCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeLimitRateOnEntryCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeLimitRateOnTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeStopRateCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeStopRateOnEntryCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeStopRateOnTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeStopTrailCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeStopTrailOnEntryOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IChangeStopTrailOnTradeCommand;
import cytalor.api.dispatch.commands.interfaces.ICloseGroupOrderCommand;
import cytalor.api.dispatch.commands.interfaces.ICloseOrderCommand;
import cytalor.api.dispatch.commands.interfaces.ICommandParameters;
import cytalor.api.dispatch.commands.interfaces.ICommandParametersList;
import cytalor.api.dispatch.commands.interfaces.IDeleteOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IDispatchResponse;
import cytalor.api.dispatch.commands.interfaces.IEntryLimitGroupOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IEntryLimitOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IEntryStopGroupOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IEntryStopOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IFifoCloseGroupOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IFifoCloseOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IFifoLimitOnGroupTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IFifoLimitOnTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IFifoStopOnGroupTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IFifoStopOnTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IFifoTrailOnGroupTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IFifoTrailOnTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IHedgeGroupTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IHedgeTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IInitGroupOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IInitOrderCommand;
import cytalor.api.dispatch.commands.interfaces.ILimitOnTradeCommand;
import cytalor.api.dispatch.commands.interfaces.IOcoGroupOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IOcoOrderCommand;
import cytalor.api.dispatch.commands.interfaces.IStopOnTradeCommand;
import cytalor.api.dispatch.commands.interfaces.ITrailOnTradeCommand;
import cytalor.api.enums.BOExpirationType;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;

import java.util.Date;
import java.util.TimeZone;

/**
 * Application Programming Interface
 */
public interface Api
{
  /**
   * Accept binary option with actual rate
   * 
   * @param optionID - binary option ID
   * 
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConnectException
   * @throws ApiServerException
   * @throws ApiParseException
   */
  public void acceptBinaryOption(String optionID) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiNotFoundException;

  /**
   * accept rejected order
   * 
   * @param order   - order object
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void acceptRejectedOrder(Order order) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * accept rejected order with other params set
   * 
   * @param order   - order object
   * @param traderRange - trader range (-1 for none)
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void acceptRejectedOrder(Order order, double traderRange) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * accept rejected order
   * 
   * @param orderID   - order ID
   * 
   * @exception ApiRestrictedException
   * @exception ApiNotFoundException 
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void acceptRejectedOrder(String orderID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * Method to define an event correspondent handler
   * @param adaptor
   */
  public void addApiListener(ApiListener adaptor);

  /**
   * change the Entry Order Rates
   * 
   * @param orderID       - order ID
   * @param rate          - new entry order rate
   * 
   * @exception ApiRestrictedException
   * @exception ApiNotFoundException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void changeEntryOrderRate(String orderID, double rate) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * change the Entry Order Rates
   * 
   * @param orderID       - order ID
   * @param rate          - new entry order rate
   * @param amount        - new lot count, 0 if not changed
   * 
   * @exception ApiRestrictedException
   * @exception ApiNotFoundException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void changeEntryOrderRate(String orderID, double rate, double amount) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * Change the limit order rate
   * 
   * @param tradeID   - trade ID
   * @param rate      - order rate
   * 
   * @exception ApiRestrictedException
   * @exception ApiNotFoundException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void changeLimitRate(String tradeID, double rate) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * Change limit order rate on entry order
   * 
   * @param orderID   - order ID
   * @param rate      - order rate
   * 
   * @exception ApiRestrictedException
   * @exception ApiNotFoundException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void changeLimitRateOnEntry(String orderID, double rate) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * Change order stop rate
   * 
   * @param tradeID   - trade ID
   * @param rate      - order rate
   * 
   * @exception ApiRestrictedException
   * @exception ApiNotFoundException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void changeStopRate(String tradeID, double rate) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * Change stop order rate on entry order
   * 
   * @param orderID   - order ID
   * @param rate      - order rate
   * 
   * @exception ApiRestrictedException
   * @exception ApiNotFoundException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void changeStopRateOnEntry(String orderID, double rate) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * Change stop trail stop order rate on entry order
   * 
   * @param orderID   -  order ID
   * @param trailDistance - trail steps 
   * @param clientTag - order comment (client tag)
   * @return          - new order ID
   * 
   * @exception ApiNotFoundException
   * @exception ApiRestrictedException
   * @exception ApiConvertException 
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public String changeStopTrailOnEntryOrder(String orderID, double trailDistance, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * Change stop trail stop order rate on trade
   * 
   * @param tradeID   - trade ID
   * @param trailDistance - trail steps 
   * @param clientTag - order comment (client tag)
   * @return          - new order ID
   * 
   * @exception ApiNotFoundException
   * @exception ApiRestrictedException
   * @exception ApiConvertException 
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public String changeStopTrailOnTrade(String tradeID, double trailDistance, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * Change the user's password
   * 
   * @param password - new password
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void changeUserPassword(String password) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * method check a login to API
   *  
   * @param entryName Company entry name
   * @param loginName User login name
   * @param password User Password
   * @param apiID    API ID for the user agent
   * 
   * @exception ApiConnectException
   * @exception ApiServerException
   * @exception ApiParseException
   * @exception ApiRestrictedException
   */
  public void checkUser(String entryName, String loginName, String password, String apiID) throws ApiConnectException, ApiParseException, ApiServerException, ApiRestrictedException;

  /**
   * Performs close group trade command
   * 
   * @param tradeID  - trade ID
   * @param hedge    - true to close with hedge
   * @param lots     - trade lot amount
   * @param traderRange - trader range
   * @param clientTag - order comment
   * @return         - the closed trade ID
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConnectException
   * @throws ApiServerException
   * @throws ApiParseException
   */
  public String closeGroupTrade(String tradeID, boolean hedge, LotList lots, double traderRange, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * Performs close trade command
   * 
   * @param tradeID   - the trade ID
   * @param lots      - lot count (<= 0 closes all)
   * @param hedge     - true to close with hedge
   * @param traderRange - trader range
   * @param clientTag - order comment
   * @return          - the closed trade ID
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConnectException
   * @throws ApiServerException
   * @throws ApiParseException
   */
  public String closeTrade(String tradeID, double lots, boolean hedge, double traderRange, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * create binary option
   * 
   * @param accountId        - account id
   * @param pairId           - instrument id
   * @param amount           - investment sum
   * @param expirationType   - expiration type (DAY, WEEK, MONTH, INTRADAY) 
   * @param buySell          - side (buy/sell)
   * @param clientTag        - binary option comment
   * @return                 - created binary option
   * 
   * @exception ApiConvertException
   * @exception ApiRestrictedException 
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public String createBinaryOption(String accountId, String pairId, double amount, BOExpirationType expirationType, int buySell, String clientTag) throws ApiConvertException, ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiNotFoundException;
  
  /**
   * create limit entry order
   * 
   * @param accountID - account ID
   * @param pairID    - pair ID
   * @param lotCount  - order amount
   * @param buySell   - buy or sell
   * @param rate      - limit order rate
   * @param traderRange - trader range
   * @param clientTag - comment for order
   * 
   * @return order ID
   * 
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConvertException 
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createEntryLimitOrder(String accountID, String pairID, double lotCount, int buySell, double rate, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create limit entry order
   * 
   * @param accountID - account ID
   * @param pairID    - pair ID
   * @param lotCount  - order amount
   * @param buySell   - buy or sell
   * @param rate      - limit order rate
   * @param traderRange - trader range
   * @param clientTag - comment for order
   * @param lots      - possible lots for entry order
   * @param entryDistance - entry distance
   * @param stopTrailDistance - stop order trail distance
   * @param stopRate  - stop order rate
   * @param limitRate - limit order rate
   * @return order ID
   * 
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConvertException 
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createEntryLimitOrder(String accountID, String pairID, double lotCount, int buySell, double rate, double traderRange, String clientTag, 
                                      LotList lots, double entryDistance, double stopTrailDistance, double stopRate, double limitRate) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create stop entry order
   * 
   * @param accountID - account ID
   * @param pairID    - pair ID
   * @param lotCount  - order amount
   * @param buySell   - buy or sell
   * @param rate      - limit order rate
   * @param traderRange - trader range
   * @param clientTag - comment for order
   * 
   * @return order ID
   * 
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConvertException 
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createEntryStopOrder(String accountID, String pairID, double lotCount, int buySell, double rate, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create stop entry order
   * 
   * @param accountID - account ID
   * @param pairID    - pair ID
   * @param lotCount  - order amount
   * @param buySell   - buy or sell
   * @param rate      - limit order rate
   * @param traderRange - trader range
   * @param clientTag - comment for order
   * @param lots      - possible lots for entry order
   * @param entryDistance - entry distance
   * @param stopTrailDistance - stop order trail distance
   * @param stopRate  - stop order rate
   * @param limitRate - limit order rate
   * @return order ID
   * 
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConvertException 
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createEntryStopOrder(String accountID, String pairID, double lotCount, int buySell, double rate, double traderRange, String clientTag, 
                                      LotList lots, double entryDistance, double stopTrailDistance, double stopRate, double limitRate) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create entry OCO order
   * 
   * @param accountID - account ID
   * @param pairID   - currency pair ID
   * @param amount   - order amount
   * @param buySell  - buy or sell
   * @param stopRate - stop order rate
   * @param limitRate - limit order rate
   * @param clientTag - order comment
   *
   * @exception ApiServerException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiRestrictedException
   * @exception ApiConvertException
   * @exception ApiNotFoundException
   */
  public String[] createEntyOCO(String accountID, String pairID, double amount, int buySell, double stopRate, double limitRate, String clientTag) throws ApiServerException, ApiConnectException, ApiParseException, ApiRestrictedException, ApiConvertException, ApiNotFoundException;
  
  /**
   * create groups limit entry order
   * 
   * @param groupID   - group ID
   * @param pairID    - pair ID
   * @param amount    - order amount
   * @param buySell   - buy or sell
   * @param rate      - limit order rate
   * @param traderRange - trader range
   * @param clientTag - comment for order
   * 
   * @return order ID
   *
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConvertException 
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createGroupEntryLimitOrder(String groupID, String pairID, double amount, int buySell, double rate, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create group entry limit order with possible lots
   * 
   * @param groupID   - group ID
   * @param pairID    - pair ID
   * @param lots      - possible lots for entry order
   * @param buySell   - buy or sell
   * @param rate      - limit order rate
   * @param traderRange - trader range
   * @param clientTag - comment for order
   * 
   * @return order ID
   *
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConvertException 
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createGroupEntryLimitOrder(String groupID, String pairID, LotList lots, int buySell, double rate, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create groups entry stop entry order
   * 
   * @param groupID   - group ID
   * @param pairID    - pair ID
   * @param amount    - order amount
   * @param buySell   - buy or sell
   * @param rate      - limit order rate
   * @param traderRange - trader range
   * @param clientTag - comment for order
   * 
   * @return order ID
   *
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConvertException 
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createGroupEntryStopOrder(String groupID, String pairID, double amount, int buySell, double rate, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create groups entry stop order with possible lots
   * 
   * @param groupID   - group ID
   * @param pairID    - pair ID
   * @param lots      - possible lots for entry order
   * @param buySell   - buy or sell
   * @param rate      - limit order rate
   * @param traderRange - trader range
   * @param clientTag - comment for order
   * 
   * @return order ID
   *
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConvertException 
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createGroupEntryStopOrder(String groupID, String pairID, LotList lots, int buySell, double rate, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create group entry OCO order
   * 
   * @param groupID  - group ID
   * @param pairID   - currency pair ID
   * @param lots     - order amount
   * @param buySell  - buy or sell
   * @param stopRate - stop order rate
   * @param limitRate - limit order rate
   * @param clientTag - order comment
   * 
   * @exception ApiServerException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiRestrictedException
   * @exception ApiConvertException
   * @exception ApiNotFoundException
   */
  public String[] createGroupEntyOCO(String groupID, String pairID, double lots, int buySell, double stopRate, double limitRate, String clientTag) throws ApiServerException, ApiConnectException, ApiParseException, ApiRestrictedException, ApiConvertException, ApiNotFoundException;
  
  /**
   * create groups init order
   * 
   * @param groupID   - group ID
   * @param pairID    - pair ID
   * @param amount    - order amount
   * @param buySell   - buy or sell
   * @param traderRange - trader range
   * @param clientTag - comment for order
   * 
   * @return order ID
   *
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConvertException 
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createGroupInitOrder(String groupID, String pairID, double amount, int buySell, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create group init order with possible lots
   * 
   * @param groupID   - group ID
   * @param pairID    - pair ID
   * @param lots      - possible lots for init order
   * @param buySell   - buy or sell
   * @param traderRange - trader range
   * @param clientTag - comment for order
   * 
   * @return order ID
   *
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConvertException 
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createGroupInitOrder(String groupID, String pairID, LotList lots, int buySell, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create init order
   * 
   * @param accountID   - account ID
   * @param pairID      - pair ID
   * @param lots        - order amount
   * @param buySell     - buy or sell
   * @param traderRange - trader range
   * @param clientTag   - order comment
   * 
   * @return Order ID
   * 
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConvertException 
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createInitOrder(String accountID, String pairID, double lots, int buySell, double traderRange, String clientTag) throws ApiConvertException, ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiNotFoundException;
  
  /**
   * create init order with possible lots
   * 
   * @param accountID   - account ID
   * @param pairID      - pair ID
   * @param lots        - order amount
   * @param buySell     - buy or sell
   * @param traderRange - trader range
   * @param clientTag   - order comment
   * @param lotsGroup   - possible lots din init order
   * @param stopTrailDistance - stop order trail rate
   * @param stopRate    - stop order rate
   * @param limitRate   - limit order rate
   * 
   * @return Order ID
   * 
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConvertException 
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createInitOrder(String accountID, String pairID, double lots, int buySell, double traderRange, String clientTag, LotList lotsGroup, double stopTrailDistance, double stopRate, double limitRate) throws ApiConvertException, ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiNotFoundException;
  
  /**
   * create limit order on trade
   * 
   * @param tradeID  - trade ID
   * @param rate     - order rate value
   * @param clientTag - order comment
   * 
   * @return created order id
   * 
   * @throws ApiRestrictedException
   * @throws ApiNotFoundException
   * @throws ApiConvertException
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createLimitOrder(String tradeID, double rate, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create limit order on entry order
   * 
   * @param orderID - entry order id
   * @param rate    - order rate
   * @param clientTag - order comment
   * 
   * @return created order ID
   * 
   * @throws ApiRestrictedException
   * @throws ApiNotFoundException
   * @throws ApiConvertException
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createLimitOrderOnEntry(String orderID, double rate, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create stop order on trade
   * 
   * @param tradeID  - trade ID
   * @param rate     - order rate value
   * @param clientTag - order comment
   * 
   * @return created order id
   * 
   * @throws ApiRestrictedException
   * @throws ApiNotFoundException
   * @throws ApiConvertException
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createStopOrder(String tradeID, double rate, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create stop order on entry order
   * 
   * @param orderID  - entry order id
   * @param rate     - order rate
   * @param clientTag - order comment
   * 
   * @return created order ID
   * 
   * @throws ApiRestrictedException
   * @throws ApiNotFoundException
   * @throws ApiConvertException
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String createStopOrderOnEntry(String orderID, double rate, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * disable binary option
   * 
   * @param optionID - binary option ID
   * 
   * @throws ApiNotFoundException
   * @throws ApiRestrictedException
   * @throws ApiConnectException
   * @throws ApiServerException
   * @throws ApiParseException
   */
  public void deleteBinaryOption(String optionID) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiNotFoundException;

  /**
   * delete limit order by id
   * 
   * @param tradeID - trade ID
   * 
   * @exception ApiRestrictedException
   * @exception ApiNotFoundException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void deleteLimitOrder(String tradeID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * delete limit order on entry 
   * 
   * @param orderID   - order ID
   * 
   * @exception ApiRestrictedException
   * @exception ApiNotFoundException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void deleteLimitOrderOnEntry(String orderID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * delete the message by id
   * 
   * @exception ApiServerException
   * @exception ApiConnectException
   * @exception ApiParseException
   */
  public void deleteMessage(String ID) throws ApiServerException, ApiConnectException, ApiParseException;

  /**
   * delete trade order
   * 
   * @param order   - order object
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void deleteOrder(Order order) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * delete order by id
   * 
   * @param ID   - order ID
   * 
   * @exception ApiRestrictedException
   * @exception ApiNotFoundException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void deleteOrder(String ID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * delete stop order
   * 
   * @param tradeID   - trade ID
   * 
   * @exception ApiRestrictedException
   * @exception ApiNotFoundException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void deleteStopOrder(String tradeID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * remove stop order on entry  
   * 
   * @param orderID   - order ID
   * 
   * @exception ApiRestrictedException
   * @exception ApiNotFoundException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void deleteStopOrderOnEntry(String orderID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * Method to obtain the context information on the accounts
   * 
   * @return an iterator to access the accounts
   */
  public AccountList getAccounts();

  /**
   * Listeners
   * 
   * @return adapters array
   */
  public ApiListener[] getApiListeners();

  /**
   * get open bets count
   * @return open bets count list
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @throws ApiServerException 
   */
  public BinaryBetsCountList getBinaryOpenBetsCount() throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * get binary options expiration dates
   * 
   * @param pairID - pair id
   * @return expiration dates
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public OptionExpirationDateList getBinaryOptionExpDates(String pairID) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * get binary option payrate
   * 
   * @param pairID - pair id
   * @param type   - type 
   * @param custID - customer ID
   * @return pay rate value
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public double getBinaryOptionPayout(String pairID, BOExpirationType type, String custID) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * get binary options list
   * @return binary options list
   */
  public BinaryOptionList getBinaryOptions();

  /**
   * get binary options history
   * 
   * @param accountID - account id
   * @param count  - options count
   * @return history binary options
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public BinaryOptionList getBinaryOptionsHistory(String accountID, int count) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * get break intervals
   */
  public BreakIntervalList getBreakIntervals();

  /**
   * Method to obtain candle chart history
   * 
   * @param pairID - pair ID
   * @param chartIntervalID - time frame
   * @param candleCount - candles number
   * @param fromDate - from time
   * @param toDate - to time 
   * 
   * @exception ApiServerException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @return data for candle chart
   * @throws ApiRestrictedException 
   */
  public CandleList getCandleHistory(String pairID, String chartIntervalID, int candleCount, Date fromDate, Date toDate) throws ApiServerException, ApiConnectException, ApiParseException, ApiRestrictedException;

  /**
   * get chart intervals
   */
  public ChartIntervalList getChartIntervals();

  /**
   * Method to obtain closed trades list
   * 
   * @param fromTradeID - begin trade ID
   * @param toTradeID   - end trade ID
   * @param fromTime    - begin date
   * @param toTime      - end date
   * @param accountID   - account ID
   * @param pairID      - pair ID
   * @return closed trades
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public TradeList getClosedTrades(String fromTradeID, String toTradeID, Date fromTime, Date toTime, String accountID, String pairID) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * get the Entry Order limit value
   * 
   * @param pairID  - pair ID
   * @param stopLimitOrderType - limit type
   * @param buySell - buy or sell
   * @param accountID - account ID
   * @return limit value
   * 
   * @exception ApiNotFoundException
   * @exception ApiRestrictedException
   */
  public double getEntryStopLimitRate(String pairID, int stopLimitOrderType, int buySell, String accountID) throws ApiNotFoundException, ApiRestrictedException;

  /**
   * Feed status method
   */
  public int getFeedStatus();

  /**
   * Check, if filtering alert message is performed
   * 
   * @return boolean
   */
  public boolean getFilterPairMessage();
  
  /**
   * line chart history
   * 
   * @param pairID  - pair ID
   * @param start   - start time
   * @param end     - end time
   * @param points  - points count
   * @return chart data
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public LineChartList getLineChartHistory(String pairID, Date start, Date end, int points) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * Method to obtain the context information on the lots
   * 
   * @return an iterator to access the lots
   */
  public LotList getLots();

  /**
   * method returns the max allowed lot amount
   * 
   * @param groupID  - group ID
   * @param pairID   - pair ID
   * @param rate     - rate value
   * @param buySell  - buy or sell
   * @return         - list of possible lots
   * 
   *  @exception ApiRestrictedException
   *  @exception ApiConnectException 
   *  @exception ApiParseException
   *  @exception ApiServerException 
   *  @exception ApiConvertException
   *  @exception ApiNotFoundException
   */
  public LotList getMaxLots(String groupID, String pairID, double rate, int buySell) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiConvertException, ApiNotFoundException;

  /**
   * Method returns possible lots for the specified pair and side
   * 
   * @param groupID  - group id
   * @param pairID   - pair id
   * @param buySell  - buy or sell
   * @return         - list of possible lots
   * 
   * @exception ApiRestrictedException 
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException 
   * @exception ApiConvertException 
   */
  public LotList getMaxLots(String groupID, String pairID, int buySell) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiConvertException, ApiNotFoundException;
 
  /**
   * Method returns possible lots for the specified pair and side
   * 
   * @param groupID  - group id
   * @param accountID - account id
   * @param pairID   - pair id
   * @param rate    - offer value
   * @param buySell  - buy or sell
   * @return         - list of possible lots
   * 
   * @exception ApiRestrictedException 
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException 
   * @exception ApiConvertException 
   */
  public LotList getMaxLots(String groupID, String accountID, String pairID, double rate,int buySell) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiConvertException, ApiNotFoundException;
  
  /**
   * Method returns possible lots for the specified pair and side
   * 
   * @param groupID  - group id
   * @param accountID - account id
   * @param pairID   - pair id
   * @param buySell  - buy or sell
   * @return         - list of possible lots
   * 
   * @exception ApiRestrictedException 
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException 
   * @exception ApiConvertException 
   */
  public LotList getMaxLots(String groupID, String accountID, String pairID, int buySell) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiConvertException, ApiNotFoundException;
  
  /**
   * Method to obtain news list
   * 
   * @return iterator to access the news list
   */
  public NewsList getNewsList();

  /**
   * get news text
   * @param newsID - the news ID
   * @param url    - news source URL
   * @exception ApiConnectException
   * @exception ApiServerException
   * @exception ApiParseException
   * @exception ApiRestrictedException
   */
  public NewsText getNewsText(String newsID, String url) throws ApiRestrictedException, ApiConnectException, ApiServerException, ApiParseException;
  
  /**
   * Method to obtain the context information on the orders
   * 
   * @return an iterator to access the orders
   */
  public OrderList getOrders();

  /**
   * Method to obtain orders history list
   * 
   * @param fromOrderID - begin order ID
   * @param toOrderID - end order ID
   * @param fromTime - begin date
   * @param toTime   - end date
   * @param accountID - account ID
   * @param pairID   - pair ID
   * @return orders history list
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public OrderList getOrdersHistory(String fromOrderID, String toOrderID, Date fromTime, Date toTime, String accountID, String pairID) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * Method to obtain the context information on the pairs
   */
  public PairList getPairs();

  /**
   * pairs groups list
   * 
   * @return pairs groups
   */
  public PairsGroupList getPairsGroups();

  /**
   * get the pip value
   * @param pair - pair instance
   * @return pip value
   *  
   * @exception ApiRestrictedException
   * @exception ApiServerException 
   * @exception ApiParseException
   * @exception ApiConnectException
   */
  public double getPipValue(Pair pair) throws ApiRestrictedException, ApiServerException, ApiParseException, ApiConnectException;

  /**
   * Method to obtain orders history list
   * 
   * @param fromOrderID - begin order ID
   * @param toOrderID - end order ID
   * @param fromTime - begin date
   * @param toTime   - end date
   * @param accountID - account ID
   * @param pairID   - pair ID
   * @return orders history list
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public OrderList getRemovedOrdersHistory(String fromOrderID, String toOrderID, Date fromTime, Date toTime, Date fromRemovedTime, Date toRemovedTime, String accountID, String pairID) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;    
  
  /**
   * Method to obtain the context informaition on the rules
   */
  public Rules getRules();

  /**
   * get server time
   * 
   * @return server time
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public Date getServerTime() throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * Method to obtain the API status
   */
  public int getStatus();

  /**
   * get the stop order limit value
   * 
   * @param tradeID - trade ID
   * @param type    - limit value
   * @return order limit rate
   * 
   *  @exception ApiNotFoundException
   */
  public double getStopLimitRate(String tradeID, int type) throws ApiNotFoundException;

  /**
   * get the stop entry order limit rate value
   * 
   * @param orderID - entry order ID
   * @param stopLimitOrderType - limit value
   * @return order limit rate
   * 
   *  @exception ApiNotFoundException
   */
  public double getStopLimitRateOnEntry(String orderID, int stopLimitOrderType) throws ApiNotFoundException;

  /**
   * Method to obtain user summary context information
   */
  public Summary getSummary();

  /**
   * Method to obtain tick chart history
   * 
   * @param pairID - pair ID
   * @param ticks  - number of ticks
   * @param sDate  - start time
   * @param eDate  - end time
   * @return ticks
   * 
   * @exception ApiServerException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @throws ApiRestrictedException 
   */
  public TickList getTickHistory(String pairID, int ticks, Date sDate, Date eDate) throws ApiServerException, ApiConnectException, ApiParseException, ApiRestrictedException;
  
  /**
   * Method to obtain the context information on the trades
   * 
   * @return an iterator to access the trades
   */
  public TradeList getTrades();
  
  /**
   * Method to obtain trades history list
   * 
   * @param accountId - account ID
   * @param groupId  - group ID
   * @param rowsCount - row count
   * @param daysCount - day count
   * @return trades history list
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public TradeList getTradesHistory(String accountId, String groupId, Integer rowsCount, Integer daysCount) throws ApiRestrictedException, ApiServerException, ApiParseException, ApiConnectException;
  
  /**
   * Method to obtain transactions history list
   * 
   * @param fromTransactionID - begin transaction ID
   * @param toTransactionID - end transaction ID
   * @param fromTime - start date
   * @param toTime  - end date
   * @param accountID - account ID
   * @param pairID  - pair ID
   * @return transactions list
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */

  public TransactionList getTransactionsHistory(String fromTransactionID, String toTransactionID, Date fromTime, Date toTime, String accountID, String pairID) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * If true chart data is updated automatically
   * 
   * @return use chart system
   */
  public boolean getUseChartSystem();

  /**
   * Method to obtain the context information on the user
   */
  public UserInfo getUserInfo();

  /**
   * Method to obtain a API version number
   */
  public String getVersion();

  /**
   * Performs hedge group trade command
   * 
   * @param tradeID   - trade ID
   * @param lots      - trade lots
   * @param clientTag - hedge orer comment
   * @return order ID
   * @throws ApiRestrictedException
   * @throws ApiNotFoundException
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String hedgeGroupTrade(String tradeID, LotList lots, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * Performs hedge trade command
   * 
   * @param tradeID   - trade ID
   * @param lotCount  - lot count
   * @param clientTag - hedge orer comment
   * @return order ID
   * @throws ApiRestrictedException
   * @throws ApiNotFoundException
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public String hedgeTrade(String tradeID, Double lotCount, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * Is only charts info allowed
   * 
   * @return boolean
   */
  public boolean isOnlyChartsAllowed();

  /**
   * Method to perform logon or attach to API
   * 
   * @param entryName Company entry name
   * @param loginName User login name
   * @param password User Password
   * @param apiID   API ID for the user agent
   * 
   * @exception ApiConnectException
   * @exception ApiServerException
   * @exception ApiParseException
   * @exception ApiRestrictedException
   */
  public void login(String entryName, String loginName, String password, String apiID) throws ApiConnectException, ApiParseException, ApiServerException, ApiRestrictedException;

  /**
   * Method to perform logon or attach to API
   *  
   * @param entryName Company entry name
   * @param loginName User login name
   * @param password User Password
   * @param language Client language
   * @param apiID    API ID for the user agent
   * 
   * @exception ApiConnectException
   * @exception ApiServerException
   * @exception ApiParseException
   * @exception ApiRestrictedException
   */  
  public void login(String entryName, String loginName, String password, String language, String apiID) throws ApiConnectException, ApiParseException, ApiServerException, ApiRestrictedException;
  
  /**
   * method return API to initial state
   * @throws ApiRestrictedException 
   */
  public void logout() throws ApiRestrictedException;

  /**
   * set order comments
   * 
   * @param id       - trade ID
   * @param comment  - order comment
   * @param type     - type is tp (0 - limit order, 1 - stop order, 2 - entry order)
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void modifyComments(String id, String comment, int type) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * create accept order command
   * 
   * @return accept order command
   */
  public IAcceptOrderCommand newAcceptOrderCommand();
  
  /**
   * create chnage entry limit order rate command
   * 
   * @return IChangeEntryLimitOrderRateCommand
   */
  public IChangeEntryLimitOrderRateCommand newChangeEntryLimitOrderRateCommand();
  
  /**
   * create change entry stop order command
   * 
   * @return IChangeEntryStopOrderRateCommand
   */
  public IChangeEntryStopOrderRateCommand newChangeEntryStopOrderRateCommand();
  
  /**
   * create change limit rate command
   * 
   *  @return IChangeLimitRateCommand
   */
  public IChangeLimitRateCommand newChangeLimitRateCommand();
  
  /**
   * create IChangeLimitRateOnEntryCommand
   * 
   *  @return IChangeLimitRateOnEntryCommand
   */
  public IChangeLimitRateOnEntryCommand newChangeLimitRateOnEntryCommand();
  
  /**
   * create change limit rate on trade command
   * 
   *  @return IChangeLimitRateOnTradeCommand
   */
  public IChangeLimitRateOnTradeCommand newChangeLimitRateOnTradeCommand();
  
  /**
   * create change stop rate command
   * 
   *  @return IChangeStopRateCommand
   */
  public IChangeStopRateCommand newChangeStopRateCommand();
  
  /**
   * create change stop rate on entry order command
   * @return IChangeStopRateOnEntryCommand
   */
  public IChangeStopRateOnEntryCommand newChangeStopRateOnEntryCommand();
  
  /**
   * create change stop rate on trade command
   * 
   *  @return IChangeStopRateOnTradeCommand
   */
  public IChangeStopRateOnTradeCommand newChangeStopRateOnTradeCommand();
  
  /**
   * create change stop trail command
   * 
   *  @return IChangeStopTrailCommand
   */
  public IChangeStopTrailCommand newChangeStopTrailCommand();
  
  /**
   * create chnaged stop trail on entry command
   * 
   *  @return IChangeStopTrailOnEntryOrderCommand
   */
  public IChangeStopTrailOnEntryOrderCommand newChangeStopTrailOnEntryOrderCommand();
  
  /**
   * create change stop trail on trade command
   * 
   *  @return IChangeStopTrailOnTradeCommand
   */
  public IChangeStopTrailOnTradeCommand newChangeStopTrailOnTradeCommand();
  
  /**
   * create close group order command
   * 
   *  @return ICloseGroupOrderCommand
   */
  public ICloseGroupOrderCommand newCloseGroupOrderCommand();
  
  /**
   * create close order command
   * 
   *  @return ICloseOrderCommand
   */
  public ICloseOrderCommand newCloseOrderCommand();
  
  /**
   * create command parameters list
   * 
   *  @return ICommandParametersList
   */
  public ICommandParametersList newCommandList();
  
  /**
   * create delete order command
   * 
   *  @return IDeleteOrderCommand
   */
  public IDeleteOrderCommand newDeleteOrderCommand();
  
  /**
   * create entry limit group order command
   * 
   *  @return IEntryLimitGroupOrderCommand
   */
  public IEntryLimitGroupOrderCommand newEntryLimitGroupOrderCommand();
  
  /**
   * create entry limit order command
   * 
   *  @return IEntryLimitOrderCommand
   */
  public IEntryLimitOrderCommand newEntryLimitOrderCommand();
  
  /**
   * create entry stop group order command
   * 
   *  @return IEntryStopGroupOrderCommand
   */
  public IEntryStopGroupOrderCommand newEntryStopGroupOrderCommand();
  
  /**
   * create entry stop order command
   * 
   *  @return IEntryStopOrderCommand
   */
  public IEntryStopOrderCommand newEntryStopOrderCommand();
  
  /**
   * create fifo close group order command
   * 
   *  @return IFifoCloseGroupOrderCommand
   */
  public IFifoCloseGroupOrderCommand newFifoCloseGroupOrderCommand() throws ApiRestrictedException;
  
  /**
   * create fifo clase order command
   * 
   *  @return IFifoCloseOrderCommand
   */
  public IFifoCloseOrderCommand newFifoCloseOrderCommand() throws ApiRestrictedException;
  
  /**
   * create fifo limit on group trade command
   * 
   *  @return IFifoLimitOnGroupTradeCommand
   */
  public IFifoLimitOnGroupTradeCommand newFifoLimitOnGroupTradeCommand() throws ApiRestrictedException;
  
  /**
   * create fifo limit on trade command
   * 
   *  @return IFifoLimitOnTradeCommand
   */
  public IFifoLimitOnTradeCommand newFifoLimitOnTradeCommand() throws ApiRestrictedException;
  
  /**
   * create fifo stop on group trade command
   * 
   *  @return IFifoStopOnGroupTradeCommand
   */
  public IFifoStopOnGroupTradeCommand newFifoStopOnGroupTradeCommand() throws ApiRestrictedException;
  
  /**
   * create fifo stop on trade command
   * 
   *  @return IFifoStopOnTradeCommand
   */
  public IFifoStopOnTradeCommand newFifoStopOnTradeCommand() throws ApiRestrictedException;
  
  /**
   * create fifo trail on group trade command
   * 
   *  @return IFifoTrailOnGroupTradeCommand
   */
  public IFifoTrailOnGroupTradeCommand newFifoTrailOnGroupTradeCommand() throws ApiRestrictedException;
  
  /**
   * create fifo trail on trade command
   * 
   *  @return IFifoTrailOnTradeCommand
   */
  public IFifoTrailOnTradeCommand newFifoTrailOnTradeCommand() throws ApiRestrictedException;
  
  /**
   * create hedge group trade command
   * 
   *  @return IHedgeGroupTradeCommand
   */
  public IHedgeGroupTradeCommand newHedgeGroupTradeCommand();
  
  /**
   * create hedge trade command
   * 
   *  @return IHedgeTradeCommand
   */
  public IHedgeTradeCommand newHedgeTradeCommand();
  
  /**
   * create init group order command
   * 
   *  @return IInitGroupOrderCommand
   */
  public IInitGroupOrderCommand newInitGroupOrderCommand();
  
  /**
   * create init order command
   * 
   *  @return IInitOrderCommand
   */
  public IInitOrderCommand newInitOrderCommand();
  
  /**
   * create limit on trade command
   * 
   *  @return ILimitOnTradeCommand
   */
  public ILimitOnTradeCommand newLimitOnTradeCommand();
  
  /**
   * create oco group order command
   * 
   *  @return IOcoGroupOrderCommand
   */
  public IOcoGroupOrderCommand newOcoGroupOrderCommand();
  
  /**
   * create oco order command
   * 
   *  @return IOcoOrderCommand
   */
  public IOcoOrderCommand newOcoOrderCommand();
  
  /**
   * create stop on trade command
   * 
   *  @return IStopOnTradeCommand
   */
  public IStopOnTradeCommand newStopOnTradeCommand();
  
  /**
   * create trail on trade command
   * 
   *  @return ITrailOnTradeCommand
   */
  public ITrailOnTradeCommand newTrailOnTradeCommand();
  
  /**
   * method to remove API listener
   * 
   * @param listener
   */
  public void removeApiListener(ApiListener listener);

  /**
   * remove order comments
   * 
   * @param id       - trade ID
   * @param type     - type is 0 - entry order comment, 1 - limit order comment,  2 - stop order comment
   * 
   * @exception ApiRestrictedException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiServerException
   */
  public void removeComments(String id, int type) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException;

  /**
   * Method to resend user password
   * 
   * @param login
   * @param schema
   * 
   * @exception ApiConnectException
   * @exception ApiServerException
   * @exception ApiParseException
   * @exception ApiRestrictedException
   * @throws ApiException 
   */
  public void resendPassword(String login, String schema) throws ApiConnectException, ApiParseException, ApiServerException, ApiRestrictedException, ApiException;
  
  /**
   * send trading requests
   * 
   * @param commands
   * @return response
   * @throws ApiRestrictedException
   * @throws ApiNotFoundException
   * @throws ApiConvertException
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public IDispatchResponse sendTradingCommands(ICommandParameters commands) throws ApiConvertException, ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * send trading requests
   * 
   * @param commands
   * @return response
   * @throws ApiRestrictedException
   * @throws ApiNotFoundException
   * @throws ApiConvertException
   * @throws ApiConnectException
   * @throws ApiParseException
   * @throws ApiServerException
   */
  public IDispatchResponse sendTradingCommands(ICommandParametersList commands) throws ApiConvertException, ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException;
  
  /**
   * set the default order value
   * 
   * @param account  - account to set the default order value
   * @param defaultAmount - order value
   * @param changePercentMode - percent mode if true
   * @return         - default order value
   * 
   * @exception ApiRestrictedException
   * @exception ApiServerException
   * @exception ApiParseException
   * @exception ApiConnectException
   */
  public String setDefaultAmount(Account account, Double defaultAmount, boolean changePercentMode) throws ApiRestrictedException, ApiServerException, ApiParseException, ApiConnectException;

  /**
   * Method to set the entry API server to a custom one 
   * 
   * @param address - entry server address
   * @param port    - entry server port
   */
  public void setEntryServer(String address, int port);
  
  /**
   * perform filtering alerts
   * 
   * @param enable
   */
  public void setFilterPairMessage(boolean enable);
  
  /**
   * @param orderID
   * @param spOrderID
   * 
   * @throws ApiConvertException
   * @throws ApiServerException
   * @throws ApiParseException
   * @throws ApiConnectException
   * @throws ApiRestrictedException
   */
  public void setOCOLink(String orderID, String spOrderID) throws ApiConvertException, ApiServerException, ApiParseException, ApiConnectException, ApiRestrictedException;

  /**
   * Method to set custom proxy address
   * 
   * @param address - proxy address
   */
  public void setProxyAddress(String address);
  
  /**
   * Method to set custom proxy port
   * 
   * @param port - proxy port
   */
  public void setProxyPort(int port);

  /**
   * Method to set the timeout for request sending to the trading server (when the connection slow)
   * 
   */
  public void setRequestTimeout(int timeout);

  /**
   * method to set custom server time zone
   * 
   * @param timeZone
   */
  public void setTimeZone(TimeZone timeZone);
  
  /**
   * @param useChartData - true if chart data is updated automatically
   */
  public void setUseChartSystem(boolean useChartData);

  /**
   * Method to start an access to the IDS
   */
  public void startFeed();

  /**
   * Method to stop an access to the IDS
   */
  public void stopFeed();

  /**
   * pairs subscription update
   * 
   * @param pairID   - pair id
   * @param active   - subscription flag
   * @return subscribed pairs list
   * 
   * @exception ApiServerException
   * @exception ApiConnectException
   * @exception ApiParseException
   * @exception ApiRestrictedException
   * @exception ApiConvertException
   */ 
  public GroupsPairList updatePairSubscribtion(String pairID, boolean active) throws ApiServerException, ApiConnectException, ApiParseException, ApiRestrictedException, ApiConvertException;
}
