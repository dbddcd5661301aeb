/*
 * Implements the public trading Api as a facade over cached account, pair, order and trade
 * records, which live in an ApiDataContainer, and a DataProvider that sends requests to the
 * server. Most request methods log their arguments, check connection state and validate input
 * against the cached records before passing the work to the DataProvider. Plain getters return
 * records straight from the container. The container, the DataProvider and the CommandsBuilder are
 * all created in the constructor and share this instance or the container, so they see the same
 * session and cached lists. Stop, limit and entry order rates are checked against a signed bound
 * built from the pair's multiplier and a conditional distance. Login needs container status 0, and
 * many later calls need status 1 through testConnection.
 */
package cytalor.api.data;

import cytalor.api.cmn.actPrp.CytalorProperties;
import cytalor.api.cmn.connection.ConnectionPropertiesReaderInterface;
import cytalor.api.cmn.connection.DataRequestFactoryInterface;
import cytalor.api.cmn.data.BinaryBetsCountRecList;
import cytalor.api.cmn.data.CandleRecList;
import cytalor.api.cmn.data.GroupsPairRecList;
import cytalor.api.cmn.data.LineChartRecList;
import cytalor.api.cmn.data.LotRecList;
import cytalor.api.cmn.data.PairsGroupRecList;
import cytalor.api.cmn.data.RulesRec;
import cytalor.api.cmn.data.ValueChecker;
import cytalor.api.cmn.messenger.MessengerFactoryInterface;
import cytalor.api.data.containers.ApiDataContainer;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Logger;

public class ApiRec implements Api
{
    /**
     * Instance logger for this class; request methods log their arguments at info level, and
     * passwords are written as *** rather than in clear.
     */
    private final Logger _logger = Logger.getLogger(ApiRec.class.getName());
    /**
     * Classpath resource read by readVersionFromProperties; the leading slash makes
     * Class.getResource resolve it from the classpath root instead of relative to this package.
     */
    private final static String FXTRADER_API_PROPERTIES = "/FXTraderApi.properties";

    /**
     * Session state and cached server data; it is also handed to the CommandsBuilder in the
     * constructor, so commands and validations read the same lists.
     */
    private final ApiDataContainer _apiData;
    private final DataProvider _dataProvider;
    /**
     * Cache for getVersion; null means the properties file has not been read yet.
     */
    private String _version = null;
    /**
     * Only stored and returned by the chart-system accessors in this class; starts as true.
     */
    private boolean _useChartSystem = true;
    /**
     * Proxy settings are read only when login runs, so they must be set before login to reach the
     * container; the port stays 0 until setProxyPort is called.
     */
    private String proxyAddress;
    private int proxyPort;
    /**
     * Turns a command list into the single request string that sendTradingCommands sends.
     */
    private final CommandsBuilder builder;

    /**
     * The container and the DataProvider both receive this instance, so they can call back into
     * the same facade that owns them.
     */
    public ApiRec(DataRequestFactoryInterface dataRequestFactory,
           MessengerFactoryInterface messengerFactory,
           ConnectionPropertiesReaderInterface connectionPropertiesReader)
    {
        _apiData = new ApiDataContainer(this, messengerFactory, connectionPropertiesReader);
        _dataProvider = new DataProvider(this, dataRequestFactory);
        // Built last because it takes the container created two steps earlier.
        builder = new CommandsBuilder(_apiData);
    }

    public ApiDataContainer getDataContainer()
    {
        return _apiData;
    }

    public DataProvider getDataProvider()
    {
        return _dataProvider;
    }

    /**
     * Returns true only when exactly one element is true. Examples: {true, false} gives true;
     * {true, true} returns false as soon as the second true is seen; {false, false} gives false; a
     * null array gives false. The history queries use it to demand exactly one starting filter.
     */
    static boolean isOneBool(boolean[] arr)
    {
        boolean res = false;
        if (arr == null) {
            return false;
        }
        for (int pos = 0; pos < arr.length; pos++) {
            if (arr[pos]) {
                // A second true ends the scan early with false, since the array can no longer hold
                // exactly one.
                if (res) {
                    return false;
                } else {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Reads the API-Version entry from the bundled properties file. A missing resource, a failed
     * read and a missing key all yield the text "Unknown version".
     */
    private String readVersionFromProperties()
    {
        String version = null;
        Properties properties = null;
        URL url = getClass().getResource(FXTRADER_API_PROPERTIES);
        if (url == null)
        {
            version = "Unknown version";
        } else
        {
            properties = new Properties();
            // The URL content is cast to InputStream; try-with-resources closes it even when load
            // throws.
            try (InputStream in = (InputStream)url.getContent())
            {
                properties.load(in);
            }
            catch(IOException e)
            {
                version = "Unknown version";
                // A read failure returns at once, so the hyphen replacement below is not applied
                // to the fallback text.
                return version;
            }
            version = properties.getProperty("API-Version", "Unknown version");
            // Hyphens become dots, so a stored value "a-b" is returned as "a.b".
            version = version.replace('-', '.');
        }
        return version;
    }

    /**
     * Reads the version on the first call and caches it; a first read that fell back to "Unknown
     * version" is cached too, so later calls never retry the file.
     */
    @Override
    public String getVersion()
    {
        if (_version == null)
            _version = readVersionFromProperties();
        return _version;
    }

    /**
     * Listener storage lives in the container's notifier; the add, remove and list methods here
     * only forward to it.
     */
    @Override
    public void addApiListener(ApiListener l)
    {
        _apiData.getNotifier().addApiListener(l);
    }

    @Override
    public void removeApiListener(ApiListener l)
    {
        _apiData.getNotifier().removeApiListener(l);
    }

    @Override
    public ApiListener[] getApiListeners()
    {
        return _apiData.getNotifier().getApiListeners();
    }

    /**
     * The timeout is set through the static CytalorProperties accessor, not on this instance.
     */
    @Override
    public void setRequestTimeout(int milliseconds)
    {
        _logger.info("setRequestTimeout(" + milliseconds + ")");
        CytalorProperties.getProperties().setRequestTimeout(milliseconds);
    }

    /**
     * Status and feed status come straight from the container; testConnection treats 1 as Online
     * and testDisconnection treats 0 as Offline.
     */
    @Override
    public int getStatus()
    {
        return this.getDataContainer().getStatus();
    }

    @Override
    public int getFeedStatus()
    {
        return this.getDataContainer().getFeedStatus();
    }

    /**
     * Same as the five-argument login with a null language.
     */
    @Override
    public void login(String entryName, String loginName, String password, String apiID) throws
            ApiConnectException, ApiParseException, ApiServerException, ApiRestrictedException
    {
        login(entryName, loginName, password, null, apiID);
    }

    @Override
    public void login(String entryName, String loginName, String password,
                      String language, String apiID) throws ApiConnectException, ApiParseException,
            ApiServerException, ApiRestrictedException
    {
        _logger.info("login(" + entryName + ", " + loginName + ", ***, " + language + ", " + apiID + ")");
        // Throws before anything reaches the container if already connected or if the entry name,
        // login name or password is missing; it also sets the user agent on the session.
        checkLogonParams(entryName, loginName, password, language, apiID);
        // The proxy values passed here are whatever the setters stored before this call.
        _apiData.login(entryName, loginName, password, language, proxyAddress, proxyPort);

    }

    /**
     * Stops the container without any status check; logout and finalize both use it.
     */
    public void doLogout()
    {
        _apiData.stop();
    }

    /**
     * Guard for server requests: any status other than 1 throws with
     * CAN_NOT_EXECUTE_NOT_ONLINE_STATE.
     */
    private void testConnection() throws ApiRestrictedException
    {
        if (this.getStatus() != 1)
        {
            String message = "Can not execute request while status is not Online.";
            _logger.info(message);
            throw new ApiRestrictedException(message, ApiException.CAN_NOT_EXECUTE_NOT_ONLINE_STATE);
        }
    }

    private void testFeedConnection() throws ApiRestrictedException
    {
    }

    /**
     * Rejects only status 0, so logout is allowed in every other status, not just status 1.
     */
    private void testDisconnection() throws ApiRestrictedException
    {
        if(this.getStatus() == 0)
        {
            String message = "Can not execute request while status is Offline.";
            _logger.info(message);
            throw new ApiRestrictedException(message, ApiException.CAN_NOT_EXECUTE_OFFLINE_STATE);
        }
    }

    /**
     * When the garbage collector finalizes this instance, the container is stopped without the
     * status check that logout applies.
     */
    @Override
    protected void finalize() throws Throwable
    {
        this.doLogout();
        super.finalize();
    }

    @Override
    public void logout() throws ApiRestrictedException
    {
        _logger.info("logout()");
        // Throws CAN_NOT_EXECUTE_OFFLINE_STATE when the status is already 0, rather than stopping
        // a second time.
        testDisconnection();
        this.doLogout();
    }

    @Override
    public UserInfo getUserInfo()
    {
        return this.getDataContainer().getUserInfo();
    }

    @Override
    public OrderList getOrders()
    {
        return this.getDataContainer().getOrders();
    }

    /**
     * Package-private typed variant; the validation code here needs the concrete record lists for
     * lookups such as tryGetOrderRec.
     */
    OrderRecList getOrdersRec()
    {
        return this.getDataContainer().getOrders();
    }

    /**
     * Public getters return the interface types, while the package-private Rec variants return the
     * concrete record lists that the rate checks and lookups in this class use.
     */
    @Override
    public PairList getPairs()
    {
        return this.getPairsRec();
    }

    PairRecList getPairsRec()
    {
        return this.getDataContainer().getPairs();
    }

    @Override
    public PairsGroupList getPairsGroups()
    {

        return this.getPairsGroupsRec();
    }

    public PairsGroupRecList getPairsGroupsRec()
    {
        return this.getDataContainer().getPairsGroupList();
    }

    @Override
    public AccountList getAccounts()
    {
        return this.getAccountsRec();
    }

    AccountRecList getAccountsRec()
    {
        return this.getDataContainer().getAccounts();
    }

    @Override
    public TradeList getTrades()
    {
        return this.getTradesRec();
    }

    TradeRecList getTradesRec()
    {
        return this.getDataContainer().getTrades();
    }

    @Override
    public Rules getRules()
    {
        return this.getRulesRec();
    }

    RulesRec getRulesRec()
    {
        return this.getDataContainer().getRules();
    }

    @Override
    public NewsList getNewsList()
    {
        return this.getNewsRec();
    }

    private NewsRecList getNewsRec()
    {
        return this.getDataContainer().getNews();
    }

    @Override
    public ChartIntervalList getChartIntervals()
    {
        return this.getDataContainer().getChartIntervals();
    }

    /**
     * Picks the conditional distance by precedence, with zero meaning not set at each level.
     * Example: pair 0, account 3, rules 5 gives 3; pair 0, account 0 gives 5; pair 2 gives 2
     * whatever the account says. A null pair or null account skips that level.
     */
    private Double getDefaultCondDistance(Pair pair, Account a)
    {
        Double result;

        if (pair != null)
        {
            // A non-zero pair value returns at once, so the rules and the account are not read.
            double condDistance = pair.getConditionalDistance();
            if (condDistance != 0)
                return condDistance;
        }

        // The rules value is read whenever the pair gives no distance, even if the account value
        // wins below.
        double defCondDistance = this.getRulesRec().getConditionalDistance();

        if (a == null)
        {
            result = defCondDistance;
        } else
        {
            double condDistance = a.getConditionalDistance();
            if (condDistance == 0)
                condDistance = defCondDistance;

            result = condDistance;
        }

        return result;
    }

    /**
     * The account is resolved by ID through getAccountRec; if that yields null,
     * getDefaultCondDistance falls back to the pair or rules distance.
     */
    @Override
    public double getEntryStopLimitRate(String pairID, int stopLimitOrderType, int buySell, String accountID) throws
            ApiNotFoundException, ApiRestrictedException
    {
        return this.getEntryStopLimitRate(pairID, stopLimitOrderType, buySell, getAccountsRec().getAccountRec(accountID));
    }

    /**
     * Returns a signed bound: a positive result is a minimum rate and a negative result is a
     * maximum, given by its magnitude, as validateRateRange reads it. Example with side 1,
     * multiplier 0.0001, distance 5 and open rate 1.2000: 0.0005 + 1.2000 = 1.2005. With side -1:
     * -0.0005 + 1.2000 = 1.1995, negated to -1.1995, an upper bound of 1.1995.
     */
    public double getEntryStopLimitRate(String pairID, int stopLimitOrderType, int buySell, AccountRec account) throws
            ApiNotFoundException, ApiRestrictedException
    {
        _logger.info("getEntryStopLimitRate(" + pairID + ", " + stopLimitOrderType + ", " + buySell + ")");

        // The pair is used directly below, so the lookup must yield a pair for the method to go
        // on.
        PairRec pair = this.getPairsRec().tryGetPairRec(pairID);

        double condDistance = getDefaultCondDistance(pair, account);

        // The side factor depends on the order type and the buy or sell direction; it signs the
        // distance here and the whole rate at the end.
        int side = pair.getSide(stopLimitOrderType, buySell);

        double resultRate = side * pair.getMultiplier() * condDistance;

        double openRate = pair.getOpenRate(buySell);

        // Only type 3 can widen the distance. When the gap between close and open rates is larger,
        // the distance becomes that gap plus one multiplier. The magnitude of the product above is
        // compared, so side -1 is treated like side 1.
        if (stopLimitOrderType == 3)
        {
            double closeRate = pair.getCloseRate(buySell);
            if (Math.abs(resultRate) < Math.abs(closeRate - openRate))
            {
                // Example: open 1.2000, close 1.1990, distance 0.0005 as above. The gap 0.0010 is
                // larger, so the distance becomes side × (0.0010 + 0.0001) = 0.0011, and with side
                // 1 the bound is 1.2011.
                resultRate = side * (Math.abs(closeRate - openRate) + pair.getMultiplier());
            }
        }

        // The distance is applied around the open rate for the requested direction.
        resultRate = (resultRate + openRate);

        // Multiplying by side again leaves the magnitude as a rate and moves the direction into
        // the sign of the result.
        resultRate = (side * resultRate);

        return resultRate;
    }

    /**
     * Builds the stop or limit bound for an open trade from its current close rate, with the
     * distance cut by one multiplier. Example: close 1.2000, multiplier 0.0001, distance 5, side 1
     * gives 1.2000 + 0.0004 = 1.2004; side -1 gives 1.1996, returned as -1.1996. testStopLimitRate
     * then needs rates strictly beyond this bound.
     */
    @Override
    public double getStopLimitRate(String tradeID, int StopLimitOrderType) throws ApiNotFoundException
    {
        _logger.info("getStopLimitRate(" + tradeID + ", " + StopLimitOrderType + ")");
        TradeRec trade = getTradesRec().tryGetTradeRec(tradeID);
        PairRec pair = trade.getPairRec();

        // The account comes from getAccount on the trade's account ID; a null result falls back to
        // the pair or rules distance.
        double condDistance = getDefaultCondDistance(pair, getAccountsRec().getAccount(trade.getAccountID()));

        int side = pair.getSide(StopLimitOrderType, trade.getBuySell());

        double resultRate = trade.getCurCloseRate() + side * pair.getMultiplier() * (condDistance - 1);

        resultRate = (side * resultRate);

        return resultRate;
    }

    /**
     * Rejects a rate that is zero or negative, then checks it against the signed bound: with a
     * positive bound the rate must be at least the bound, with a negative one at most its
     * magnitude. Both the raw double comparison and pair.cmpRates must place the rate beyond the
     * bound before it is rejected; when cmpRates reports the two as equal, the rate passes.
     * Example: bound 1.2005 and rate 1.2003 throw "should be >= 1.2005".
     */
    private void validateRateRange(double rate, double resultRate, PairRec pair) throws ApiRestrictedException
    {
        testFeedConnection();

        if (rate <= 0)
            throw new ApiRestrictedException("Invalid rate " + rate + ". rate can not be zero or negative.", ApiException.WRONG_PARAMETER);

        if (resultRate > 0)
        {
            if ((rate < resultRate) && (pair.cmpRates(rate, resultRate) < 0))
                throw new ApiRestrictedException("Invalid rate " + pair.rateToString(rate) +
                        ". rate should be >= " + pair.rateToString(resultRate) + ".", ApiException.WRONG_PARAMETER);
        } else
        {
            // The negative-bound branch compares against the magnitude, so bound -1.1995 makes
            // 1.2000 fail with "should be <= 1.1995".
            if ((rate > Math.abs(resultRate)) && (pair.cmpRates(rate, Math.abs(resultRate)) > 0))
                throw new ApiRestrictedException("Invalid rate " + pair.rateToString(rate) +
                        ". rate should be <= " + pair.rateToString(Math.abs(resultRate)) + ".", ApiException.WRONG_PARAMETER);
        }
    }

    /**
     * The account may be null, as the group entry methods pass; the bound then uses the pair or
     * rules distance.
     */
    private void testEntryStopLimitRate(PairRec pair, double rate, int stopLimitOrderType, int buySell,
                                        AccountRec account) throws
            ApiRestrictedException, ApiNotFoundException
    {
        double resultRate = getEntryStopLimitRate(pair.getID(), stopLimitOrderType, buySell, account);

        validateRateRange(rate, resultRate, pair);
    }

    /**
     * Works like validateRateRange but with strict comparisons: a rate equal to the bound, by both
     * the raw test and cmpRates, is rejected. Example: bound 1.2004 and rate 1.2004 throw "should
     * be > 1.2004". The bound is computed before the rate's sign is checked, and it looks the
     * trade up again by ID.
     */
    private void testStopLimitRate(TradeRec trade, double rate, int stopLimitOrderType) throws
            ApiRestrictedException, ApiNotFoundException
    {
        testFeedConnection();

        double resultRate = getStopLimitRate(trade.getID(), stopLimitOrderType);

        PairRec pair = trade.getPairRec();

        if (rate <= 0)
            throw new ApiRestrictedException("Invalid rate " + rate + ". rate can not be zero or negative.", ApiException.WRONG_PARAMETER);

        if (resultRate > 0)
        {
            if ((rate <= resultRate) && (pair.cmpRates(rate, resultRate) <= 0))
                throw new ApiRestrictedException("Invalid rate " + pair.rateToString(rate) +
                        ". rate should be > " + pair.rateToString(resultRate) + ".", ApiException.WRONG_PARAMETER);
        } else
        {
            if ((rate >= Math.abs(resultRate)) && (pair.cmpRates(rate, Math.abs(resultRate)) >= 0))
                throw new ApiRestrictedException("Invalid rate " + pair.rateToString(rate) +
                        ". rate should be < " + pair.rateToString(Math.abs(resultRate)) + ".", ApiException.WRONG_PARAMETER);
        }
    }

    /**
     * Only order types 3 and 2 count as entry orders here; any other type throws ORDER_NOT_FOUND
     * even though the order exists. The bound starts from the entry order's own rate: rate 1.2000,
     * multiplier 0.0001, distance 5, side 1 gives 1.2000 + 0.0004 = 1.2004.
     */
    @Override
    public double getStopLimitRateOnEntry(String orderID, int stopLimitOrderType) throws ApiNotFoundException
    {
        _logger.info("getStopLimitRateOnEntry(" + orderID + ", " + stopLimitOrderType + ")");

        OrderRec order = this.getOrdersRec().tryGetOrderRec(orderID);

        if ((order.getOrderType() != 3) &&
                (order.getOrderType() != 2))
        {
            String message = "Entry order " + orderID + " was not found.";
            throw new ApiNotFoundException(message, ApiException.ORDER_NOT_FOUND);
        }

        PairRec pair = order.getPairRec();

        int side = pair.getSide(stopLimitOrderType, order.getBuySell());

        double condDistance = getDefaultCondDistance(pair, getAccountsRec().getAccount(order.getAccountID()));

        double resultRate = order.getRate() + side * pair.getMultiplier() * (condDistance - 1);

        resultRate = side * resultRate;

        return resultRate;
    }

    /**
     * Uses validateRateRange, so on entry orders a rate equal to the bound passes, unlike the
     * strict trade checks in testStopLimitRate.
     */
    private void testStopLimitRateOnEntry(OrderRec order, double rate, int stopLimitOrderType) throws
            ApiRestrictedException, ApiNotFoundException
    {
        double resultRate = getStopLimitRateOnEntry(order.getID(), stopLimitOrderType);

        validateRateRange(rate, resultRate, order.getPairRec());
    }

    /**
     * Resolves the ID against the cached orders, then uses the two-argument overload with a trader
     * range of -1, which is forwarded unchanged to the DataProvider.
     */
    @Override
    public void acceptRejectedOrder(String orderID) throws ApiRestrictedException, ApiNotFoundException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("acceptRejectedOrder(" + orderID + ")");
        testConnection();
        OrderRec order = this.getOrdersRec().tryGetOrderRec(orderID);

        acceptRejectedOrder(order, -1);
    }

    /**
     * Only order types 11 and 10 can be accepted here; any other type throws WRONG_PARAMETER with
     * the "isn't rejected" message.
     */
    @Override
    public void acceptRejectedOrder(Order order, double traderRange) throws ApiRestrictedException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("acceptRejectedOrder(" + order.getID() + " , traderRange " + traderRange + ")");
        testConnection();
        if (order.getOrderType() != 11 &&
                order.getOrderType() != 10)
        {
            String msg = "Order(id: " + order.getID() + ") isn't rejected: ";
            throw new ApiRestrictedException(msg, ApiException.WRONG_PARAMETER);
        }
        _dataProvider.acceptRejectedOrder(order, traderRange);
    }

    @Override
    public void acceptRejectedOrder(Order order) throws ApiRestrictedException, ApiConnectException,
            ApiParseException, ApiServerException
    {
        _logger.info("acceptRejectedOrder(" + order.getID() + ")");
        testConnection();
        acceptRejectedOrder(order, -1);
    }

    /**
     * Checks the rate against the entry order's bound for type 7, then creates a conditional order
     * tied to the entry order's ID, with a trail distance of 0 in the slot that
     * changeStopTrailOnTrade fills.
     */
    @Override
    public String createStopOrderOnEntry(String orderID, double rate, String clientTag) throws
            ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException,
            ApiParseException, ApiServerException
    {
        _logger.info("createStopOrderOnEntry(" + orderID + ", " + rate + ", " + clientTag + ")");
        testConnection();

        OrderRec order = this.getOrdersRec().tryGetOrderRec(orderID);

        testStopLimitRateOnEntry(order, rate, 7);

        return _dataProvider.createCondOrder(order.getID(), order.getPairRec(), order.getAccountID(),
                rate, 0, 7, clientTag);
    }

    /**
     * Same flow as createStopOrderOnEntry, but with type 8 for both the check and the new
     * conditional order.
     */
    @Override
    public String createLimitOrderOnEntry(String orderID, double rate, String clientTag) throws
            ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException,
            ApiParseException, ApiServerException
    {
        _logger.info("createLimitOrderOnEntry(" + orderID + ", " + rate + ", " + clientTag + ")");
        testConnection();

        OrderRec order = this.getOrdersRec().tryGetOrderRec(orderID);

        testStopLimitRateOnEntry(order, rate, 8);

        return _dataProvider.createCondOrder(order.getID(), order.getPairRec(), order.getAccountID(),
                rate, 0, 8, clientTag);
    }

    /**
     * Two lookups serve two roles: the parent entry order supplies the bound for type 7, and the
     * stop order found under the parent's ID is the one whose rate is changed.
     */
    @Override
    public void changeStopRateOnEntry(String orderID, double rate) throws ApiRestrictedException,
            ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("changeStopRateOnEntry(" + orderID + ", " + rate + ")");
        testConnection();

        OrderRec parentOrder = this.getOrdersRec().tryGetOrderRec(orderID);

        OrderRec order = this.getOrdersRec().tryGetStopOrderRec(orderID);

        testStopLimitRateOnEntry(parentOrder, rate, 7);

        _dataProvider.changeOrderRate(order, rate);
    }

    /**
     * Same two-lookup flow as changeStopRateOnEntry, using the limit order attached to the parent
     * and type 8 for the bound.
     */
    @Override
    public void changeLimitRateOnEntry(String orderID, double rate) throws ApiRestrictedException,
            ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("changeLimitRateOnEntry(" + orderID + ", " + rate + ")");
        testConnection();

        OrderRec parentOrder = this.getOrdersRec().tryGetOrderRec(orderID);

        OrderRec order = this.getOrdersRec().tryGetLimitOrderRec(orderID);

        testStopLimitRateOnEntry(parentOrder, rate, 8);

        _dataProvider.changeOrderRate(order, rate);
    }

    @Override
    public void deleteStopOrderOnEntry(String orderID) throws ApiRestrictedException, ApiNotFoundException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("deleteStopOrderOnEntry(" + orderID + ")");
        testConnection();

        OrderRec order = this.getOrdersRec().tryGetStopOrderRec(orderID);

        // Uses the Order overload, which sends the delete without a second cache lookup.
        deleteOrder(order);
    }

    @Override
    public void deleteLimitOrderOnEntry(String orderID) throws ApiRestrictedException, ApiNotFoundException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("deleteLimitOrderOnEntry(" + orderID + ")");
        testConnection();

        OrderRec order = this.getOrdersRec().tryGetLimitOrderRec(orderID);

        // Goes through the String overload, which checks the connection again and looks the ID up
        // among the cached orders before sending.
        deleteOrder(order.getID());
    }

    /**
     * Hedging is refused before any lookup when the rules forbid it. The largest closable size is
     * the trade amount divided by the pair's lot size, for example 250000 / 100000 = 2.5. Asking
     * for 3 throws WRONG_LOTS_VALUE, 1 closes 1 lot, and any value of 0 or below closes all 2.5.
     * The trade's current close rate is sent along as the rate.
     */
    @Override
    public String closeTrade(String tradeID, double lots, boolean hedge, double traderRange,
                             String clientTag) throws ApiRestrictedException, ApiNotFoundException,
            ApiConnectException, ApiParseException, ApiServerException
    {

        _logger.info("closeTrade(" + tradeID + ", " + lots + ", " + hedge + ", " + traderRange + ", " + clientTag + ")");
        testConnection();
        testFeedConnection();

        if (hedge && !this.getRulesRec().isAllowHedging())
        {
            String message = "Hedging is not allowed.";
            throw new ApiRestrictedException(message, ApiException.HEDGING_NOT_ALLOWED);
        }

        TradeRec trade = this.getTradesRec().tryGetTradeRec(tradeID);

        PairRec pair = this.getPairsRec().tryGetPairRec(trade.getPairID());

        double maxLots = trade.getAmount() / pair.getLotSize();

        if (maxLots < lots)
        {
            String msg = "Wrong lots value. Maximum lot count is " + maxLots + ".";
            throw new ApiRestrictedException(msg, ApiException.WRONG_LOTS_VALUE);
        }

        return _dataProvider.closeTrade(tradeID, pair, trade.getCurCloseRate(), lots <= 0 ? maxLots : lots, hedge,
                traderRange, clientTag);
    }

    @Override
    public void deleteOrder(String orderID) throws ApiRestrictedException, ApiNotFoundException, ApiConnectException,
            ApiParseException, ApiServerException
    {
        _logger.info("deleteOrder(" + orderID + ")");
        testConnection();

        // The result is not used; the lookup only stands as a check that the ID is among the
        // cached orders before the delete request goes out.
        getOrdersRec().tryGetOrderRec(orderID);
        _dataProvider.deleteOrder(orderID);
    }

    /**
     * No cache lookup here; only the ID of the given object is sent.
     */
    @Override
    public void deleteOrder(Order order) throws ApiRestrictedException, ApiConnectException, ApiParseException,
            ApiServerException
    {
        _logger.info("deleteOrder(" + order.getID() + ")");
        testConnection();
        _dataProvider.deleteOrder(order.getID());
    }

    /**
     * Unlike closeTrade, hedging must be allowed whatever the call; lotCount is a nullable Double
     * forwarded as given, together with the trade's current close rate.
     */
    @Override
    public String hedgeTrade(String tradeID, Double lotCount, String clientTag) throws ApiRestrictedException,
            ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("hedgeTrade(" + tradeID + ", " + lotCount + ", " + clientTag + ")");
        testConnection();
        testFeedConnection();

        if (!this.getRulesRec().isAllowHedging())
        {
            String message = "Hedging is not allowed.";
            throw new ApiRestrictedException(message, ApiException.HEDGING_NOT_ALLOWED);
        }

        TradeRec trade = getTradesRec().tryGetTradeRec(tradeID);

        return _dataProvider.hedgeTrade(trade, trade.getCurCloseRate(), lotCount, clientTag);
    }

    /**
     * The lot list is required through ValueChecker.checkParam, but no maximum-lot check runs on
     * this path; the list goes to closeManagedTrade with the trade's current close rate.
     */
    @Override
    public String closeGroupTrade(String tradeID, boolean hedge, LotList lots, double traderRange,
                                  String clientTag) throws ApiRestrictedException, ApiNotFoundException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("closeGroupTrade(" + tradeID + ", " + hedge + ", " + lots + ", " + traderRange + ", " + clientTag + ")");
        testConnection();
        testFeedConnection();

        if (hedge && !this.getRulesRec().isAllowHedging())
        {
            String message = "Hedging is not allowed.";
            throw new ApiRestrictedException(message, ApiException.HEDGING_NOT_ALLOWED);
        }

        ValueChecker.checkParam(lots, "lots");

        TradeRec trade = getTradesRec().tryGetTradeRec(tradeID);
        PairRec pair = trade.getPairRec();

        return _dataProvider.closeManagedTrade(tradeID, pair, trade.getCurCloseRate(), lots, hedge, traderRange,
                clientTag);
    }

    /**
     * Needs hedging to be allowed by the rules; the lot list is passed to hedgeManagedTrade as
     * given, without a ValueChecker call.
     */
    @Override
    public String hedgeGroupTrade(String tradeID, LotList lots, String clientTag) throws ApiRestrictedException,
            ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("hedgeGroupTrade(" + tradeID + ", " + lots + ", " + clientTag + ")");
        testConnection();
        testFeedConnection();

        if (!this.getRulesRec().isAllowHedging())
        {
            String message = "Hedging is not allowed.";
            throw new ApiRestrictedException(message, ApiException.HEDGING_NOT_ALLOWED);
        }

        TradeRec trade = getTradesRec().tryGetTradeRec(tradeID);

        PairRec pair = trade.getPairRec();

        return _dataProvider.hedgeManagedTrade(tradeID, pair, trade.getCurCloseRate(), lots, clientTag);
    }

    /**
     * No local check on the new password; the log line masks it.
     */
    @Override
    public void changeUserPassword(String newPassword) throws ApiRestrictedException, ApiConnectException,
            ApiParseException, ApiServerException
    {
        _logger.info("changeUserPassword(***)");
        testConnection();

        _dataProvider.setPassword(newPassword);
    }

    /**
     * Exactly one of fromTradeID and fromTime must have a value; giving both is rejected too. The
     * to-bounds, account and pair filters are optional. The result list is built here, tied to the
     * container, and filled by the DataProvider.
     */
    @Override
    public TradeList getClosedTrades(String fromTradeID, String toTradeID, Date fromTime, Date toTime,
                                     String accountID, String pairID) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("getClosedTrades(" + fromTradeID + ", " + toTradeID + ", " + fromTime + ", " + toTime + ", " + accountID + ", " + pairID + ")");

        testConnection();

        boolean exactlyOne = isOneBool(new boolean[]{
                ValueChecker.hasValue(fromTradeID),
                ValueChecker.hasValue(fromTime)});
        if (!exactlyOne)
        {
            throw new ApiRestrictedException("One of the parameters (fromTradeID or fromTime) should be defined", ApiException.WRONG_PARAMETER);
        }

        TradeRecList result = new TradeRecList(this.getDataContainer());

        _dataProvider.getClosedTrades(result, fromTradeID, toTradeID, fromTime, toTime, accountID, pairID);
        return result;
    }

    /**
     * Exactly one of rowsCount and daysCount must pass ValueChecker.hasValue; two counts or none
     * throw WRONG_PARAMETER.
     */
    @Override
    public TradeList getTradesHistory(String accountId, String groupId, Integer rowsCount, Integer daysCount)
            throws ApiRestrictedException, ApiServerException, ApiParseException, ApiConnectException
    {
        _logger.info("getTradesHistory(" + accountId + ", " + groupId + ", " + rowsCount + ", " + daysCount + ")");
        testConnection();

        boolean exactlyOne = isOneBool(new boolean[]{
                ValueChecker.hasValue(rowsCount),
                ValueChecker.hasValue(daysCount)
        });
        if (!exactlyOne)
        {
            throw new ApiRestrictedException("Only one of the parameters (rowsCount or daysCount) should be defined",
                    ApiException.WRONG_PARAMETER);
        }

        TradeRecList result = new TradeRecList(this.getDataContainer());
        _dataProvider.getTradesHistory(result, accountId, groupId, rowsCount, daysCount);
        return result;
    }

    /**
     * Same exactly-one rule as getClosedTrades, applied to fromOrderID and fromTime; the order
     * list is created empty here and filled by the DataProvider.
     */
    @Override
    public OrderList getOrdersHistory(String fromOrderID, String toOrderID, Date fromTime, Date toTime,
                                      String accountID, String pairID) throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("getOrdersHistory(" + fromOrderID + ", " + toOrderID + ", " + fromTime + ", " + toTime + ", " + accountID + ", " + pairID + ")");

        testConnection();

        boolean exactlyOne = isOneBool(new boolean[]{
                ValueChecker.hasValue(fromOrderID),
                ValueChecker.hasValue(fromTime)});
        if (!exactlyOne)
        {
            throw new ApiRestrictedException("One of the parameters (fromOrderID or fromTime) should be defined", ApiException.WRONG_PARAMETER);
        }

        OrderRecList result = new OrderRecList();

        _dataProvider.getOrdersHistory(result, fromOrderID, toOrderID, fromTime, toTime, accountID, pairID);

        return result;
    }

    /**
     * Exactly one of the three starting filters may be set: order ID, order time or removal time.
     */
    @Override
    public OrderList getRemovedOrdersHistory(String fromOrderID, String toOrderID, Date fromTime, Date toTime,
                                             Date fromRemovedTime, Date toRemovedTime,
                                             String accountID, String pairID)
            throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("getOrdersHistory(" + fromOrderID + ", " + toOrderID + ", " + fromTime + ", " + toTime + ", " + fromRemovedTime + ", " + toRemovedTime + ", " + accountID + ", " + pairID + ")");

        testConnection();

        boolean exactlyOne = isOneBool(new boolean[]{
                ValueChecker.hasValue(fromOrderID),
                ValueChecker.hasValue(fromTime),
                ValueChecker.hasValue(fromRemovedTime)});
        if (!exactlyOne)
        {
            throw new ApiRestrictedException("One of the parameters (fromOrderID, fromTime or fromRemovedTime) should be defined",
                    ApiException.WRONG_PARAMETER);
        }

        OrderRecList tmpOrders = new OrderRecList();

        _dataProvider.getRemovedOrdersHistory(tmpOrders, fromOrderID, toOrderID, fromTime, toTime, fromRemovedTime,
                toRemovedTime, accountID, pairID);

        return tmpOrders;
    }

    /**
     * Only entry orders of type 3 or 2 may be changed; the bound uses the order's own type,
     * direction and account, so the new rate must pass the same check as at creation without an
     * entry distance.
     */
    @Override
    public void changeEntryOrderRate(String orderID, double rate) throws ApiRestrictedException,
            ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("changeEntryOrderRate(" + orderID + ", " + rate + ")");
        testConnection();

        OrderRec entryOrder = this.getOrdersRec().tryGetOrderRec(orderID);

        if ((entryOrder.getOrderType() != 3) &&
                (entryOrder.getOrderType() != 2))
        {
            String message = "Entry order " + orderID + " was not found.";
            throw new ApiNotFoundException(message, ApiException.ORDER_NOT_FOUND);
        }

        PairRec pair = this.getPairsRec().getPairRec(entryOrder.getPairID());

        testEntryStopLimitRate(pair, rate, entryOrder.getOrderType(), entryOrder.getBuySell(),
                this.getAccountsRec().getAccountRec(entryOrder.getAccountID()));

        _dataProvider.changeOrderRate(entryOrder, rate);
    }

    /**
     * Same checks as the two-argument overload; the amount is forwarded to the DataProvider
     * together with the new rate.
     */
    @Override
    public void changeEntryOrderRate(String orderID, double rate, double amount) throws ApiRestrictedException,
            ApiNotFoundException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("changeEntryOrderRate(" + orderID + ", " + rate + ", " + amount + ")");
        testConnection();

        OrderRec entryOrder = this.getOrdersRec().tryGetOrderRec(orderID);

        if ((entryOrder.getOrderType() != 3) &&
                (entryOrder.getOrderType() != 2))
        {
            String message = "Entry order " + orderID + " was not found.";
            throw new ApiNotFoundException(message, ApiException.ORDER_NOT_FOUND);
        }

        PairRec pair = this.getPairsRec().getPairRec(entryOrder.getPairID());

        testEntryStopLimitRate(pair, rate, entryOrder.getOrderType(), entryOrder.getBuySell(),
                this.getAccountsRec().getAccountRec(entryOrder.getAccountID()));

        _dataProvider.changeOrderRate(entryOrder, rate, amount);
    }

    /**
     * Exactly one of fromTransactionID and fromTime must be set; the list is created empty and
     * filled by the DataProvider.
     */
    @Override
    public TransactionList getTransactionsHistory(String fromTransactionID, String toTransactionID, Date fromTime,
                                                  Date toTime, String accountID, String pairID) throws
            ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("getTransactionsHistory(" + fromTransactionID + ", " + toTransactionID + ", " + fromTime + ", " + toTime + ", " + accountID + ", " + pairID + ")");
        testConnection();

        boolean exactlyOne = isOneBool(new boolean[]{
                ValueChecker.hasValue(fromTransactionID),
                ValueChecker.hasValue(fromTime)});
        if (!exactlyOne)
        {
            throw new ApiRestrictedException("One of the parameters (fromTransactionID or fromTime) should be defined",
                    ApiException.WRONG_PARAMETER);
        }

        TransactionRecList transactions = new TransactionRecList();

        _dataProvider.getTransactionsHistory(transactions, fromTransactionID, toTransactionID, fromTime, toTime,
                accountID, pairID);

        return transactions;
    }

    /**
     * A negative rate means use the pair's current open rate for the given side, as the overloads
     * do by passing -1; the effective rate is then checked with checkRateParam, so an explicit
     * rate of 0 reaches that check unchanged.
     */
    @Override
    public LotList getMaxLots(String groupID, String accountID, String pairID, double rate, int buySell) throws
            ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiConvertException, ApiNotFoundException
    {
        _logger.info("getMaxLots(" + groupID + ", " + accountID + ", " + pairID + ", " + rate + ", " + buySell + ")");
        this.testConnection();
        PairRec pair = this.getPairsRec().tryGetPairRec(pairID);
        double _rate = rate < 0 ? pair.getOpenRate(buySell) : rate;
        ValueChecker.checkRateParam(_rate, "rate");

        return _dataProvider.getMaxLots(groupID, accountID, pair, buySell, _rate);
    }

    /**
     * Uses the current open rate by passing -1.
     */
    @Override
    public LotList getMaxLots(String groupID, String accountID, String pairID, int buySell) throws
            ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiConvertException, ApiNotFoundException
    {
        return this.getMaxLots(groupID, accountID, pairID, -1, buySell);
    }

    /**
     * Leaves the account null and keeps the given rate.
     */
    @Override
    public LotList getMaxLots(String groupID, String pairID, double rate, int buySell) throws
            ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiConvertException, ApiNotFoundException
    {
        return this.getMaxLots(groupID, null, pairID, rate, buySell);
    }

    /**
     * Null account and -1 rate, so the current open rate is used.
     */
    @Override
    public LotList getMaxLots(String groupID, String pairID, int buySell) throws
            ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException, ApiConvertException, ApiNotFoundException
    {
        return this.getMaxLots(groupID, null, pairID, -1, buySell);
    }

    /**
     * Makes no server call; each call returns a new empty list for the caller to fill, for example
     * before a group order.
     */
    @Override
    public LotList getLots()
    {
        _logger.info("getLots()");
        return new LotRecList();
    }

    /**
     * Group market order at the pair's current open rate with order type 4. The four -1 values
     * fill the stop rate, limit rate, trail distance and entry distance slots that
     * createEntryStopLimitOrder fills with real values. There is no rate check, since the rate is
     * taken from the pair.
     */
    @Override
    public String createGroupInitOrder(String groupID, String pairID, LotList lots, int buySell,
                                       double traderRange, String clientTag) throws ApiNotFoundException,
            ApiRestrictedException, ApiConvertException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createGroupInitOrder(" + groupID + ", " + pairID + ", " + lots + ", " + buySell +
                ", " + traderRange + ", " + clientTag + ")");
        testConnection();
        testFeedConnection();

        ValueChecker.checkStringParam(groupID, "groupID");
        ValueChecker.checkParam(lots, "lots");

        PairRec pair = this.getPairsRec().tryGetPairRec(pairID);

        return _dataProvider.createManagedOrder(groupID, pair, lots, buySell,
                pair.getOpenRate(buySell), -1, -1, -1, -1, traderRange,
                4, clientTag);
    }

    /**
     * The bound is checked with a null account, so the pair or rules distance applies. The group
     * ID is then resolved as an account and sent through createOrder, not createManagedOrder.
     */
    @Override
    public String createGroupEntryLimitOrder(String groupID, String pairID, double amount, int buySell, double rate,
                                             double traderRange, String clientTag) throws ApiNotFoundException,
            ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createGroupEntryLimitOrder(" + groupID + ", " + pairID + ", " + amount + ", " + buySell + ", " +
                rate + ", " + traderRange + ", " + clientTag + ")");
        testConnection();

        ValueChecker.checkStringParam(groupID, "groupID");

        PairRec pair = this.getPairsRec().tryGetPairRec(pairID);

        testEntryStopLimitRate(pair, rate, 3, buySell, null);

        return _dataProvider.createOrder(this.getAccountsRec().tryGetAccountRec(groupID), pair, amount, buySell, rate,
                -1, -1, -1, -1, 3,
                traderRange, clientTag);
    }

    /**
     * Same as the amount-based createGroupEntryLimitOrder, but with order type 2 for both the
     * check and the request.
     */
    @Override
    public String createGroupEntryStopOrder(String groupID, String pairID, double amount, int buySell, double rate,
                                            double traderRange, String clientTag) throws ApiNotFoundException,
            ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createGroupEntryStopOrder(" + groupID + ", " + pairID + ", " + amount + ", " + buySell + ", " +
                rate + ", " + traderRange + ", " + clientTag + ")");
        testConnection();

        ValueChecker.checkStringParam(groupID, "groupID");

        PairRec pair = this.getPairsRec().tryGetPairRec(pairID);

        testEntryStopLimitRate(pair, rate, 2, buySell, null);

        return _dataProvider.createOrder(this.getAccountsRec().tryGetAccountRec(groupID), pair, amount, buySell, rate,
                -1, -1, -1, -1, 2,
                traderRange, clientTag);
    }


    /**
     * The lot-list variant checks the list, validates the type 3 bound with a null account and
     * sends the group ID string to createManagedOrder.
     */
    @Override
    public String createGroupEntryLimitOrder(String groupID, String pairID, LotList lots, int buySell, double rate,
                                             double traderRange, String clientTag) throws ApiNotFoundException,
            ApiRestrictedException, ApiConvertException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createGroupEntryLimitOrder(" + groupID + ", " + pairID + ", " + lots + ", " + buySell + ", " +
                rate + ", " + traderRange + ", " + clientTag + ")");
        testConnection();

        ValueChecker.checkStringParam(groupID, "groupID");
        ValueChecker.checkParam(lots, "lots");

        PairRec pair = this.getPairsRec().tryGetPairRec(pairID);

        testEntryStopLimitRate(pair, rate, 3, buySell, null);

        return _dataProvider.createManagedOrder(groupID, pair, lots, buySell, rate,
                -1, -1, -1, -1, traderRange, 3, clientTag);
    }

    /**
     * Like the lot-list limit variant, with order type 2.
     */
    @Override
    public String createGroupEntryStopOrder(String groupID, String pairID, LotList lots, int buySell, double rate,
                                            double traderRange, String clientTag) throws ApiNotFoundException,
            ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createGroupEntryStopOrder(" + groupID + ", " + pairID + ", " + lots + ", " + buySell + ", " +
                rate + ", " + traderRange + ", " + clientTag + ")");
        testConnection();

        ValueChecker.checkStringParam(groupID, "groupID");
        ValueChecker.checkParam(lots, "lots");

        PairRec pair = this.getPairsRec().tryGetPairRec(pairID);

        testEntryStopLimitRate(pair, rate, 2, buySell, null);

        return _dataProvider.createManagedOrder(groupID, pair, lots, buySell, rate,
                -1, -1, -1, -1, traderRange, 2, clientTag);
    }

    /**
     * Acts as create or update: if a type 7 order already exists for the trade, its rate is
     * changed through changeStopRate and its existing ID is returned, and clientTag is not used.
     * Otherwise the rate must pass the strict trade check before a new conditional order with
     * trail 0 is created.
     */
    @Override
    public String createStopOrder(String tradeID, double rate, String clientTag) throws ApiRestrictedException,
            ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createStopOrder(" + tradeID + ", " + rate + ", " + clientTag + ")");
        testConnection();
        testFeedConnection();

        String result = "";
        Order order = this.getOrdersRec().getStopLimitOrder(tradeID, 7);

        if (order != null)
        {
            changeStopRate(tradeID, rate);
            result = order.getID();
        } else
        {
            TradeRec trade = this.getTradesRec().tryGetTradeRec(tradeID);

            testStopLimitRate(trade, rate, 7);

            result = _dataProvider.createCondOrder(trade.getID(), trade.getPairRec(), trade.getAccountID(), rate,
                    0, 7, clientTag);
        }
        return result;
    }

    /**
     * Create-or-update like createStopOrder, with type 8 and changeLimitRate on the update path.
     */
    @Override
    public String createLimitOrder(String tradeID, double rate, String clientTag) throws ApiRestrictedException,
            ApiNotFoundException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createLimitOrder(" + tradeID + ", " + rate + ", " + clientTag + ")");
        testConnection();
        testFeedConnection();

        String result = "";
        Order order = this.getOrdersRec().getStopLimitOrder(tradeID, 8);

        if (order != null)
        {
            changeLimitRate(tradeID, rate);
            result = order.getID();
        } else
        {
            TradeRec trade = this.getTradesRec().tryGetTradeRec(tradeID);
            testStopLimitRate(trade, rate, 8);
            result = _dataProvider.createCondOrder(trade.getID(), trade.getPairRec(), trade.getAccountID(), rate,
                    0, 8, clientTag);
        }
        return result;
    }

    /**
     * The rate is checked against the trade's bound, and the change is sent to the stop order
     * found under the trade's ID.
     */
    @Override
    public void changeStopRate(String tradeID, double rate) throws ApiRestrictedException, ApiNotFoundException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("changeStopRate(" + tradeID + ", " + rate + ")");
        testConnection();

        testStopLimitRate(this.getTradesRec().tryGetTradeRec(tradeID), rate, 7);

        _dataProvider.changeOrderRate(this.getOrdersRec().tryGetStopOrderRec(tradeID), rate);
    }

    /**
     * Same as changeStopRate, using type 8 and the trade's limit order.
     */
    @Override
    public void changeLimitRate(String tradeID, double rate) throws ApiRestrictedException, ApiNotFoundException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("changeLimitRate(" + tradeID + ", " + rate + ")");
        testConnection();

        testStopLimitRate(this.getTradesRec().tryGetTradeRec(tradeID), rate, 8);

        _dataProvider.changeOrderRate(this.getOrdersRec().tryGetLimitOrderRec(tradeID), rate);
    }

    /**
     * Resolves the trade's stop order, then deletes it through the String overload, which looks
     * the ID up again.
     */
    @Override
    public void deleteStopOrder(String tradeID) throws ApiRestrictedException, ApiNotFoundException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("deleteStopOrder(" + tradeID + ")");
        testConnection();
        deleteOrder(this.getOrdersRec().tryGetStopOrderRec(tradeID).getID());
    }

    @Override
    public void deleteLimitOrder(String tradeID) throws ApiRestrictedException, ApiNotFoundException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("deleteLimitOrder(" + tradeID + ")");
        testConnection();
        deleteOrder(this.getOrdersRec().tryGetLimitOrderRec(tradeID).getID());
    }

    /**
     * Asks the server, not the local clock; needs status 1.
     */
    @Override
    public Date getServerTime() throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("getServerTime()");
        testConnection();

        return _dataProvider.getServerTime();
    }

    /**
     * Market order at the pair's current open rate with order type 4 and -1 in the stop, limit,
     * trail and entry-distance slots; no rate bound check runs.
     */
    @Override
    public String createInitOrder(String accountID, String pairID, double lots, int buySell, double traderRange,
                                  String clientTag) throws ApiConvertException, ApiRestrictedException, ApiConnectException,
            ApiParseException, ApiServerException, ApiNotFoundException
    {
        _logger.info("createInitOrder(" + accountID + ", " + pairID + ", " + lots + ", " + buySell +
                ", " + traderRange + ", " + clientTag + ")");
        testConnection();
        testFeedConnection();

        PairRec pair = this.getPairsRec().tryGetPairRec(pairID);

        return _dataProvider.createOrder(this.getAccountsRec().tryGetAccountRec(accountID), pair, lots, buySell,
                pair.getOpenRate(buySell), -1, -1, -1, -1, 4,
                traderRange, clientTag);
    }

    /**
     * Delegates with null lots and -1 for entry distance, trail, stop and limit. An entry distance
     * of -1 means the rate bound check always runs, and null lots means createOrder is always
     * used.
     */
    @Override
    public String createEntryLimitOrder(String accountID, String pairID, double lotCount, int buySell, double rate,
                                        double traderRange, String clientTag) throws ApiNotFoundException,
            ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createEntryLimitOrder(" + accountID + ", " + pairID + ", " + lotCount + ", " + buySell + ", " + rate +
                ", " + traderRange + ", " + clientTag + ")");

        return this.createEntryStopLimitOrder(accountID, pairID, lotCount, buySell, rate,
                traderRange, clientTag, null, -1, -1, -1, -1, 3);
    }

    /**
     * Same delegation as createEntryLimitOrder, with order type 2.
     */
    @Override
    public String createEntryStopOrder(String accountID, String pairID, double lotCount, int buySell, double rate,
                                       double traderRange, String clientTag) throws ApiNotFoundException,
            ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createEntryStopOrder(" + accountID + ", " + pairID + ", " + lotCount + ", " + buySell + ", " +
                rate + ", " + traderRange + ", " + clientTag + ")");

        return this.createEntryStopLimitOrder(accountID, pairID, lotCount, buySell, rate,
                traderRange, clientTag, null, -1, -1, -1, -1, 2);
    }

    /**
     * The group ID is resolved as an account ID, and the amount goes through createOrder at the
     * current open rate with order type 4.
     */
    @Override
    public String createGroupInitOrder(String groupID, String pairID, double amount, int buySell,
                                       double traderRange, String clientTag) throws ApiNotFoundException,
            ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createGroupInitOrder(" + groupID + ", " + pairID + ", " + amount + ", " + buySell +
                ", " + traderRange + ", " + clientTag + ")");
        testConnection();
        testFeedConnection();

        ValueChecker.checkStringParam(groupID, "groupID");

        PairRec pair = this.getPairsRec().tryGetPairRec(pairID);

        return _dataProvider.createOrder(this.getAccountsRec().tryGetAccountRec(groupID), pair, amount, buySell,
                pair.getOpenRate(buySell), -1, -1, -1, -1,
                4, traderRange, clientTag);
    }


    /**
     * Forwarded to the container with no status check, so it can run before login.
     */
    @Override
    public void setEntryServer(String ip, int port)
    {
        _logger.info("setEntryServer(" + ip + ", " + port + ")");
        _apiData.setEntryServer(ip, port); 
    }

    @Override
    public TickList getTickHistory(String pairID, int ticksCount, Date fromDate, Date toDate)
            throws ApiServerException, ApiConnectException, ApiParseException, ApiRestrictedException
    {
        _logger.info("getTickHistory(" + pairID + ", " + ticksCount + ", " + fromDate + ", " + toDate + ")");
        testConnection();

        ValueChecker.checkStringParam(pairID, "pairID");

        // A count of 0 or below is sent as -1, for example 0 becomes -1 while 50 stays 50.
        return _dataProvider.getTickHistory(pairID, ticksCount <= 0 ? -1 : ticksCount, fromDate, toDate);
    }

    @Override
    public CandleList getCandleHistory(String pairID, String chartIntervalID, int candleCount, Date fromDate,
                                       Date toDate) throws ApiServerException, ApiConnectException, ApiParseException, ApiRestrictedException
    {
        _logger.info("getCandleHistory(" + pairID + ", " + chartIntervalID + ", " + candleCount + ", " + fromDate +
                ", " + toDate + ")");
        testConnection();

        ValueChecker.checkStringParam(pairID, "pairID");
        ValueChecker.checkStringParam(chartIntervalID, "chartIntervalID");

        CandleRecList candles = new CandleRecList();
        // Same count mapping as the tick history; the candle list is created here and filled by
        // the DataProvider.
        _dataProvider.getCandleHistory(candles, pairID, chartIntervalID, candleCount <= 0 ? -1 : candleCount,
                fromDate, toDate);

        return candles;
    }

    /**
     * With a trail of 0 or below and an existing stop, the stop's current rate is sent again and
     * its ID is returned. With no stop, nothing is sent and "" is returned. A positive trail
     * creates a stop with rate 0 and that trail if none exists, returning the new ID; otherwise it
     * sets the trail on the existing stop and returns "".
     */
    @Override
    public String changeStopTrailOnTrade(String tradeID, double trailDistance, String clientTag)
            throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException,
            ApiParseException, ApiServerException
    {
        _logger.info("changeStopTrailOnTrade(" + tradeID + ", " + trailDistance + ", " + clientTag + ")");
        testConnection();
        testFeedConnection();

        TradeRec trade = this.getTradesRec().tryGetTradeRec(tradeID);
        OrderRec stopOrder = trade.stopOrder;

        String result = "";

        if (trailDistance <= 0)
        {
            if (stopOrder != null)
            {
                _dataProvider.changeOrderRate(stopOrder, stopOrder.getRate());
                result = stopOrder.getID();
            }
        } else
        {
            if (stopOrder == null)
            {
                result = _dataProvider.createCondOrder(trade.getID(), trade.getPairRec(), trade.getAccountID(),
                        0, trailDistance, 7, clientTag);
            } else
            {
                _dataProvider.setTrail(stopOrder.getID(), trailDistance);
            }
        }

        return result;
    }

    /**
     * Same branches as changeStopTrailOnTrade, but the stop is looked up with getStopLimitOrder
     * under the entry order's ID, and a new stop is tied to the entry order.
     */
    @Override
    public String changeStopTrailOnEntryOrder(String orderID, double trailDistance, String clientTag)
            throws ApiRestrictedException, ApiNotFoundException, ApiConvertException, ApiConnectException,
            ApiParseException, ApiServerException
    {
        _logger.info("changeStopTrailEntryOrder(" + orderID + ", " + trailDistance + ", " + clientTag + ")");
        testConnection();
        testFeedConnection();

        OrderRec order = this.getOrdersRec().tryGetOrderRec(orderID);
        OrderRec stopOrder = this.getOrdersRec().getStopLimitOrder(order.getID(), 7);

        String result = "";

        if (trailDistance <= 0)
        {
            if (stopOrder != null)
            {
                _dataProvider.changeOrderRate(stopOrder, stopOrder.getRate());
                result = stopOrder.getID();
            }
        } else
        {
            if (stopOrder == null)
            {
                result = _dataProvider.createCondOrder(order.getID(), order.getPairRec(), order.getAccountID(),
                        0, trailDistance, 7, clientTag);
            } else
            {
                _dataProvider.setTrail(stopOrder.getID(), trailDistance);
            }
        }

        return result;
    }

    /**
     * Only the account ID string and the two rates' form are checked here; no bound check against
     * current rates runs. The returned array holds the IDs produced by the DataProvider.
     */
    @Override
    public String[] createEntyOCO(String accountID, String pairID, double amount, int buySell, double stopRate,
                                  double limitRate, String clientTag) throws ApiServerException,
            ApiConnectException, ApiParseException, ApiRestrictedException, ApiNotFoundException, ApiConvertException
    {
        _logger.info("createEntyOCO(" + accountID + ", " + pairID + ", " + amount + ", " + buySell + ", " + stopRate + ", " +
                limitRate + ", " + clientTag + ")");

        testConnection();
        testFeedConnection();

        ValueChecker.checkStringParam(accountID, "accountID");

        ValueChecker.checkRateParam(stopRate, "stopRate");
        ValueChecker.checkRateParam(limitRate, "limitRate");

        return _dataProvider.createEntyOCO(this.getAccountsRec().tryGetAccountRec(accountID),
                this.getPairsRec().tryGetPairRec(pairID), amount, buySell, stopRate, limitRate, clientTag);
    }

    @Override
    public String[] createGroupEntyOCO(String groupID, String pairID, double lots, int buySell, double stopRate,
                                       double limitRate, String clientTag) throws ApiServerException,
            ApiConnectException, ApiParseException, ApiRestrictedException, ApiConvertException, ApiNotFoundException
    {
        // The group ID gets the prefix "m" and is passed on as an account ID, so the prefixed
        // string must name a cached account; lots are passed in the amount slot.
        return this.createEntyOCO("m" + groupID, pairID, lots, buySell, stopRate, limitRate, clientTag);
    }

    /**
     * Both IDs go to the server without a local lookup.
     */
    @Override
    public void setOCOLink(String orderID1, String orderID2) throws ApiConvertException, ApiServerException,
            ApiParseException, ApiConnectException, ApiRestrictedException
    {
        _logger.info("setOCOLink(" + orderID1 + ", " + orderID2 + ")");
        testConnection();

        _dataProvider.setOCOLink(orderID1, orderID2);

    }

    /**
     * The filter flag is stored in the container's notifier; this class does not read it.
     */
    @Override
    public void setFilterPairMessage(boolean filterType)
    {
        _apiData.getNotifier().setFilterPairMessage(filterType);
    }

    @Override
    public boolean getFilterPairMessage()
    {
        return _apiData.getNotifier().getFilterPairMessage();
    }

    /**
     * A fresh list is created here, and whatever updatePairSubscribtion returns is passed back.
     */
    @Override
    public GroupsPairList updatePairSubscribtion(String pairID, boolean subscribe) throws ApiServerException,
            ApiConnectException, ApiParseException, ApiRestrictedException, ApiConvertException
    {
        _logger.info("updatePairSubscribtion(" + pairID + ", " + subscribe + ")");
        testConnection();

        ValueChecker.checkStringParam(pairID, "pairId");

        GroupsPairRecList gpl = new GroupsPairRecList();

        return _dataProvider.updatePairSubscribtion(pairID, subscribe, gpl);
    }

    /**
     * Both state checks come from the container, not from the status codes tested in this class.
     */
    public boolean isOnline()
    {
        return getDataContainer().isOnline();
    }

    public boolean isOffline()
    {
        return getDataContainer().isOffline();
    }

    /**
     * Logon needs status 0, otherwise it throws LOGON_FAILED_ALREADY_CONNECTED. Entry name, login
     * name and password must be non-empty strings; language and apiID are not checked. The user
     * agent is built from getVersion, which may read the properties file on the first login, and
     * apiID is appended to it in the log line.
     */
    private void checkLogonParams(String entryName, String loginName, String password,
                                  String language, String apiID) throws ApiRestrictedException
    {
        if (this.getStatus() != 0)
        {
            String message = "Can not logon while is already connected.";
            _logger.info(message);
            throw new ApiRestrictedException(message, ApiException.LOGON_FAILED_ALREADY_CONNECTED);
        }
        ValueChecker.checkStringParam(entryName, "entryName");
        ValueChecker.checkStringParam(loginName, "loginName");
        ValueChecker.checkStringParam(password, "password");

        _logger.info("UserAgent: Java Trader API v." + getVersion() + apiID);
        _apiData.getSession().setUserAgent("Java Trader API v." + getVersion(), apiID);
    }

    /**
     * Runs the same pre-login checks and user-agent setup as login, then asks the container to
     * check the credentials instead of logging in. It is the only synchronized method here, so
     * concurrent checkUser calls on one instance run one at a time.
     */
    @Override
    public synchronized void checkUser(String entryName, String loginName, String password, String apiID) throws
            ApiConnectException, ApiParseException, ApiServerException, ApiRestrictedException
    {
        _logger.info("checkUser(" + entryName + ", " + loginName + ", ***)");
        this.checkLogonParams(entryName, loginName, password, null, apiID);

        _apiData.checkUser(entryName, loginName, password);
    }

    /**
     * Shared entry order creator. A positive entryDistance skips the rate bound check. The managed
     * path is taken only when lots is non-null and the account is a group account, using the
     * account's internal ID; otherwise createOrder uses lotCount and ignores lots. The two
     * DataProvider calls take traderRange and orderType in opposite order.
     */
    public String createEntryStopLimitOrder(String accountID, String pairID, double lotCount, int buySell, double rate,
                                            double traderRange, String clientTag, LotList lots,
                                            double entryDistance, double stopTrailDistance, double stopRate,
                                            double limitRate, int orderType) throws
            ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createEntryStopLimitOrder(" + accountID + ", " + pairID + ", " + lotCount + ", " + buySell +
                ", " + rate + ", " + traderRange + ", " + clientTag + ", " + lots + ", " + entryDistance +
                ", " + stopTrailDistance + ", " + stopRate + ", " + limitRate + ", " + orderType + ")");
        testConnection();
        testFeedConnection();

        AccountRec account = this.getAccountsRec().tryGetAccountRec(accountID);

        PairRec pair = this.getPairsRec().tryGetPairRec(pairID);

        if (entryDistance <= 0)
            testEntryStopLimitRate(pair, rate, orderType, buySell, account);

        return lots != null && account.isGroupAccount() ?
                _dataProvider.createManagedOrder(account.getInternalID(), pair, lots, buySell, rate, stopRate,
                        limitRate, stopTrailDistance, entryDistance, traderRange, orderType,
                        clientTag) :
                _dataProvider.createOrder(account, pair, lotCount, buySell, rate, stopRate, limitRate,
                        stopTrailDistance, entryDistance, orderType,
                        traderRange, clientTag);
    }

    /**
     * Public form of createEntryStopLimitOrder with order type 3.
     */
    @Override
    public String createEntryLimitOrder(String accountID, String pairID, double lotCount, int buySell, double rate,
                                        double traderRange, String clientTag, LotList lots, double entryDistance,
                                        double stopTrailDistance, double stopRate, double limitRate) throws
            ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createEntryLimitOrder(" + accountID + ", " + pairID + ", " + lotCount + ", " + buySell +
                ", " + rate + ", " + traderRange + ", " + clientTag + ", " + lots + ", " + entryDistance +
                ", " + stopTrailDistance + ", " + stopRate + ", " + limitRate + ")");

        return this.createEntryStopLimitOrder(accountID, pairID, lotCount, buySell, rate, traderRange, clientTag, lots,
                entryDistance, stopTrailDistance, stopRate, limitRate, 3);
    }

    /**
     * Public form of createEntryStopLimitOrder with order type 2.
     */
    @Override
    public String createEntryStopOrder(String accountID, String pairID, double lotCount, int buySell, double rate,
                                       double traderRange, String clientTag, LotList lots, double entryDistance,
                                       double stopTrailDistance, double stopRate, double limitRate) throws
            ApiNotFoundException, ApiRestrictedException, ApiConvertException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("createEntryStopOrder(" + accountID + ", " + pairID + ", " + lotCount + ", " + buySell +
                ", " + rate + ", " + traderRange + ", " + clientTag + ", " + lots + ", " + entryDistance +
                ", " + stopTrailDistance + ", " + stopRate + ", " + limitRate + ")");

        return this.createEntryStopLimitOrder(accountID, pairID, lotCount, buySell, rate, traderRange, clientTag, lots,
                entryDistance, stopTrailDistance, stopRate, limitRate, 2);
    }

    /**
     * Market order at the current open rate with type 4 and entry distance -1. The managed path
     * needs both a non-null lotsGroup and a group account. The account ID is checked with
     * checkParam rather than checkStringParam, and no rate bound check runs.
     */
    @Override
    public String createInitOrder(String accountID, String pairID, double lots, int buySell, double traderRange,
                                  String clientTag, LotList lotsGroup, double stopTrailDistance, double stopRate,
                                  double limitRate) throws ApiConvertException, ApiRestrictedException, ApiConnectException,
            ApiParseException, ApiServerException, ApiNotFoundException
    {
        _logger.info("createEntryStopOrder(" + accountID + ", " + pairID + ", " + lots + ", " + buySell +
                ", " + traderRange + ", " + clientTag + ", " + lotsGroup + ", " + stopTrailDistance +
                ", " + stopRate + ", " + limitRate + ")");
        testConnection();
        testFeedConnection();

        ValueChecker.checkParam(accountID, "accountID");
        AccountRec account = this.getAccountsRec().tryGetAccountRec(accountID);
        PairRec pair = this.getPairsRec().tryGetPairRec(pairID);

        return lotsGroup != null && account.isGroupAccount() ?
                _dataProvider.createManagedOrder(account.getInternalID(), pair, lotsGroup, buySell,
                        pair.getOpenRate(buySell), stopRate, limitRate, stopTrailDistance, -1, traderRange,
                        4, clientTag) :
                _dataProvider.createOrder(account, pair, lots, buySell, pair.getOpenRate(buySell),
                        stopRate, limitRate, stopTrailDistance, -1, 4, traderRange,
                        clientTag);
    }

    @Override
    public NewsText getNewsText(String uin, String url) throws ApiRestrictedException, ApiConnectException,
            ApiServerException, ApiParseException
    {
        _logger.info("getNewsDetais(" + uin + ", " + url + ")");
        testConnection();

        // Both values are checked with checkParam; the URL is reported under the name source_url
        // in a failure.
        ValueChecker.checkParam(uin, "uin");
        ValueChecker.checkParam(url, "source_url");

        return _dataProvider.readNewsDetais(uin, url);
    }

    /**
     * The flag is only stored and returned here.
     */
    @Override
    public boolean getUseChartSystem()
    {
        return _useChartSystem;
    }

    @Override
    public void setUseChartSystem(boolean useChartSystem)
    {
        _useChartSystem = useChartSystem;
    }

    // ----------  Binary Options start
    private void validateBinOptions() throws ApiRestrictedException
    {
        // Broker-wide switch from the rules. Every binary option method that calls both this check
        // and testConnection calls this one first.
        if (!getRules().binaryOptionsEnabled())
            throw new ApiRestrictedException("Binary Options aren't supported by the Broker", ApiException.BINARY_OPTIONS_NOT_SUPPORTED);
    }

    /**
     * The pair and account are looked up before the broker, instrument and connection checks, so
     * an unknown ID is reported first; the expiration date is read after the instrument check. Size
     * is 1 unit unless the rules say the system is in lots; then it is one lot size, for example
     * 100000.
     */
    @Override
    public String createBinaryOption(String accountId, String pairId, double amount, BOExpirationType BOCalendarOrDailyType,
                                     int buySell, String clientTag) throws ApiConvertException, ApiRestrictedException,
            ApiConnectException, ApiParseException, ApiServerException, ApiNotFoundException
    {
        _logger.info("createBinaryOption(" + accountId + ", " + pairId + ", " + amount + ", " + BOCalendarOrDailyType +
                ", " + buySell + ", " + clientTag + ")");

        ValueChecker.checkStringParam(accountId, "accountId");
        ValueChecker.checkStringParam(pairId, "pairId");

        PairRec pair = this.getPairsRec().tryGetPairRec(pairId);
        AccountRec account = this.getAccountsRec().tryGetAccountRec(accountId);
        // Stays 1 unless the rules say the system is in lots.
        double size = 1;  // in units

        if (_apiData.getRules().isSytemInLots())
            size = pair.getLotSize();

        // The customer ID comes from the account, and the payout request below uses it.
        String custID = account.getCustID();

        validateBinOptions();
        if (!pair.getBinaryOptionsSupported())
            throw new ApiRestrictedException("Binary Options aren't enabled for instrument " +
                    pair.getCur1() + "/" + pair.getCur2(), ApiException.BINARY_OPTIONS_NOT_SUPPORTED);
        Date expireDT = pair.getBinaryOptionExpirationDate(BOCalendarOrDailyType).getExpirationDate();

        testConnection();

        // The payout is fetched through the container's DataProvider and passed on as the cost;
        // the pair's sell rate is passed as the rate whatever buySell is.
        double cost = _apiData.getDataProvider().getBinaryOptionPayout(pair.getID(), expireDT, custID);

        return _dataProvider.createOptionOrder(account, pair, amount, size, expireDT, cost,
                BOCalendarOrDailyType, buySell, pair.getSellRate(), clientTag);
    }

    @Override
    public void deleteBinaryOption(String optionId) throws ApiRestrictedException, ApiConnectException,
            ApiParseException, ApiServerException, ApiNotFoundException
    {
        _logger.info("deleteBinaryOption(" + optionId + ")");

        // Broker support is checked before the connection; the option ID is not looked up locally.
        validateBinOptions();

        testConnection();
        _dataProvider.deleteBinaryOption(optionId);
    }

    @Override
    public void acceptBinaryOption(String optionId) throws ApiRestrictedException, ApiConnectException,
            ApiParseException, ApiServerException, ApiNotFoundException
    {
        _logger.info("acceptBinaryOption(" + optionId + ")");

        // Same order as deleteBinaryOption: broker check, then connection, then the request.
        validateBinOptions();

        testConnection();
        _dataProvider.acceptBinaryOption(optionId);
    }

    @Override
    public BinaryOptionList getBinaryOptions()
    {
        return this.getDataContainer().getBinaryOptions();
    }

    @Override
    public double getBinaryOptionPayout(String pairID, BOExpirationType BinOptType, String custID) throws
            ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException
    {
        // The expiration date is read from the cached pair before the broker and connection checks
        // run, so the pair must be in the cache even when those checks would fail.
        Date expirationDT = _apiData.getPairs().getPair(pairID).getBinaryOptionExpirationDate(BinOptType).getExpirationDate();
        _logger.info("getBinaryOptionPayout(" + pairID + ")(" + expirationDT + ")");
        validateBinOptions();
        testConnection();

        return _dataProvider.getBinaryOptionPayout(pairID, expirationDT, custID);
    }

    @Override
    public OptionExpirationDateList getBinaryOptionExpDates(String pairID) throws ApiRestrictedException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("getBinaryOptionExpDates(" + pairID + ")");
        validateBinOptions();

        // The list is created before the connection check and filled by the DataProvider.
        OptionExpirationDateListRec list = new OptionExpirationDateListRec();

        testConnection();

        _dataProvider.getBinaryOptionExpDates(pairID, list);

        return list;
    }

    /**
     * Exactly one of fromID and fromDate must be set; the result list is created without the
     * container and filled by the DataProvider.
     */
    public BinaryOptionList getBinaryOptionsHistory(String accountID,
                                                    String pairID,
                                                    String fromID,
                                                    String toID,
                                                    Date fromDate,
                                                    Date toDate)
            throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("getBinaryOptionsHistory(" + fromID + ", " + toID + ", " + fromDate + ", " +
                toDate + ", " + accountID + ", " + pairID + ")");
        testConnection();

        boolean exactlyOne = isOneBool(new boolean[]{
                ValueChecker.hasValue(fromID),
                ValueChecker.hasValue(fromDate)});
        if (!exactlyOne)
        {
            throw new ApiRestrictedException("One of the parameters (fromID or fromDate) should be defined", ApiException.WRONG_PARAMETER);
        }

        BinaryOptionRecList result = new BinaryOptionRecList();
        _dataProvider.getBinaryOptionsHistory(result, accountID, pairID, fromID, toID, fromDate, toDate);
        return result;
    }

    @Override
    public BinaryOptionList getBinaryOptionsHistory(final String accountID, final int count)
            throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("getBinaryOptionsHistory(" + count + ", " + accountID + ")");
        testConnection();
        // This overload builds its result list with the container and has no exactly-one filter
        // rule; count is forwarded unchanged.
        BinaryOptionRecList result = new BinaryOptionRecList(_apiData);
        _dataProvider.getBinaryOptionsHistory(result, accountID, count);
        return result;
    }

    @Override
    public void setTimeZone(TimeZone tz)
    {
        // Forwarded to the container with no status check.
        _apiData.setTimeZone(tz);
    }

    // ----------  Binary Options end =========

    @Override
    public void removeComments(String id, int type) throws ApiRestrictedException, ApiConnectException,
            ApiParseException, ApiServerException
    {
        // Sends an empty comment through the same setCommentary call that modifyComments uses;
        // neither method checks the connection first.
        _dataProvider.setCommentary(id, "", type);
    }

    @Override
    public void modifyComments(String id, String comment, int type) throws ApiRestrictedException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        _dataProvider.setCommentary(id, comment, type);
    }

    @Override
    public IDispatchResponse sendTradingCommands(ICommandParametersList parameters)
            throws ApiConvertException, ApiRestrictedException, ApiNotFoundException,
            ApiConnectException, ApiParseException, ApiServerException
    {
        testConnection();

        // The request is built before logging and sending, so an exception from the builder stops
        // the call with nothing logged or sent.
        String request = builder.build(parameters);
        _logger.info("batchAndSendTradingCommands(" + parameters.toString() + ")");

        return _dataProvider.batchAndSendTradingCommands(request);
    }

    /**
     * Each factory below returns a new, unsent command object; callers fill it, add it to a list
     * from newCommandList and pass that to sendTradingCommands.
     */
    @Override
    public ICommandParametersList newCommandList()
    {
        return new CommandParametersList();
    }

    @Override
    public IInitOrderCommand newInitOrderCommand()
    {
        return new InitOrderCommand();
    }

    @Override
    public IInitGroupOrderCommand newInitGroupOrderCommand()
    {
        return new InitGroupOrderCommand();
    }

    @Override
    public ICloseOrderCommand newCloseOrderCommand()
    {
        return new CloseOrderCommand();
    }

    @Override
    public ICloseGroupOrderCommand newCloseGroupOrderCommand()
    {
        return new CloseGroupOrderCommand();
    }

    @Override
    public IHedgeTradeCommand newHedgeTradeCommand()
    {
        return new HedgeTradeCommand();
    }

    @Override
    public IHedgeGroupTradeCommand newHedgeGroupTradeCommand()
    {
        return new HedgeGroupTradeCommand();
    }

    @Override
    public IDispatchResponse sendTradingCommands(ICommandParameters parameter) throws
            ApiConvertException, ApiRestrictedException, ApiNotFoundException, ApiConnectException,
            ApiParseException, ApiServerException
    {
        // A single command is wrapped in a new list, so it goes through the same connection check
        // and builder as a batch.
        ICommandParametersList commands = this.newCommandList();
        commands.addCommand(parameter);

        return sendTradingCommands(commands);
    }

    @Override
    public IOcoGroupOrderCommand newOcoGroupOrderCommand()
    {
        return new OcoGroupOrderCommand();
    }

    @Override
    public IOcoOrderCommand newOcoOrderCommand()
    {
        return new OcoOrderCommand();
    }

    @Override
    public ILimitOnTradeCommand newLimitOnTradeCommand()
    {
        return new LimitOnTradeCommand();
    }

    @Override
    public IStopOnTradeCommand newStopOnTradeCommand()
    {
        return new StopOnTradeCommand();
    }

    @Override
    public ITrailOnTradeCommand newTrailOnTradeCommand()
    {
        return new TrailOnTradeCommand();
    }

    @Override
    public IDeleteOrderCommand newDeleteOrderCommand()
    {
        return new DeleteOrderCommand();
    }

    @Override
    public IAcceptOrderCommand newAcceptOrderCommand()
    {
        return new AcceptOrderCommand();
    }

    @Override
    public IChangeStopRateOnEntryCommand newChangeStopRateOnEntryCommand()
    {
        return new ChangeStopRateOnEntryCommand();
    }

    @Override
    public IChangeLimitRateOnEntryCommand newChangeLimitRateOnEntryCommand()
    {
        return new ChangeLimitRateOnEntryCommand();
    }

    @Override
    public IChangeEntryLimitOrderRateCommand newChangeEntryLimitOrderRateCommand()
    {
        return new ChangeEntryLimitOrderRateCommand();
    }

    @Override
    public IChangeEntryStopOrderRateCommand newChangeEntryStopOrderRateCommand()
    {
        return new ChangeEntryStopOrderRateCommand();
    }

    @Override
    public IChangeStopRateOnTradeCommand newChangeStopRateOnTradeCommand()
    {
        return new ChangeStopRateOnTradeCommand();
    }

    @Override
    public IChangeLimitRateOnTradeCommand newChangeLimitRateOnTradeCommand()
    {
        return new ChangeLimitRateOnTradeCommand();
    }

    @Override
    public IChangeStopTrailOnTradeCommand newChangeStopTrailOnTradeCommand()
    {
        return new ChangeStopTrailOnTradeCommand();
    }

    @Override
    public IChangeStopTrailOnEntryOrderCommand newChangeStopTrailOnEntryOrderCommand()
    {
        return new ChangeStopTrailOnEntryOrderCommand();
    }

    @Override
    public IChangeStopRateCommand newChangeStopRateCommand()
    {
        return new ChangeStopRateCommand();
    }

    @Override
    public IChangeLimitRateCommand newChangeLimitRateCommand()
    {
        return new ChangeLimitRateCommand();
    }

    @Override
    public IChangeStopTrailCommand newChangeStopTrailCommand()
    {
        return new ChangeStopTrailCommand();
    }

    /**
     * The FIFO factories throw code 15957 unless the rules report prohibit-closing; the check runs
     * when the command object is created, not when it is sent.
     */
    @Override
    public IFifoCloseOrderCommand newFifoCloseOrderCommand() throws ApiRestrictedException
    {
        if (!isProhibitClosing())
            throw new ApiRestrictedException("This trade command is available only in NFA-compliant system",
                    15957);
        return new FifoCloseOrderCommand();
    }

    @Override
    public IFifoCloseGroupOrderCommand newFifoCloseGroupOrderCommand() throws ApiRestrictedException
    {
        if (!isProhibitClosing())
            throw new ApiRestrictedException("This trade command is available only in NFA-compliant system",
                    15957);
        return new FifoCloseGroupOrderCommand();
    }

    @Override
    public IFifoLimitOnTradeCommand newFifoLimitOnTradeCommand() throws ApiRestrictedException
    {
        if (!isProhibitClosing())
            throw new ApiRestrictedException("This trade command is available only in NFA-compliant system",
                    15957);
        return new FifoLimitOnTradeCommand();
    }

    @Override
    public IFifoStopOnTradeCommand newFifoStopOnTradeCommand() throws ApiRestrictedException
    {
        if (!isProhibitClosing())
            throw new ApiRestrictedException("This trade command is available only in NFA-compliant system",
                    15957);
        return new FifoStopOnTradeCommand();
    }

    @Override
    public IFifoTrailOnTradeCommand newFifoTrailOnTradeCommand() throws ApiRestrictedException
    {
        if (!isProhibitClosing())
            throw new ApiRestrictedException("This trade command is available only in NFA-compliant system",
                    15957);
        return new FifoTrailOnTradeCommand();
    }

    /**
     * Reads the rules on every call, so the FIFO factories follow the current rules object.
     */
    private boolean isProhibitClosing()
    {
        return getRules().isProhibitClosing();
    }

    /**
     * The entry order factories have no rules check, unlike the FIFO factories.
     */
    @Override
    public IEntryStopOrderCommand newEntryStopOrderCommand()
    {
        return new EntryStopOrderCommand();
    }

    @Override
    public IEntryLimitOrderCommand newEntryLimitOrderCommand()
    {
        return new EntryLimitOrderCommand();
    }

    @Override
    public IEntryStopGroupOrderCommand newEntryStopGroupOrderCommand()
    {
        return new EntryStopGroupOrderCommand();
    }

    @Override
    public IEntryLimitGroupOrderCommand newEntryLimitGroupOrderCommand()
    {
        return new EntryLimitGroupOrderCommand();
    }

    @Override
    public IFifoStopOnGroupTradeCommand newFifoStopOnGroupTradeCommand() throws ApiRestrictedException
    {
        if (!isProhibitClosing())
            throw new ApiRestrictedException("This trade command is available only in NFA-compliant system",
                    15957);
        return new FifoStopOnGroupTradeCommand();
    }

    @Override
    public IFifoLimitOnGroupTradeCommand newFifoLimitOnGroupTradeCommand() throws ApiRestrictedException
    {
        if (!isProhibitClosing())
            throw new ApiRestrictedException("This trade command is available only in NFA-compliant system",
                    15957);
        return new FifoLimitOnGroupTradeCommand();
    }

    @Override
    public IFifoTrailOnGroupTradeCommand newFifoTrailOnGroupTradeCommand() throws ApiRestrictedException
    {
        if (!isProhibitClosing())
            throw new ApiRestrictedException("This trade command is available only in NFA-compliant system",
                    15957);
        return new FifoTrailOnGroupTradeCommand();
    }

    /**
     * Needs no connection; the login and schema are stored in the container before the request is
     * sent.
     */
    @Override
    public void resendPassword(String login, String schema) throws ApiException
    {

        _logger.info("resendPassword(" + login + ")");
        _apiData.setEntryParams(login, schema);
        _dataProvider.resendPassword(login, schema);
    }

    /**
     * The connection is checked first, then the account and its ID must have values; defaultAmount
     * is a nullable Double forwarded as given.
     */
    @Override
    public String setDefaultAmount(Account account, Double defaultAmount, boolean changePercentMode) throws
            ApiRestrictedException, ApiServerException, ApiParseException, ApiConnectException
    {

        _logger.info("setDefaultAmount(" + (account != null ? account.getID() : null) + "," + defaultAmount + ","
                + changePercentMode + ")");
        testConnection();

        if (!ValueChecker.hasValue(account))
        {
            throw new ApiRestrictedException("account is not set.", ApiException.WRONG_PARAMETER);
        }

        if (!ValueChecker.hasValue(account.getID()))
        {
            throw new ApiRestrictedException("AccountID is not set.", ApiException.WRONG_PARAMETER);
        }

        return _dataProvider.setDefaultAmount(account, defaultAmount,
                changePercentMode);
    }

    @Override
    public void deleteMessage(String messageID) throws ApiServerException,
            ApiConnectException, ApiParseException
    {
        // Sent without a connection check or local lookup.
        _dataProvider.deleteMessage(messageID);
    }

    /**
     * Works out the value of one pip for one lot, in the rules' base currency, with three cases
     * depending on which side of the pair is the base currency.
     */
    @Override
    public double getPipValue(Pair _pair) throws ApiRestrictedException,
            ApiServerException, ApiParseException, ApiConnectException
    {
        String baseCur = this.getRules().getBaseCurrency();
        double pip, base_quote;
        double mult = _pair.getMultiplier();

        double rec = _pair.getCrossRecalcRate();
        String cur1 = _pair.getCur1();
        String cur2 = _pair.getCur2();
        double lot_size = _pair.getLotSize();

        if (cur2.equals(baseCur))
        {
            // Quote currency is the base currency: for example 0.0001 × 100000 = 10.
            pip = mult * lot_size;
        } else
        {
            if (cur1.equals(baseCur))
            {
                // First currency is the base currency: the value is divided by the pair's cross
                // recalculation rate, for example 10 / 1.25 = 8.
                pip = mult * lot_size / rec;
            } else
            {
                // Neither currency is the base currency: a pair of the first currency and the base
                // currency supplies a second rate, and its currency order decides whether to
                // divide or multiply. Example with quote 1.5 and rec 2: base first gives 10 / 1.5
                // / 2 ≈ 3.33, otherwise 10 × 1.5 / 2 = 7.5.
                Pair base_pair = this.getPairs().getPair(_pair.getCur1(), baseCur);
                base_quote = base_pair.getCrossRecalcRate();
                if (base_pair.getCur1().equals(baseCur))
                    pip = lot_size * mult / base_quote / rec;
                else
                    pip = lot_size * mult * base_quote / rec;
            }
        }
        return pip;
    }

    @Override
    public boolean isOnlyChartsAllowed()
    {
        // Read from the cached user info, so it needs user info to be present in the container.
        return getDataContainer().getUserInfo().onlyCharts();
    }

    @Override
    public void startFeed()
    {
        // stopMessengers runs before startMessengers on every call. An ApiConnectException from
        // either step is dropped, so the caller gets no signal that the feed failed to start.
        try {
            _logger.info("start feed");
            _apiData.getPairsDataContainer().stopMessengers();
            _apiData.getPairsDataContainer().startMessengers();
        } catch (ApiConnectException e) {
            // ignored
        }

    }

    @Override
    public void stopFeed()
    {
        _logger.info("stop feed");
        // Unlike startFeed, no checked exception is caught here.
        _apiData.getPairsDataContainer().stopMessengers();
    }

    @Override
    public BreakIntervalList getBreakIntervals()
    {
        return getBreakIntervalsRec();
    }

    /**
     * Package-private typed variant of getBreakIntervals, read from the container.
     */
    BreakIntervalRecList getBreakIntervalsRec()
    {
        return getDataContainer().getBreakIntervals();
    }

    @Override
    public Summary getSummary()
    {
        return getDataContainer().getSummary();
    }

    @Override
    public void setProxyAddress(String address)
    {
        // This class reads the value only when login runs.
        this.proxyAddress = address;
    }

    @Override
    public void setProxyPort(int port)
    {
        // Like the address, the port is read only at login; until set it stays 0.
        this.proxyPort = port;
    }

    @Override
    public BinaryBetsCountRecList getBinaryOpenBetsCount() throws ApiRestrictedException, ApiConnectException,
            ApiParseException, ApiServerException
    {
        testConnection();
        // A new empty list is filled by the DataProvider and whatever it returns is passed back.
        return _dataProvider.getOpenBetsCount(new BinaryBetsCountRecList());
    }

    @Override
    public LineChartList getLineChartHistory(String pairID, Date startDate, Date endDate, int lastQuotesCount)
            throws ApiRestrictedException, ApiConnectException, ApiParseException, ApiServerException
    {
        _logger.info("getLineChartHistory(" + pairID + ", " + startDate + ", " + endDate + ", " + lastQuotesCount + ")");
        testConnection();

        // The pair ID and both dates are required; lastQuotesCount is forwarded unchanged, without
        // the 0-to-minus-one mapping used by the tick and candle history.
        ValueChecker.checkStringParam(pairID, "pairID");
        ValueChecker.checkParam(startDate, "startDate");
        ValueChecker.checkParam(endDate, "endDate");

        LineChartRecList list = new LineChartRecList();
        _dataProvider.getLineChartHistory(list, pairID, startDate, endDate, lastQuotesCount);

        return list;
    }
    
}
