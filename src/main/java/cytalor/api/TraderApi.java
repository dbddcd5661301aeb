package cytalor.api;

import cytalor.api.cmn.connection.ConnectionPropertiesReader;
import cytalor.api.cmn.connection.ConnectionPropertiesReaderInterface;
import cytalor.api.cmn.connection.DataRequestFactory;
import cytalor.api.cmn.connection.DataRequestFactoryInterface;
import cytalor.api.cmn.messenger.MessengerFactory;
import cytalor.api.cmn.messenger.MessengerFactoryInterface;
import cytalor.api.data.ApiRec;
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
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.AccountList;
import cytalor.api.interfaces.Api;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.BinaryBetsCountList;
import cytalor.api.interfaces.BinaryOptionList;
import cytalor.api.interfaces.BreakIntervalList;
import cytalor.api.interfaces.CandleList;
import cytalor.api.interfaces.ChartIntervalList;
import cytalor.api.interfaces.GroupsPairList;
import cytalor.api.interfaces.LineChartList;
import cytalor.api.interfaces.LotList;
import cytalor.api.interfaces.NewsList;
import cytalor.api.interfaces.NewsText;
import cytalor.api.interfaces.OptionExpirationDateList;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.OrderList;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.PairList;
import cytalor.api.interfaces.PairsGroupList;
import cytalor.api.interfaces.Rules;
import cytalor.api.interfaces.Summary;
import cytalor.api.interfaces.TickList;
import cytalor.api.interfaces.TradeList;
import cytalor.api.interfaces.TransactionList;
import cytalor.api.interfaces.UserInfo;

import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * 
 * Implementation of Api
 * 
 */
 public class TraderApi implements Api{

    /**
     * Used only by the shutdown hook.
     */
    private static final Logger logger = Logger.getLogger(TraderApi.class.getName());
    /**
     * Every TraderApiRec created through either constructor is appended here and removed only when
     * the shutdown hook clears the list, so each one stays reachable until the JVM exits. All
     * access goes through synchronized (data), and the shutdown hook and storeApi rely on that
     * lock.
     */
    static LinkedList data = new LinkedList();
    /**
     * Set once in each constructor. Every public method delegates to it, so this class adds no
     * state beyond the shared registry.
     */
    private final TraderApiRec _api;

    static {
        // logs out every created api instance when the JVM shuts down
        Runtime.getRuntime().addShutdownHook(new Thread() {
            // Runs once on the shutdown thread that the JVM starts. The hook is registered in the
            // static initializer, so one hook serves all instances, however many are created.
            public void run() {
                logger.info("ShutdownHook called");
                // The lock stops a constructor on another thread from adding to the list while the
                // hook is walking it. A TraderApi built during shutdown waits here and is then
                // added to the cleared list, so it is never logged out.
                synchronized (data) {
                    for (int i = 0; i < data.size(); ++i) {
                        TraderApiRec api = (TraderApiRec) data.get(i);
                        try {
                            // Logs out the rec directly, not the TraderApi wrapper. An
                            // ApiRestrictedException is swallowed so that one rejected logout does
                            // not stop the others from being attempted.
                            api.logout();
                        } catch (ApiRestrictedException ex) {
                        }
                    }
                    // Runs only after every registered rec has been tried, so a second run of this
                    // block finds nothing to log out.
                    data.clear();
                }
            }
        });
    }

    @Override
    public void setTimeZone(TimeZone tz) {
        _api.setTimeZone(tz);
    }

    /**
     * Removes comments on affected trade or order
     * 
     * @param tradeOrderId
     *            trade id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void removeComments(String tradeOrderId, int tradeOrderType) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
	_api.removeComments(tradeOrderId, tradeOrderType);
    }

    /**
     * Modifies comments on affected trade or order
     * 
     * @param tradeOrderId
     *            trade id
     * @param data
     *            modifier comment
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void modifyComments(String tradeOrderId, String data, int tradeOrderType) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
	_api.modifyComments(tradeOrderId, data, tradeOrderType);
    }

    /**
     * Creates, initializes and return new empty OCOGroupOrder command
     * 
     * @return instance of IOcoGroupOrderCommand
     */
    @Override
    public IOcoGroupOrderCommand newOcoGroupOrderCommand() {
	return _api.newOcoGroupOrderCommand();
    }

    /**
     * Creates, initializes and return new empty OCOOrder command
     * 
     * @return instance of IOcoOrderCommand
     */
    @Override
    public IOcoOrderCommand newOcoOrderCommand() {
	return _api.newOcoOrderCommand();
    }

    /**
     * Creates, initializes and return new empty LimitOnTrade command
     * 
     * @return instance of ILimitOnTradeCommand
     */
    @Override
    public ILimitOnTradeCommand newLimitOnTradeCommand() {
	return _api.newLimitOnTradeCommand();
    }

    /**
     * Creates, initializes and return new empty StopOnTrade command
     * 
     * @return instance of IStopOnTradeCommand
     */
    @Override
    public IStopOnTradeCommand newStopOnTradeCommand() {
	return _api.newStopOnTradeCommand();
    }

    /**
     * Creates, initializes and return new empty TrailOnTrade command
     * 
     * @return instance of ITrailOnTradeCommand
     */
    @Override
    public ITrailOnTradeCommand newTrailOnTradeCommand() {
	return _api.newTrailOnTradeCommand();
    }

    /**
     * Creates, initializes and return new empty DeleteOrder command
     * 
     * @return instance of IDeleteOrderCommand
     */
    @Override
    public IDeleteOrderCommand newDeleteOrderCommand() {
	return _api.newDeleteOrderCommand();
    }

    @Override
    public IAcceptOrderCommand newAcceptOrderCommand() {
	// Factory with no Javadoc. Like the other new...Command methods, it returns whatever the rec
	// creates.
	return _api.newAcceptOrderCommand();
    }

    /**
     * Creates, initializes and return new empty ChangeStopRateOnEntry command
     * 
     * @return instance of IChangeStopRateOnEntryCommand
     */
    @Override
    public IChangeStopRateOnEntryCommand newChangeStopRateOnEntryCommand() {
	return _api.newChangeStopRateOnEntryCommand();
    }

    /**
     * Creates, initializes and return new empty ChangeLimitRateOnEntry command
     * 
     * @return instance of IChangeLimitRateOnEntryCommand
     */
    @Override
    public IChangeLimitRateOnEntryCommand newChangeLimitRateOnEntryCommand() {
	return _api.newChangeLimitRateOnEntryCommand();
    }

    @Override
    public IChangeEntryLimitOrderRateCommand newChangeEntryLimitOrderRateCommand() {
	// Factory for changing the rate of an entry limit order itself, not the limit attached to an
	// entry.
	return _api.newChangeEntryLimitOrderRateCommand();
    }

    @Override
    public IChangeEntryStopOrderRateCommand newChangeEntryStopOrderRateCommand() {
	// Factory for changing the rate of an entry stop order itself, not the stop attached to an
	// entry.
	return _api.newChangeEntryStopOrderRateCommand();
    }

    /**
     * Creates, initializes and return new empty ChangeStopRateOnTrade command
     * 
     * @return instance of IChangeStopRateOnTradeCommand
     */
    @Override
    public IChangeStopRateOnTradeCommand newChangeStopRateOnTradeCommand() {
	return _api.newChangeStopRateOnTradeCommand();
    }

    /**
     * Creates, initializes and return new empty ChangeLimitRateOnTrade command
     * 
     * @return instance of IChangeLimitRateOnTradeCommand
     */
    @Override
    public IChangeLimitRateOnTradeCommand newChangeLimitRateOnTradeCommand() {
	return _api.newChangeLimitRateOnTradeCommand();
    }

    /**
     * Creates, initializes and return new empty ChangeStopTrailOnTrade command
     * 
     * @return instance of IChangeStopTrailOnTradeCommand
     */
    @Override
    public IChangeStopTrailOnTradeCommand newChangeStopTrailOnTradeCommand() {
	return _api.newChangeStopTrailOnTradeCommand();
    }

    /**
     * Creates, initializes and return new empty ChangeStopTrailOnEntryOrder
     * command
     * 
     * @return instance of IChangeStopTrailOnEntryOrderCommand
     */
    @Override
    public IChangeStopTrailOnEntryOrderCommand newChangeStopTrailOnEntryOrderCommand() {
	return _api.newChangeStopTrailOnEntryOrderCommand();
    }

    /**
     * Creates, initializes and return new empty IChangeStopRateCommand
     * 
     * @return IChangeStopRateCommand instance of the command
     */
    @Override
    public IChangeStopRateCommand newChangeStopRateCommand() {
	return _api.newChangeStopRateCommand();
    }

    /**
     * Creates, initializes and return new empty IChangeLimitRateCommand
     * 
     * @return IChangeLimitRateCommand instance of the command
     */
    @Override
    public IChangeLimitRateCommand newChangeLimitRateCommand() {
	return _api.newChangeLimitRateCommand();
    }

    /**
     * Creates, initializes and return new empty IChangeStopTrailCommand
     * 
     * @return IChangeStopTrailCommand instance of the command
     */
    @Override
    public IChangeStopTrailCommand newChangeStopTrailCommand() {
	return _api.newChangeStopTrailCommand();
    }

    /**
     * Registers the rec rather than this wrapper. The shutdown hook then reaches it even when no
     * caller still holds the TraderApi.
     */
    private void storeApi() {
        synchronized (data) {
            // Each call adds a new entry. No duplicate check is needed because every constructor
            // makes a new rec and calls this exactly once.
            data.add(_api);
        }
    }

    /**
     * Builds the rec with the default factories and registers it, so every public instance is
     * logged out at JVM shutdown.
     */
    public TraderApi() {
        _api = new TraderApiRec();
        storeApi();
    }

    /**
     * Package-private, so only code in cytalor.api can supply its own factories. The rec is still
     * registered for logout at shutdown, just as with the public constructor.
     */
    TraderApi(DataRequestFactoryInterface dataRequestFactory,
              MessengerFactoryInterface messengerFactory,
              ConnectionPropertiesReaderInterface connectionPropertiesReader){
        _api = new TraderApiRec(dataRequestFactory,messengerFactory,connectionPropertiesReader);
        storeApi();
    }

    /**
     * Accepts Rejected order and sends it again.
     * 
     * @param orderID
     *            order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void acceptRejectedOrder(String orderID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	_api.acceptRejectedOrder(orderID);
    }

    /**
     * Adds listener to receive events from server
     * 
     * @param l
     *            listener
     * @see cytalor.api.interfaces.ApiListener
     * @throws NullPointerException
     *             in case of param is null
     */
    @Override
    public void addApiListener(ApiListener l) {
	_api.addApiListener(l);
    }

    /**
     * Change Entry limit\stop order
     * 
     * @param orderID
     *            order id
     * @param newOrderRate
     *            new order rate
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void changeEntryOrderRate(String orderID, double newOrderRate) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	_api.changeEntryOrderRate(orderID, newOrderRate);
    }

    /**
     * Overload that also forwards an amount. The two-argument form above passes none.
     */
    @Override
    public void changeEntryOrderRate(String orderID, double newOrderRate, double amount) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	_api.changeEntryOrderRate(orderID, newOrderRate, amount);
    }

    /**
     * Change limit on trade
     * 
     * @param tradeID
     *            trade id
     * @param newLimitRate
     *            new limit rate
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void changeLimitRate(String tradeID, double newLimitRate) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	_api.changeLimitRate(tradeID, newLimitRate);
    }

    /**
     * Changes limit order on Entry order
     * 
     * @param orderID
     *            order id
     * @param newLimitRate
     *            new limit rate
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void changeLimitRateOnEntry(String orderID, double newLimitRate) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	_api.changeLimitRateOnEntry(orderID, newLimitRate);
    }

    /**
     * Changes stop order on trade
     * 
     * @param tradeID
     *            trade id
     * @param newStopRate
     *            new stop rate
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void changeStopRate(String tradeID, double newStopRate) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	_api.changeStopRate(tradeID, newStopRate);
    }

    /**
     * Changes stop order on Entry order
     * 
     * @param orderID
     *            order id
     * @param newStopRate
     *            new stop rate
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void changeStopRateOnEntry(String orderID, double newStopRate) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	_api.changeStopRateOnEntry(orderID, newStopRate);
    }

    /**
     * Change StopTrail on Entry Order
     * 
     * @param orderID
     *            order id
     * @param stopTrailDistance
     *            stop trail distance
     * @param clientTag
     *            custom data associated with the order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String changeStopTrailOnEntryOrder(String orderID, double stopTrailDistance, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException,
	    ApiServerException {
	return _api.changeStopTrailOnEntryOrder(orderID, stopTrailDistance, clientTag);
    }

    /**
     * Change StopTrail on Trade
     * 
     * @param tradeID
     *            trade id
     * @param stopTrailDistance
     *            stop trail distance
     * @param clientTag
     *            custom data associated with the trade
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String changeStopTrailOnTrade(String tradeID, double stopTrailDistance, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException {
	return _api.changeStopTrailOnTrade(tradeID, stopTrailDistance, clientTag);
    }

    /**
     * Changes user password
     * 
     * @param newPassword
     *            new password
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void changeUserPassword(String newPassword) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
	_api.changeUserPassword(newPassword);
    }

    /**
     * Close group trade
     * 
     * @param tradeID
     *            trade id
     * @param withHedge
     *            close with hedge
     * @param lots
     *            lots with different currencies
     * @param traderRange
     *            trader range
     * @param clientTag
     *            custom data associated with the trade
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String closeGroupTrade(String tradeID, boolean withHedge, LotList lots, double traderRange, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	// Takes a LotList instead of a single lot count. Note that withHedge comes before lots here,
	// while in closeTrade it comes after lotCount.
	return _api.closeGroupTrade(tradeID, withHedge, lots, traderRange, clientTag);
    }

    /**
     * Close trade
     * 
     * @param tradeID
     *            trade id
     * @param lotCount
     *            lot count
     * @param withHedge
     *            close with hedge
     * @param traderRange
     *            trader range
     * @param clientTag
     *            custom data associated with the trade
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String closeTrade(String tradeID, double lotCount, boolean withHedge, double traderRange, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException,
	    ApiServerException {
	// lotCount comes before withHedge. The order differs from closeGroupTrade, but both compile
	// with mixed-up literals only if the types match.
	return _api.closeTrade(tradeID, lotCount, withHedge, traderRange, clientTag);
    }

    /**
     * Create entry limit order
     * 
     * @param accountID
     *            Account identifier
     * @param pairID
     *            pair id
     * @param lotCount
     *            amount in user currency : 1.0 - USD
     * @param buySell
     *            Trade operation type: 0 – sell, 1 - buy
     * @param newLimitRate
     *            new limit rate
     * @param traderRange
     *            trader range
     * @param clientTag
     *            custom data associated with the order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createEntryLimitOrder(String accountID, String pairID, double lotCount, int buySell, double newLimitRate, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException,
	    ApiConvertException, ApiConnectException, ApiParseException, ApiServerException {
	return _api.createEntryLimitOrder(accountID, pairID, lotCount, buySell, newLimitRate, traderRange, clientTag);
    }

    /**
     * Create entry stop order
     * 
     * @param accountID
     *            Account identifier
     * @param pairID
     *            pair id
     * @param lotCount
     *            amount in user currency : 1.0 - USD
     * @param buySell
     *            Trade operation type: 0 – sell, 1 - buy
     * @param newStopRate
     *            new stop rate
     * @param traderRange
     *            trader range
     * @param clientTag
     *            custom data associated with the order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createEntryStopOrder(String accountID, String pairID, double lotCount, int buySell, double newStopRate, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException,
	    ApiConnectException, ApiParseException, ApiServerException {
	return _api.createEntryStopOrder(accountID, pairID, lotCount, buySell, newStopRate, traderRange, clientTag);
    }

    /**
     * Creates Entry OCO order
     * 
     * @param accountID
     *            Account identifier
     * @param pairID
     *            pair id
     * @param lotCount
     *            amount in user currency : 1.0 - USD
     * @param buySell
     *            Trade operation type: 0 – sell, 1 - buy
     * @param newStopRate
     *            new stop rate
     * @param newLimitRate
     *            new limit rate
     * @param clientTag
     *            custom data associated with the order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String[] createEntyOCO(String accountID, String pairID, double lotCount, int buySell, double newStopRate, double newLimitRate, String clientTag) throws ApiServerException, ApiConnectException, ApiParseException,
	    ApiRestrictedException, ApiConvertException, ApiNotFoundException {
	// Returns an array of ids, not the single id returned by the other create methods. The rates
	// come as stop and then limit. Both are doubles, so swapping them still compiles but changes
	// the order that is sent.
	return _api.createEntyOCO(accountID, pairID, lotCount, buySell, newStopRate, newLimitRate, clientTag);
    }

    /**
     * Create entry limit group order
     * 
     * @param groupID
     *            group identifier
     * @param pairID
     *            pair id
     * @param lotCount
     *            amount in user currency : 1.0 - USD
     * @param buySell
     *            Trade operation type: 0 – sell, 1 - buy
     * @param newLimitRate
     *            new limit rate
     * @param traderRange
     *            trader range
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createGroupEntryLimitOrder(String groupID, String pairID, double lotCount, int buySell, double newLimitRate, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException,
	    ApiConvertException, ApiConnectException, ApiParseException, ApiServerException {
	return _api.createGroupEntryLimitOrder(groupID, pairID, lotCount, buySell, newLimitRate, traderRange, clientTag);
    }

    /**
     * Create entry limit group order with lots
     * 
     * @param groupID
     *            group identifier
     * @param pairID
     *            pair id
     * @param lots
     *            lots with different currencies
     * @param buySell
     *            Trade operation type: 0 – sell, 1 - buy
     * @param newLimitRate
     *            new limit rate
     * @param traderRange
     *            trader range
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createGroupEntryLimitOrder(String groupID, String pairID, LotList lots, int buySell, double newLimitRate, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException,
	    ApiConvertException, ApiConnectException, ApiParseException, ApiServerException {
	return _api.createGroupEntryLimitOrder(groupID, pairID, lots, buySell, newLimitRate, traderRange, clientTag);
    }

    /**
     * Create entry stop group order
     * 
     * @param groupID
     *            group identifier
     * @param pairID
     *            pair id
     * @param lotCount
     *            amount in user currency : 1.0 - USD
     * @param buySell
     *            Trade operation type: 0 – sell, 1 - buy
     * @param newStopRate
     *            new stop rate
     * @param traderRange
     *            trader range
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createGroupEntryStopOrder(String groupID, String pairID, double lotCount, int buySell, double newStopRate, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException,
	    ApiConvertException, ApiConnectException, ApiParseException, ApiServerException {
	return _api.createGroupEntryStopOrder(groupID, pairID, lotCount, buySell, newStopRate, traderRange, clientTag);
    }

    /**
     * Create entry stop group order with lots
     * 
     * @param groupID
     *            group identifier
     * @param pairID
     *            pair id
     * @param lots
     *            lots with different currencies
     * @param buySell
     *            Trade operation type: 0 – sell, 1 - buy
     * @param newStopRate
     *            new stop rate
     * @param traderRange
     *            trader range
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createGroupEntryStopOrder(String groupID, String pairID, LotList lots, int buySell, double newStopRate, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException,
	    ApiConvertException, ApiConnectException, ApiParseException, ApiServerException {
	return _api.createGroupEntryStopOrder(groupID, pairID, lots, buySell, newStopRate, traderRange, clientTag);
    }

    /**
     * Creates Entry group OCO order
     * 
     * @param groupID
     *            group identifier
     * @param pairID
     *            pair id
     * @param lotCount
     *            amount in user currency : 1.0 - USD
     * @param buySell
     *            Trade operation type: 0 – sell, 1 - buy
     * @param newStopRate
     *            new stop rate
     * @param newLimitRate
     *            new limit rate
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String[] createGroupEntyOCO(String groupID, String pairID, double lotCount, int buySell, double newStopRate, double newLimitRate, String clientTag) throws ApiServerException, ApiConnectException, ApiParseException,
	    ApiRestrictedException, ApiConvertException, ApiNotFoundException {
	// Group form of createEntyOCO. It also returns an array and takes the stop rate before the
	// limit rate.
	return _api.createGroupEntyOCO(groupID, pairID, lotCount, buySell, newStopRate, newLimitRate, clientTag);
    }

    /**
     * Creates group init order
     * 
     * @param groupID
     *            group identifier
     * @param pairID
     *            pair id
     * @param lotCount
     *            amount in user currency : 1.0 - USD
     * @param buySell
     *            Trade operation type: 0 – sell, 1 - buy
     * @param traderRange
     *            trader range
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createGroupInitOrder(String groupID, String pairID, double lotCount, int buySell, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException,
	    ApiConnectException, ApiParseException, ApiServerException {
	return _api.createGroupInitOrder(groupID, pairID, lotCount, buySell, traderRange, clientTag);
    }

    /**
     * Creates group init order with lots
     * 
     * @param groupID
     *            group identifier
     * @param pairID
     *            pair id
     * @param lots
     *            lots with different currencies
     * @param buySell
     *            Trade operation type: 0 – sell, 1 - buy
     * @param traderRange
     *            trader range
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createGroupInitOrder(String groupID, String pairID, LotList lots, int buySell, double traderRange, String clientTag) throws ApiNotFoundException, ApiRestrictedException, ApiConvertException,
	    ApiConnectException, ApiParseException, ApiServerException {
	return _api.createGroupInitOrder(groupID, pairID, lots, buySell, traderRange, clientTag);
    }

    /**
     * Creates init order
     * 
     * @param accountID
     *            Account identifier
     * @param pairID
     *            pair id
     * @param lotCount
     *            amount in user currency : 1.0 - USD
     * @param buySell
     *            Trade operation type: 0 – sell, 1 - buy
     * @param traderRange
     *            trader range
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createInitOrder(String accountID, String pairID, double lotCount, int buySell, double traderRange, String clientTag) throws ApiConvertException, ApiRestrictedException, ApiConnectException,
	    ApiParseException, ApiServerException, ApiNotFoundException {
	return _api.createInitOrder(accountID, pairID, lotCount, buySell, traderRange, clientTag);
    }

    /**
     * Creates limit order
     * 
     * @param tradeID
     *            trade id
     * @param newLimitRate
     *            new limit rate
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createLimitOrder(String tradeID, double newLimitRate, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException,
	    ApiServerException {
	return _api.createLimitOrder(tradeID, newLimitRate, clientTag);
    }

    /**
     * Creates limit order on Entry order
     * 
     * @param orderID
     *            order id
     * @param newLimitRate
     *            new limit rate
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createLimitOrderOnEntry(String orderID, double newLimitRate, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException,
	    ApiServerException {
	return _api.createLimitOrderOnEntry(orderID, newLimitRate, clientTag);
    }

    /**
     * Creates stop order
     * 
     * @param tradeID
     *            trade id
     * @param newStopRate
     *            new stop rate
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createStopOrder(String tradeID, double newStopRate, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException,
	    ApiServerException {
	return _api.createStopOrder(tradeID, newStopRate, clientTag);
    }

    /**
     * Creates stop order on Entry order
     * 
     * @param orderID
     *            order id
     * @param newStopRate
     *            new stop rate
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String createStopOrderOnEntry(String orderID, double newStopRate, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException,
	    ApiServerException {
	return _api.createStopOrderOnEntry(orderID, newStopRate, clientTag);
    }

    /**
     * Deletes limit order on trade
     * 
     * @param tradeID
     *            trade id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void deleteLimitOrder(String tradeID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	_api.deleteLimitOrder(tradeID);
    }

    /**
     * Deletes limit order on Entry order
     * 
     * @param orderID
     *            order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void deleteLimitOrderOnEntry(String orderID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	_api.deleteLimitOrderOnEntry(orderID);
    }

    /**
     * Deletes order
     * 
     * @param orderID
     *            order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void deleteOrder(String orderID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	_api.deleteOrder(orderID);
    }

    /**
     * Deletes stop order on trade
     * 
     * @param tradeID
     *            trade id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void deleteStopOrder(String tradeID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	_api.deleteStopOrder(tradeID);
    }

    /**
     * Deletes stop order on Entry order
     * 
     * @param orderID
     *            order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public void deleteStopOrderOnEntry(String orderID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	_api.deleteStopOrderOnEntry(orderID);
    }

    /**
     * Return list of accounts that can be used
     * 
     * @return list of accounts
     */
    @Override
    public AccountList getAccounts() {
	return _api.getAccounts();
    }

    /**
     * Returns list of registered listeners
     * 
     * @return list of listeners
     * @see cytalor.api.interfaces.ApiListener
     */
    @Override
    public ApiListener[] getApiListeners() {
	return _api.getApiListeners();
    }

    /**
     * Gets candle history
     * 
     * @param pairID
     *            pair id
     * @param chartIntervalStr
     *            chart interval id
     * @param maxCount
     *            max count of candle elements
     * @param fromTime
     *            from time
     * @param toTime
     *            to time
     * @return list of candles
     * @throws ApiServerException
     *             in case of server fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiRestrictedException
     *             in case of server rejects request
     */
    @Override
    public CandleList getCandleHistory(String pairID, String chartIntervalStr, int maxCount, Date fromTime, Date toTime) throws ApiServerException,
	    ApiConnectException, ApiParseException, ApiRestrictedException {
	return _api.getCandleHistory(pairID, chartIntervalStr, maxCount, fromTime, toTime);
    }

    /**
     * Return list of possible chart intervals
     * 
     * @return list of chart intervals
     */
    @Override
    public ChartIntervalList getChartIntervals() {
	return _api.getChartIntervals();
    }

    /**
     * Return list of closed trades
     * 
     * @param fromTradeID
     *            from Trade id
     * @param toTradeID
     *            to Trade id
     * @param fromTime
     *            from time
     * @param toTime
     *            to time
     * @param accountID
     *            Account identifier
     * @param pairID
     *            pair id
     * @return list of trades
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public TradeList getClosedTrades(String fromTradeID, String toTradeID, Date fromTime, Date toTime, String accountID, String pairID) throws ApiRestrictedException, ApiConnectException, ApiParseException,
	    ApiServerException {
	return _api.getClosedTrades(fromTradeID, toTradeID, fromTime, toTime, accountID, pairID);
    }

    /**
     * Returns trades history
     * @param accountID account id
     * @param groupID group id
     * @param rowsCount count of rows
     * @param daysCount count of days
     * @return list of trades history
     * @throws ApiRestrictedException in case of server rejects request
     * @throws ApiConnectException in case of connection equipment fails
     * @throws ApiParseException in case parsng of server reply fails
     * @throws ApiServerException in case of server fails
     */
    @Override
    public TradeList getTradesHistory(String accountID, String groupID, final Integer rowsCount, final Integer daysCount) throws ApiRestrictedException, ApiServerException, ApiParseException, ApiConnectException {
       // rowsCount and daysCount are boxed Integers passed on unchanged, so null is not rejected
       // at this layer.
       return _api.getTradesHistory(accountID,groupID,rowsCount,daysCount);
    }

    /**
     * Returns entry stop limit rate
     * @param pairID pair id
     * @param stopLimitOrderType stop limit order type
     * @param buySell buy 1 / sell 0
     * @param accountID account id
     * @return entry stop limit rate
     * @throws ApiNotFoundException in case of an object not found in client's client's internal collections
     * @throws ApiRestrictedException in case of server rejects request
     */
    @Override
    public double getEntryStopLimitRate(String pairID, int stopLimitOrderType, int buySell, String accountID) throws ApiNotFoundException, ApiRestrictedException {
        // Declares no connect, parse or server exceptions. Callers of this signature handle only
        // the not-found and restricted cases.
        return _api.getEntryStopLimitRate(pairID, stopLimitOrderType, buySell, accountID);
    }

    /**
     * Returns true if pair messages should not be filtered by pair id, else
     * false
     * 
     * @return true if pair messages should not be filtered by pair id, else
     *         false
     */
    @Override
    public boolean getFilterPairMessage() {
	return _api.getFilterPairMessage();
    }

    /**
     * Returns current available Lots
     * 
     * @see cytalor.api.interfaces.LotList
     * @return list of lots
     */
    @Override
    public LotList getLots() {
	return _api.getLots();
    }

    /**
     * Returns max available lots
     * @param groupID group id
     * @param pairID pair id
     * @param rate rate
     * @param buySell buy 1 / sell 0
     * @return list of lots
     * @throws ApiRestrictedException
     * @throws ApiConnectException
     * @throws ApiParseException
     * @throws ApiServerException
     * @throws ApiConvertException
     * @throws ApiNotFoundException
     */
    @Override
    public LotList getMaxLots(String groupID, String pairID, double rate, int buySell) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiConvertException, ApiNotFoundException {
	return _api.getMaxLots(groupID, pairID, rate, buySell);
    }

    /**
     * Returns max available lots
     * @param groupID group id
     * @param accountID account ID
     * @param pairID pair id
     * @param rate rate
     * @param buySell buy 1 / sell 0
     * @return list of lots
     * @throws ApiRestrictedException
     * @throws ApiConnectException
     * @throws ApiParseException
     * @throws ApiServerException
     * @throws ApiConvertException
     * @throws ApiNotFoundException
     */
    @Override    
    public LotList getMaxLots(
            final String groupID,
            final String accountID,
            final String pairID,
            final double rate,
            final int buySell) 
        throws ApiRestrictedException,
               ApiConnectException,
               ApiParseException,
               ApiServerException,
               ApiConvertException,
               ApiNotFoundException {
            // The five-argument form adds accountID between groupID and pairID. All three are
            // Strings, so a misordered call still compiles.
            return _api.getMaxLots(groupID,accountID,pairID,rate,buySell);
    }

    /**
     * Returns max available lots
     * @param groupID group id
     * @param pairID pair id
     * @param buySell buy 1 / sell 0
     * @return list of lots
     * @throws ApiRestrictedException
     * @throws ApiConnectException
     * @throws ApiParseException
     * @throws ApiServerException
     * @throws ApiConvertException
     * @throws ApiNotFoundException
     */
    @Override
    public LotList getMaxLots(String groupID, String pairID, final int buySell) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiConvertException, ApiNotFoundException {
	// Form without a rate. The other overloads take rate before buySell.
	return _api.getMaxLots(groupID, pairID, buySell);
    }

    /**
     * Returns max available lots
     * @param groupID group id
     * @param accountID account ID
     * @param pairID pair id
     * @param buySell buy 1\sell 0
     * @return list of lots
     * @throws ApiRestrictedException
     * @throws ApiConnectException
     * @throws ApiParseException
     * @throws ApiServerException
     * @throws ApiConvertException
     * @throws ApiNotFoundException
     */
    @Override
    public LotList getMaxLots(final String groupID, final String accountID, final String pairID, final int buySell) 
        throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiConvertException, ApiNotFoundException {
        // Same as the rate-less getMaxLots, with accountID inserted between groupID and pairID.
        return _api.getMaxLots(groupID,accountID,pairID,buySell);
    }

    /**
     * Returns current pending orders
     * 
     * @return list of orders
     * @see cytalor.api.interfaces.Order
     */
    @Override
    public OrderList getOrders() {
	return _api.getOrders();
    }

    /**
     * Returns orders history
     * 
     * @param fromOrderID
     *            from order id
     * @param toOrderID
     *            to order id
     * @param fromTime
     *            from time
     * @param toTime
     *            to time
     * @param accountID
     *            Account identifier
     * @param pairID
     *            pair id
     * @return list of orders
     * @see cytalor.api.interfaces.Order
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public OrderList getOrdersHistory(String fromOrderID, String toOrderID, Date fromTime, Date toTime, String accountID, String pairID) throws ApiRestrictedException, ApiConnectException, ApiParseException,
	    ApiServerException {
	return _api.getOrdersHistory(fromOrderID, toOrderID, fromTime, toTime, accountID, pairID);
    }

    /**
     * Returns list of pairs that can be used
     * 
     * @return list of pairs
     */
    @Override
    public PairList getPairs() {
	return _api.getPairs();
    }

    /**
     * Returns list of removed orders
     * 
     * @param fromOrderID
     *            from order id
     * @param toOrderID
     *            to order id
     * @param fromTime
     *            from time
     * @param toTime
     *            to time
     * @param fromDeleteTime
     *            from delete time
     * @param toDeleteTime
     *            to delete time
     * @param accountID
     *            Account identifier
     * @param pairID
     *            pair id
     * @return list of orders
     * @see cytalor.api.interfaces.Order
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public OrderList getRemovedOrdersHistory(String fromOrderID, String toOrderID, Date fromTime, Date toTime, Date fromDeleteTime, Date toDeleteTime, String accountID, String pairID)
	    throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
	return _api.getRemovedOrdersHistory(fromOrderID, toOrderID, fromTime, toTime, fromDeleteTime, toDeleteTime, accountID, pairID);
    }

    /**
     * Return possible trading rules
     * 
     * @see cytalor.api.interfaces.Rules
     * @return rules
     */
    @Override
    public Rules getRules() {
	return _api.getRules();
    }

    /**
     * Returns server time
     * 
     * @return server time
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public Date getServerTime() throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
	return _api.getServerTime();
    }

    /**
     * Returns API server status
     * 
     * @return server status
     */
    @Override
    public int getStatus() {
	return _api.getStatus();
    }

    /**
     * Returns stop limit rate
     * 
     * @param tradeID
     *            trade id
     * @param stopLimitOrderType
     *            stop limit order type
     * @return stop limit order rate
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     */
    @Override
    public double getStopLimitRate(String tradeID, int stopLimitOrderType) throws ApiNotFoundException {
	// Declares only ApiNotFoundException, so the only failure a caller handles here is a trade id
	// that is not found.
	return _api.getStopLimitRate(tradeID, stopLimitOrderType);
    }

    /**
     * Returns stop limit rate on Entry order
     * 
     * @param orderID
     *            order id
     * @param stopLimitOrderType
     *            stop limit order type
     * @return stop limit order rate
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     */
    @Override
    public double getStopLimitRateOnEntry(String orderID, int stopLimitOrderType) throws ApiNotFoundException {
	// Same contract as getStopLimitRate, but keyed by an entry order id instead of a trade id.
	return _api.getStopLimitRateOnEntry(orderID, stopLimitOrderType);
    }

    /**
     * Returns tick history
     * 
     * @param pairID
     *            pair id
     * @param maxCount
     *            max count of tick elements
     * @param fromTime
     *            from time
     * @param toTime
     *            to time
     * @return list of ticks
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     * @throws ApiRestrictedException
     *             in case of server rejects request
     */
    @Override
    public TickList getTickHistory(String pairID, int maxCount, Date fromTime, Date toTime) throws ApiServerException, ApiConnectException, ApiParseException, ApiRestrictedException {
	return _api.getTickHistory(pairID, maxCount, fromTime, toTime);
    }

    /**
     * Returns current open trades
     * 
     * @return list of trades
     * @see cytalor.api.interfaces.TradeList
     */
    @Override
    public TradeList getTrades() {
	return _api.getTrades();
    }

    /**
     * Returns transactions history
     * 
     * @param fromTransactionID
     *            from transaction id
     * @param toTransactionID
     *            to transaction id
     * @param fromTime
     *            from time
     * @param toTime
     *            to time
     * @param accountID
     *            account id
     * @param pairID
     *            pair id
     * @return list of transactions
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public TransactionList getTransactionsHistory(String fromTransactionID, String toTransactionID, Date fromTime, Date toTime, String accountID, String pairID) throws ApiRestrictedException, ApiConnectException,
	    ApiParseException, ApiServerException {
	return _api.getTransactionsHistory(fromTransactionID, toTransactionID, fromTime, toTime, accountID, pairID);
    }

    /**
     * Returns user information
     * 
     * @see cytalor.api.interfaces.UserInfo
     * @return user info
     */
    @Override
    public UserInfo getUserInfo() {
	return _api.getUserInfo();
    }

    /**
     * Returns current API versions
     * 
     * @return api version
     */
    @Override
    public String getVersion() {
	return _api.getVersion();
    }

    /**
     * Hedges group trade
     * 
     * @param tradeID
     *            trade id
     * @param lots
     *            lot sizes
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String hedgeGroupTrade(String tradeID, LotList lots, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	return _api.hedgeGroupTrade(tradeID, lots, clientTag);
    }

    /**
     * Hedges trade
     * 
     * @param tradeID
     *            trade id
     * @param lotSize
     *            Lot Size
     * @param clientTag
     *            custom data associated with the group order
     * @return new order id
     * @throws ApiRestrictedException
     *             in case of server rejects request
     * @throws ApiNotFoundException
     *             in case of an object not found in client's client's internal
     *             collections
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     */
    @Override
    public String hedgeTrade(String tradeID, Double lotSize, String clientTag) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
	// lotSize is a boxed Double and is passed on unchanged, so a null reaches the rec as is.
	return _api.hedgeTrade(tradeID, lotSize, clientTag);
    }

    /**
     * Login request
     * 
     * @param entryName
     *            host to connect
     * @param loginName
     *            login
     * @param password
     *            password
     * @param apiID
     *            api id
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     * @throws ApiRestrictedException
     *             in case of server rejects request
     */
    @Override
    public void login(String entryName, String loginName, String password, String apiID) throws ApiConnectException, ApiParseException, ApiServerException, ApiRestrictedException {
	// Four-argument login. The argument order is entryName, loginName, password, apiID, all
	// Strings, so a swap still compiles.
	_api.login(entryName, loginName, password, apiID);
    }

    /**
     * Logout request
     * 
     * @throws ApiRestrictedException
     *             in case of server rejects request
     */
    @Override
    public void logout() throws ApiRestrictedException {
	// Can also be reached from the shutdown hook through the rec, so a rec may see logout more
	// than once.
	_api.logout();
    }

    /**
     * Removes API listener
     * 
     * @param l
     *            listener
     * @see cytalor.api.interfaces.ApiListener
     * @throws NullPointerException
     *             in case of param is null
     */
    @Override
    public void removeApiListener(ApiListener l) {
	_api.removeApiListener(l);
    }

    /**
     * Sets entry server
     * 
     * @param host
     *            trader server address
     * @param port
     *            trader server port
     * @throws NullPointerException
     *             in case of param is null
     */
    @Override
    public void setEntryServer(String host, int port) {
	// host and port are forwarded with no local validation.
	_api.setEntryServer(host, port);
    }

    /**
     * Enables/disables pair messages filtering by pair id
     * 
     * @param filterPairMessage
     *            true if need to filter, else false
     */
    @Override
    public void setFilterPairMessage(boolean filterPairMessage) {
	_api.setFilterPairMessage(filterPairMessage);
    }

    /**
     * Links two pending orders to each other.
     * 
     * @param orderID1
     *            order id1
     * @param orderID2
     *            order id2
     * @throws ApiConvertException
     *             in case of conversion fails
     * @throws ApiServerException
     *             in case of server fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiRestrictedException
     *             in case of server rejects request
     */
    @Override
    public void setOCOLink(String orderID1, String orderID2) throws ApiConvertException, ApiServerException, ApiParseException, ApiConnectException, ApiRestrictedException {
	_api.setOCOLink(orderID1, orderID2);
    }

    /**
     * Sets custom request timeout
     * 
     * @param requestTimeout
     *            timeout value in milliseconds
     */
    @Override   
    public void setRequestTimeout(int requestTimeout) {
	// The value is in milliseconds, according to the Javadoc above, and is forwarded unchanged. No
	// range check is made here.
	_api.setRequestTimeout(requestTimeout);
    }

    /**
     * Updates pair subscription
     * @param pairId pair id
     * @param isSubscribe true to subscribe, else false
     * @return pairs groups
     * @throws ApiServerException
     * @throws ApiConnectException
     * @throws ApiParseException
     * @throws ApiRestrictedException
     * @throws ApiConvertException
     */
    @Override
    public GroupsPairList updatePairSubscribtion(String pairId, boolean isSubscribe)
	throws ApiServerException, ApiConnectException, ApiParseException, ApiRestrictedException, ApiConvertException {
	// isSubscribe chooses between subscribing and unsubscribing. Both go through the same call.
	return _api.updatePairSubscribtion(pairId, isSubscribe);
    }

    /**
     * Check user request
     * 
     * @param entryName
     *            host to connect
     * @param loginName
     *            login
     * @param password
     *            password
     * @param apiID
     *            api id
     * @throws ApiConnectException
     *             in case of connection equipment fails
     * @throws ApiParseException
     *             in case parsng of server reply fails
     * @throws ApiServerException
     *             in case of server fails
     * @throws ApiRestrictedException
     *             in case of server rejects request
     */
    @Override
    public void checkUser(String entryName, String loginName, String password, String apiID) throws ApiConnectException, ApiParseException, ApiServerException, ApiRestrictedException {
	// Same argument order as the four-argument login.
	_api.checkUser(entryName, loginName, password, apiID);
    }

    /*
     * (non-Javadoc)
     * 
     * @see cytalor.api.interfaces.Api#login(java.lang.String,
     * java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void login(String entryName, String loginName, String password, String lang, String apiID) 
        throws ApiConnectException, ApiParseException, ApiServerException, ApiRestrictedException {
        // Overload of login that also forwards lang. The four-argument login passes none.
        _api.login(entryName, loginName, password, lang, apiID);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#createEntryLimitOrder(java.lang.String, java.lang.String, double, int, double, double, java.lang.String, cytalor.api.interfaces.LotList, double, double, double, double)
     */
    @Override
    public String createEntryLimitOrder(String accountID, String pairID,  double lotCount, int buySell, double rate, double traderRange,  
            String clientTag, LotList lots, double entryDistance, double stopTrailDistance, double stopRate, double limitRate) 
        throws ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException {
                // The twelve arguments go on in the same order. Most of them are doubles, so a
                // reordering here would compile and silently change the meaning of each rate and
                // distance.
                return _api.createEntryLimitOrder(accountID,  pairID,  lotCount, buySell,  rate, traderRange,  
                    clientTag, lots, entryDistance, stopTrailDistance, stopRate, limitRate);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#createEntryStopOrder(java.lang.String, java.lang.String, double, int, double, double, java.lang.String, cytalor.api.interfaces.LotList, double, double, double, double)
     */
    @Override
    public String createEntryStopOrder(String accountID, String pairID,  double lotCount,  int buySell, double rate,  
            double traderRange,  String clientTag,  LotList lots, 
            double entryDistance, double stopTrailDistance, double stopRate, double limitRate) 
        throws ApiNotFoundException,  ApiRestrictedException,  ApiConvertException,  ApiConnectException, ApiParseException, ApiServerException {
                // Same argument order as the entry limit form. Rate, traderRange, entryDistance,
                // stopTrailDistance, stopRate and limitRate are all doubles, and nothing checks
                // their order.
                return _api.createEntryStopOrder(accountID,  pairID,  lotCount,  buySell, rate,  
                    traderRange,  clientTag,  lots, entryDistance, stopTrailDistance, stopRate, limitRate);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#createInitOrder(java.lang.String, java.lang.String, double, int, double, java.lang.String, cytalor.api.interfaces.LotList, double, double, double)
     */
    @Override
    public String createInitOrder(String accountID, String pairID, double lotCount, int buySell, double traderRange, 
            String clientTag, LotList lots, double stopTrailDistance, double stopRate, double limitRate) 
        throws ApiConvertException, ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiNotFoundException {
                // Has no entryDistance, unlike the entry forms. stopTrailDistance, stopRate and
                // limitRate follow lots in that order.
                return _api.createInitOrder(accountID,  pairID,  lotCount,  buySell,  traderRange,  
                    clientTag,  lots, stopTrailDistance, stopRate, limitRate);
    }

    @Override
    public NewsList getNewsList() {
	return _api.getNewsList();
    }

    @Override
    public NewsText getNewsText(String uin, String source_url) 
        throws ApiRestrictedException, ApiConnectException, ApiServerException, ApiParseException {
        // uin and source_url are forwarded unchanged.
        return _api.getNewsText(uin, source_url);    
    }        

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#acceptRejectedOrder(cytalor.api.interfaces.Order)
     */
    @Override
    public void acceptRejectedOrder(Order order) 
        throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
        // Takes the Order object instead of its id. Unlike the id form, it declares no
        // ApiNotFoundException.
        _api.acceptRejectedOrder(order);
    }
   
    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#acceptRejectedOrder(cytalor.api.interfaces.Order, double)
     */
    @Override
    public void acceptRejectedOrder(Order order, double traderRange) 
        throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
        // Also forwards a traderRange. The single-argument Order form passes none.
        _api.acceptRejectedOrder(order, traderRange);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#deleteOrder(cytalor.api.interfaces.Order)
     */
    @Override
    public void deleteOrder(Order order) 
        throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
        // Order-object form of deleteOrder. Unlike the id form, it declares no
        // ApiNotFoundException.
        _api.deleteOrder(order);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#getUseChartSystem()
     */
    @Override
    public boolean getUseChartSystem() {
        return _api.getUseChartSystem();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#setUseChartSystem(boolean)
     */
    @Override
    public void setUseChartSystem(boolean useChartSystem) {
        _api.setUseChartSystem(useChartSystem);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#getPairsGroups()
     */
    @Override
    public PairsGroupList getPairsGroups() {
        return _api.getPairsGroups();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#getFeedStatus()
     */
    @Override
    public int getFeedStatus() {
        return _api.getFeedStatus();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#createBinaryOption(java.lang.String, java.lang.String, double, cytalor.api.enums.BOExpirationType, int, java.lang.String)
     */
    @Override
    public String createBinaryOption(
            String accountID, 
            String pairID, 
            double amount,
            BOExpirationType expirationType, 
            int callPut, 
            String clientTag) 
        throws ApiConvertException, ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiNotFoundException {
                return _api.createBinaryOption(accountID, pairID, amount, expirationType, callPut, clientTag);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#deleteBinaryOption(java.lang.String)
     */
    @Override
    public void deleteBinaryOption(String optionID) 
        throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiNotFoundException {
        _api.deleteBinaryOption(optionID);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#acceptBinaryOption(java.lang.String)
     */
    @Override
    public void acceptBinaryOption(String optionID) 
        throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiNotFoundException {
        _api.acceptBinaryOption(optionID);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#getBinaryOptions()
     */
    @Override
    public BinaryOptionList getBinaryOptions() {
        return _api.getBinaryOptions();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#getBinaryOptionPayout(java.lang.String, cytalor.api.enums.BOExpirationType, java.lang.String)
     */
    @Override
    public double getBinaryOptionPayout(
           String pairId, BOExpirationType expirationType, String custID) 
        throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
                return _api.getBinaryOptionPayout(pairId, expirationType, custID);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#getBinaryOptionExpDates(java.lang.String)
     */
    @Override
    public OptionExpirationDateList getBinaryOptionExpDates(String pairID) 
        throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
        return _api.getBinaryOptionExpDates(pairID);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#getBinaryOptionsHistory(java.lang.String, int)
     */
    @Override
    public BinaryOptionList getBinaryOptionsHistory(String accountID, int count) 
        throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
        return _api.getBinaryOptionsHistory(accountID, count);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#sendTradingCommands(cytalor.api.dispatch.commands.interfaces.ICommandParametersList)
     */
    @Override
    public IDispatchResponse sendTradingCommands(final ICommandParametersList commandList) 
        throws  ApiConvertException, 
                ApiRestrictedException,
                ApiNotFoundException, 
                ApiConnectException, 
                ApiParseException, 
                ApiServerException {
                    // This overload rejects an empty list here, before anything reaches the rec. A
                    // null list fails with NullPointerException on isEmpty(). The single-command
                    // overload below has no such check.
                    if (commandList.isEmpty()) 
                        throw new ApiRestrictedException("Commands shoud not be empty", ApiException.CAN_NOT_BE_CALLED_NOT_ENOUGH_DATA);
                        
                    // Reached only with a non-empty list.
                    return _api.sendTradingCommands(commandList);    
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newCommandList()
     */
    @Override
    public ICommandParametersList newCommandList() {
        return _api.newCommandList();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newInitOrderCommand()
     */
    @Override
    public IInitOrderCommand newInitOrderCommand() {
        return _api.newInitOrderCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newInitGroupOrderCommand()
     */
    @Override
    public IInitGroupOrderCommand newInitGroupOrderCommand() {
        return _api.newInitGroupOrderCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newCloseOrderCommand()
     */
    @Override
    public ICloseOrderCommand newCloseOrderCommand() {
        return _api.newCloseOrderCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newCloseGroupOrderCommand()
     */
    @Override
    public ICloseGroupOrderCommand newCloseGroupOrderCommand() {
        return _api.newCloseGroupOrderCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newHedgeTradeCommand()
     */
    @Override
    public IHedgeTradeCommand newHedgeTradeCommand() {
        return _api.newHedgeTradeCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newHedgeGroupTradeCommand()
     */
    @Override
    public IHedgeGroupTradeCommand newHedgeGroupTradeCommand() {
        return _api.newHedgeGroupTradeCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#sendTradingCommands(cytalor.api.dispatch.commands.interfaces.ICommandParameters)
     */
    @Override
    public IDispatchResponse sendTradingCommands(ICommandParameters param) throws ApiConvertException, ApiRestrictedException, ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException {
        // Unlike the list overload, this does no local check. The parameter goes to the rec
        // exactly as given, including null.
        return _api.sendTradingCommands(param);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newFifoCloseOrderCommand()
     */
    @Override
    public IFifoCloseOrderCommand newFifoCloseOrderCommand() throws ApiRestrictedException {
        // The FIFO factories declare ApiRestrictedException, so, unlike the other command
        // factories, creating the command can itself be refused.
        return _api.newFifoCloseOrderCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newFifoCloseGroupOrderCommand()
     */
    @Override
    public IFifoCloseGroupOrderCommand newFifoCloseGroupOrderCommand() throws ApiRestrictedException {
        return _api.newFifoCloseGroupOrderCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newFifoLimitOnTradeCommand()
     */
    @Override
    public IFifoLimitOnTradeCommand newFifoLimitOnTradeCommand() throws ApiRestrictedException {
        return _api.newFifoLimitOnTradeCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newFifoStopOnTradeCommand()
     */
    @Override
    public IFifoStopOnTradeCommand newFifoStopOnTradeCommand() throws ApiRestrictedException {
        return _api.newFifoStopOnTradeCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newFifoTrailOnTradeCommand()
     */
    @Override
    public IFifoTrailOnTradeCommand newFifoTrailOnTradeCommand() throws ApiRestrictedException {
        return _api.newFifoTrailOnTradeCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newEntryStopOrderCommand()
     */
    @Override
    public IEntryStopOrderCommand newEntryStopOrderCommand() {
        return _api.newEntryStopOrderCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newEntryLimitOrderCommand()
     */
    @Override
    public IEntryLimitOrderCommand newEntryLimitOrderCommand() {
        return _api.newEntryLimitOrderCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newEntryStopGroupOrderCommand()
     */
    @Override
    public IEntryStopGroupOrderCommand newEntryStopGroupOrderCommand() {
        return _api.newEntryStopGroupOrderCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newEntryLimitGroupOrderCommand()
     */
    @Override
    public IEntryLimitGroupOrderCommand newEntryLimitGroupOrderCommand() {
        return _api.newEntryLimitGroupOrderCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newFifoStopOnGroupTradeCommand()
     */
    @Override
    public IFifoStopOnGroupTradeCommand newFifoStopOnGroupTradeCommand() throws ApiRestrictedException {
        // Declares ApiRestrictedException like the other FIFO factories, so callers must handle a
        // refusal at creation time.
        return _api.newFifoStopOnGroupTradeCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newFifoLimitOnGroupTradeCommand()
     */
    @Override
    public IFifoLimitOnGroupTradeCommand newFifoLimitOnGroupTradeCommand() throws ApiRestrictedException {
        return _api.newFifoLimitOnGroupTradeCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#newFifoTrailOnGroupTradeCommand()
     */
    @Override
    public IFifoTrailOnGroupTradeCommand newFifoTrailOnGroupTradeCommand() throws ApiRestrictedException {
        return _api.newFifoTrailOnGroupTradeCommand();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#resendPassword(java.lang.String, java.lang.String)
     */
    @Override
    public void resendPassword(String login, String schema) throws ApiException {
        _api.resendPassword(login, schema);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#setDefaultAmount(cytalor.api.interfaces.Account, java.lang.Double, boolean)
     */
    @Override
    public String setDefaultAmount(
            Account acc, Double newDefaultAmount, boolean asDApct) 
        throws ApiRestrictedException, ApiServerException, ApiParseException, ApiConnectException {
            // newDefaultAmount is a boxed Double passed on unchanged. asDApct is forwarded as
            // given.
            return _api.setDefaultAmount(acc, newDefaultAmount, asDApct);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#getPipValue(cytalor.api.interfaces.Pair)
     */
    @Override
    public double getPipValue(Pair pair) throws ApiRestrictedException, ApiServerException, ApiParseException, ApiConnectException {
        return _api.getPipValue(pair);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#deleteMessage(java.lang.String)
     */
    @Override
    public void deleteMessage(String messageID) throws ApiServerException, ApiConnectException, ApiParseException {
        _api.deleteMessage(messageID);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#isOnlyChartsAllowed()
     */
    @Override
    public boolean isOnlyChartsAllowed() {
        return _api.isOnlyChartsAllowed();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#startFeed()
     */
    @Override
    public void startFeed() {
        _api.startFeed();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#stopFeed()
     */
    @Override
    public void stopFeed() {
        _api.stopFeed();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#getBreakIntervals()
     */
    @Override
    public BreakIntervalList getBreakIntervals() {
        return _api.getBreakIntervals();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#getSummary()
     */
    @Override
    public Summary getSummary()
    {
        return _api.getSummary();
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#setProxyAddress(java.lang.String)
     */
    @Override
    public void setProxyAddress(String proxyAddress) {
        // Only stores the proxy address through the rec. The port is set separately by
        // setProxyPort.
        _api.setProxyAddress(proxyAddress);
    }

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#setProxyPort(int)
     */
    @Override
    public void setProxyPort(int proxyPort) {
        _api.setProxyPort(proxyPort);
    } 

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#getBinaryOpenBetsCount()
     */
    @Override
    public BinaryBetsCountList getBinaryOpenBetsCount() throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
        return _api.getBinaryOpenBetsCount();
    } 

    /* (non-Javadoc)
     * @see cytalor.api.interfaces.Api#getLineChartHistory(java.lang.String, java.util.Date, java.util.Date, int)
     */
    @Override
    public LineChartList getLineChartHistory(String pair, Date timeFrom, Date timeTo, int interval) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException {
        return _api.getLineChartHistory(pair, timeFrom, timeTo, interval);
    } 

    
    /**
     * Exists only to pass the three factories to ApiRec. The no-argument form picks the default
     * implementations, and the other takes them from the caller.
     */
    static class TraderApiRec  extends ApiRec{

        public TraderApiRec() {
            // The default factory set used by the public TraderApi constructor.
            super(new DataRequestFactory(), 
                  new MessengerFactory(), 
                  new ConnectionPropertiesReader());
        }

        /**
         * Package-private, matching the TraderApi constructor that takes injected factories.
         */
        TraderApiRec(
                DataRequestFactoryInterface dataRequestFactory,
                MessengerFactoryInterface messengerFactory,
                ConnectionPropertiesReaderInterface connectionPropertiesReader) {
            super(dataRequestFactory,
                  messengerFactory,
                  connectionPropertiesReader);
        }
        
    }
    
    
}
