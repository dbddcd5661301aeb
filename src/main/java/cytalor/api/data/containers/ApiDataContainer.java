package cytalor.api.data.containers;

import cytalor.api.Const;
import cytalor.api.cmn.actPrp.CytalorProperties;
import cytalor.api.cmn.connection.ConnectionProperties;
import cytalor.api.cmn.connection.ConnectionPropertiesReaderInterface;
import cytalor.api.cmn.connection.Session;
import cytalor.api.cmn.data.ChartIntervalRecList;
import cytalor.api.cmn.data.ErrorDataRec;
import cytalor.api.cmn.data.PairsGroupRecList;
import cytalor.api.cmn.data.RulesRec;
import cytalor.api.cmn.data.UserInfoRec;
import cytalor.api.cmn.data.ValueChecker;
import cytalor.api.cmn.data.containers.AbstractDataContainer;
import cytalor.api.cmn.data.containers.DataContainerInterface;
import cytalor.api.cmn.data.containers.FeedContainer;
import cytalor.api.cmn.data.containers.Reconnector;
import cytalor.api.cmn.messenger.MessengerFactoryInterface;
import cytalor.api.data.AccountRecList;
import cytalor.api.data.ApiListenerNotifier;
import cytalor.api.data.ApiRec;
import cytalor.api.data.BinaryOptionRecList;
import cytalor.api.data.BreakIntervalRecList;
import cytalor.api.data.DataProvider;
import cytalor.api.data.NewsRecList;
import cytalor.api.data.OrderRecList;
import cytalor.api.data.PairRecList;
import cytalor.api.data.SummaryRec;
import cytalor.api.data.TradeRecList;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Container that encapsulates data for Api<br>
 */
public class ApiDataContainer implements DataContainerInterface {
    private final Logger _logger = Logger.getLogger(ApiDataContainer.class.getName());

    /**
     * Becomes true once a login request succeeds and is never cleared by this class; login(...)
     * uses it to choose between connectionLost() and status 0 on failure.
     */
    private boolean successed = false;

    private final PairRecList _pairs = new PairRecList(this);

    private final FeedContainer _feedContainer = new FeedContainer(this, _pairs);

    private final Lock updatedDataLock = new ReentrantLock();

    /*
     * Time zone
     */
    private TimeZone tz = null;

    /*
     * Session
     */
    private final Session _session = new Session();

    private final UserInfoRec _userInfo = new UserInfoRec();

    private final ChartIntervalRecList _chartIntervals = new ChartIntervalRecList();

    PairsGroupRecList _pairsGroups = new PairsGroupRecList();

    private Proxy proxy = Proxy.NO_PROXY;

    private final ApiListenerNotifier _notifier = new ApiListenerNotifier();

    /*
     * Container that is charged with reestablishing a connection
     */
    private final Reconnector _reconnector = new Reconnector(this);

    /**
     * company name
     */
    private String _schema = null;

    /**
     * login for user
     */
    private String _login = null;

    /**
     * password for user
     */
    private String _password = null;

    /**
     * Language
     */
    private String _language = null;

    /**
     * URL of connections-selector servlet
     */
    private String _entryServer = "http://update.entry.example:8100/servlet/icts_parameters";

    /**
     * lock for api status
     */
    private Lock statuslock = new ReentrantLock();

    /**
     * status
     */
    private int _status = 0;

    /**
     * Api
     */
    final ApiRec _api;

    /**
     * Properties reader for getting connection properties
     */
    private final ConnectionPropertiesReaderInterface _connectionPropertiesReader;

    /**
     * Container that encapsulates data from the server
     */
    private final DataContainer _dataContainer;


    /**
     * Constructor
     *
     * @param api                         Api for which will be creating container
     * @param messengerFactory            Creates messenger instance
     * @param connectionPropertiesReader  Connection properties reader
     */
    public ApiDataContainer(ApiRec api, MessengerFactoryInterface messengerFactory, 
    		ConnectionPropertiesReaderInterface connectionPropertiesReader) {
        _api = api;
        _connectionPropertiesReader = connectionPropertiesReader;

        _dataContainer = new DataContainer(this, messengerFactory, _pairs);
    }


    public Lock getUpdateDataLockObject() {
        return updatedDataLock;
    }

    /*
    * Set the time zone into Api
    *
    * @param tz Time zone
    */
    public void setTimeZone(TimeZone tz) {
        this.tz = tz;
    }

    /*
     * Return Api timezone
     *
     * @return Api timezone
     */
    public TimeZone getTimeZone() {
        return this.tz;
    }

    public Session getSession() {
        return this._session;
    }

    /**
     * Get financial news cintainer header
     */
    public NewsRecList getNews() {
        return _dataContainer.getNews();
    }

    /**
     * Get connected user info container
     */
    public UserInfoRec getUserInfo() {
        return this._userInfo;
    }

    /**
     * Get summary info
     */
    public SummaryRec getSummary() {
        return _dataContainer.getSummary();
    }

    /**
     * Get orders
     */
    public OrderRecList getOrders() {
        return _dataContainer.getOrders();
    }

    public AbstractDataContainer getPairsDataContainer() {
        // Both containers were built on the same _pairs list; the rules only decide which one
        // serves pair data.
        return getRules().isExternalFeed() ? _feedContainer : _dataContainer;
    }

    /**
     * Get pairs
     */
    public PairRecList getPairs() {
        return getPairsDataContainer().getPairs();
    }

    /**
     * Get client accouns
     */
    public AccountRecList getAccounts() {
        return _dataContainer.getAccounts();
    }

    /**
     * Get timeframes
     */
    public ChartIntervalRecList getChartIntervals() {
        return _chartIntervals;
    }

    /**
     * Get groups of pairs
     */
    public PairsGroupRecList getPairsGroupList() {
        return _pairsGroups;
    }

    /**
     * Get trades
     */
    public TradeRecList getTrades() {
        return _dataContainer.getTrades();
    }

    /**
     * Performed login
     */
    private void login() throws ApiServerException, ApiParseException, ApiConnectException, ApiRestrictedException {
        _logger.info("login()");


        //обработаем ошибку запроса.
        getDataProvider().login();

        //Если запрос авторизации прошел нормально, скорее всего все потрохи от ACT уже поднялись
        successed = true;
        //запросим инфу по присоединенному пользователю и обработки её.
        getDataProvider().loadUserInfo(getUserInfo());
        // Any user type other than 1 is refused with code 3001. successed was already set before
        // loadUserInfo, so a connect or server error from that call sends login(...) to
        // connectionLost() rather than status 0.
        if (getUserInfo().getUserType().intValue() != Const.USER_TYPE_TRADER) {
            throw new ApiRestrictedException("User type " + getUserInfo().getUserType() + " logon denied!", ApiException.INCORRECT_USER_TYPE);
        }
    }

    /**
     * Performed loading data other after login
     */
    private void loadData() throws ApiServerException, ApiParseException, ApiConnectException, ApiRestrictedException {
        _logger.info("loadData()");

        //значения timeframes.
        _logger.info("loadChartIntervals()");
        getDataProvider().loadChartIntervals(getChartIntervals());
        //загрузим группы пар
        _logger.info("loadPairsGroups()");
        getDataProvider().loadPairsGroups(getPairsGroupList());
        // Chart intervals and pair groups are loaded before the containers start; the feed
        // container starts only when the rules name an external feed.
        _dataContainer.start();
        if (getRules().isExternalFeed()) {
            _feedContainer.start();
        }

    }

    public void doLogin(String serverURL, String dbAlias, boolean readData)
            throws ApiConnectException, ApiParseException, ApiServerException, ApiRestrictedException {

        // Status 2 is set before the arguments are checked; the API status becomes 1 only after
        // login() returns.
        setStatus(2);

        _logger.info("doLogin(" + serverURL + ", " + dbAlias + ")");

        //Проверим не передали ли нам нулл и не забыли поставить параметры изначальности.
        ValueChecker.checkStringParam(serverURL, "serverURL");
        ValueChecker.checkStringParam(dbAlias, "dbAlias");

        getSession().setServerURL(serverURL);
        getSession().setDbAlias(dbAlias);

        login();

        setApiStatus(1);
        
        // With readData false this stops after login, leaving chart intervals, pair groups and
        // containers unloaded.
        if(readData)
        loadData();
    }

    /**
     * Perform starting
     */
    private synchronized void start(boolean readData)
            throws ApiServerException, ApiParseException, ApiConnectException, ApiRestrictedException {

        // User info, chart intervals and pair groups are cleared before any attempt, so a failed
        // start leaves them empty rather than stale.
        clearData();

        try {
            //статус в рабочий режим.
            setStatus(2);

            // Configured trading servers are tried in list order and the first successful doLogin
            // returns. An ApiConnectException moves on to the next server; any other exception
            // leaves the loop and is handled below.
            if (CytalorProperties.getProperties().hasTradingServerParams()) {
                ArrayList tradingServers = CytalorProperties.getProperties().getTradingServers();
                for (int i = 0; i < tradingServers.size(); i++) {
                    try {
                        // These attempts always load data, whatever readData says; only the
                        // fallback below honours it.
                        doLogin((String) tradingServers.get(i), CytalorProperties.getProperties().getTradingDbAlias(), true);
                        return;
                    } catch (ApiConnectException e) {
                        // Server is unavailable. Try to connect to other server...
                    }
                }

            }

            //Сперва вытащим с сервера сервера бд. Потому что если проблема то никакого login не будет.
            ConnectionProperties prp = readConnectionProperties();
            // Reached when no trading servers are configured or every one refused the connection.
            doLogin(prp.getServerURL(), prp.getDBAlias(), readData);

        } catch (ApiServerException ex) {
            _logger.log(Level.FINE, ex.getMessage());
            // Only a wrong login or password stops the API here; other server errors keep its
            // state. Parse and restricted errors always stop it, and an ApiConnectException passes
            // through untouched.
            if (ex.isIncorrectLoginOrPassword()) {
                stop(true);
            }
            throw ex;
        } catch (ApiParseException ex) {
            _logger.log(Level.FINE, ex.getMessage());
            stop(true);
            throw ex;
        } catch (ApiRestrictedException ex) {
            _logger.log(Level.FINE, ex.getMessage());
            stop(true);
            throw ex;
        }
    }

    /**
     * Logging to ACT server
     *
     * @param entryName Company Name
     * @param loginName Customer name
     * @param password  Password
     * @param language Language
     * @param proxyAddress  Proxy Address
     * @param proxyPort Proxy Port
     */
    public synchronized void login(String entryName, String loginName, String password, String language,
                                   String proxyAddress, int proxyPort)
            throws ApiConnectException, ApiParseException, ApiServerException, ApiRestrictedException {
        try {
        	// Проверка корректности значений прокси-сервера.
			boolean nullcond = ((proxyAddress != null) ? true : false);
			// A null address throws here; the catch below turns that, and any failure building the
			// socket address such as a port outside 0..65535, into NO_PROXY.
			boolean lengthcond = ((proxyAddress.length() > 0) ? true : false);
			
			// Only a non-empty address gives an HTTP proxy; an empty one means a direct
			// connection.
			if ( nullcond && lengthcond ) {
				SocketAddress addr = new InetSocketAddress(proxyAddress, proxyPort);
				proxy = new Proxy(Proxy.Type.HTTP, addr);
			} else {
				proxy = Proxy.NO_PROXY;
			}
		} catch (Exception e) {
			proxy = Proxy.NO_PROXY;
		}
        
        // Прошла проверка коретности одданых - идем дальше.
        try {
            setLoginParams(entryName, loginName, password, language);
            start(true);

        } catch (ApiConnectException ex) {
            // Before any successful login a connect or server failure just resets status to 0;
            // after one it starts reconnection. Other exceptions propagate without either.
            if (successed) {
                connectionLost();
            } else {
                setStatus(0);
            }
            throw ex;
        } catch (ApiServerException ex) {
            if (successed) {
                connectionLost();
            } else {
                setStatus(0);
            }
            throw ex;
        }
    }

    /**
     * Logging to ACT server
     */
    private void start()
            throws ApiServerException, ApiParseException, ApiConnectException, ApiRestrictedException {
        start(true);
    }

    /**
     * Verifies credentials without keeping a session: language is left null and stop() runs
     * whether start succeeds or throws.
     */
    public synchronized void checkUser(String entryName, String loginName, String password)
            throws ApiServerException, ApiParseException, ApiConnectException, ApiRestrictedException {
        setLoginParams(entryName, loginName, password, null);
        try {
            // readData false skips loadData only on the fallback path; trading-server attempts
            // still load data.
            start(false);
        } finally {
            stop();
        }
    }

    /**
     * Delete data from Api
     */
    private void clearData() {
        this._userInfo.clearData();
        this._chartIntervals.clearData();
        this._pairsGroups.clearData();
    }

    /**
     * Stop Api
     */
    public void stop() {
        stop(true);
    }

    public synchronized void stop(boolean changeStatus) {
        // No-op while status is 0. stop(false), used by reconnect(), leaves the reconnector
        // running so retries continue.
        if (getStatus() != 0) {
            if (changeStatus) {
                _reconnector.stopReconnector();
            }
            // Containers are stopped before the API status drops to 0, and the session is cleared
            // only after logout.
            _dataContainer.stop(changeStatus);
            _feedContainer.stop(changeStatus);
            setApiStatus(0);
            getDataProvider().logout();
            clearData();
            getSession().clearData();
        }
    }

    /**
     * This is the data container's status, separate from the API status kept in _status by
     * setApiStatus.
     */
    public int getStatus() {
        return _dataContainer.getStatus();
    }

    public int getFeedStatus() {
        return getRules().isExternalFeed() ? _feedContainer.getStatus() : getStatus();
    }

    public boolean isOffline() {
        return _dataContainer.isOffline();
    }

    public boolean isOnline() {
        return _dataContainer.isOnline();
    }

    public synchronized void reconnect() throws InterruptedException {

        // Status 4 comes from setReconnectionStatus() and triggers a full stop and login. Both
        // container monitors are taken inside this one, so other code locking them together must
        // use the same order: this, _dataContainer, _feedContainer.
        if (getApiStatus() == 4) {
            synchronized (_dataContainer) {
                synchronized (_feedContainer) {
                    stop(false);
                    try {
                        start();
                    } catch (ApiException ex) {
                        _logger.log(Level.FINE, ex.getMessage());
                        if (!isOffline()) {
                            setReconnectionStatus();
                        }
                        getNotifier().fireErrorMessage(new ErrorDataRec(ex));
                    }
                }
            }
        } else {
            if (_dataContainer.canReconnect()) {
                // With an external feed the feed container is stopped before the data container
                // reconnects, then reconnected below if it allows.
                if (getRules().isExternalFeed()) {
                    _feedContainer.stop(false);
                }
                _dataContainer.reconnect();
            }
            if (getRules().isExternalFeed() && _feedContainer.canReconnect()) {
                _feedContainer.reconnect();
            }
        }

        if (!canReconnect()) {
            _reconnector.stopReconnector();
        }
    }

    /**
     * Get the rules of trading
     */
    public RulesRec getRules() {
        return _dataContainer.getRules();
    }

    /**
     * Notifys which fires events
     *
     * @return notifier
     */
    public ApiListenerNotifier getNotifier() {
        return this._notifier;
    }

    public void setStatus(int status) {
        _dataContainer.setStatus(status);
    }

    /**
     * Perform actions if connection was lost
     */
    public void connectionLost() {
        // Ignored while offline; otherwise status goes to reconnection and the reconnector is
        // started if not already running.
        if (!isOffline()) {
            setReconnectionStatus();
            runReconnector();
        }
    }

    /**
     * Get connection properties
     *
     * @return connection properties
     */
    public ConnectionProperties readConnectionProperties()
            throws ApiConnectException {
        return this._connectionPropertiesReader.readConnectionProperties(this);
    }

    /**
     * Clears connection properties
     */
    public void clearConnectionProperties() {
        this._connectionPropertiesReader.clearConnectionProperties(this);
    }

    /**
     * Seting the login params for work
     *
     * @param schema   company name
     * @param login    user login
     * @param password user password
     * @param language language
     */
    private void setLoginParams(String schema, String login, String password, String language) {
        this._schema = schema;
        this._login = login;
        this._password = password;
        this._language = language;
    }

    public String getLogin() {
        return this._login;
    }

    public String getPassword() {
        return this._password;
    }

    public DataProvider getDataProvider() {
        return this._api.getDataProvider();
    }

    public String getEntryName() {
        return this._schema;
    }

    public String getLanguage() {
        return this._language;
    }


    /**
     * Get the address of connections-selector servlet
     *
     * @return The name of connections-selector servlet
     */
    public String getEntryServer() {
        return _entryServer;
    }

    /**
     * Set the address of connections-selector servlet
     *
     * @param host Host address
     * @param port Port
     */
    public void setEntryServer(String host, int port) {
        // Only host and port vary; scheme and servlet path stay the same as the default.
        this._entryServer = "http://" + host + ":"
                + String.valueOf(port) + "/servlet/icts_parameters";
    }

    public boolean getUseChartSystem() {
        return this._api.getUseChartSystem();
    }

    /**
     * Make reconnection status for external feed
     */
    public void setFeedReconnectionStatus() {
        if (getRules().isExternalFeed()) {
            _feedContainer.setReconnectionStatus();
        }
    }

    /**
     * Make reconnection status
     */
    public void setReconnectionStatus() {
        // The API status is set to 4 before the data container changes, which is what makes
        // reconnect() do a full restart.
        setApiStatus(4);
        _dataContainer.setReconnectionStatus();
    }

    public BinaryOptionRecList getBinaryOptions() {
        return _dataContainer.getBinaryOptions();
    }


    /**
     * Perform actions if connection was lost
     */
    public void feedConnectionLost() {
        _feedContainer.connectionLost();
    }

    public boolean canReconnect() {
        return _dataContainer.canReconnect() || _feedContainer.canReconnect();
    }


    /**
     * Seting status api
     *
     * @param status new status
     */
    public void setApiStatus(int status) {
        // A separate lock guards only _status, so reading it never waits on the synchronized
        // methods of this class.
        statuslock.lock();
        try {
            this._status = status;
        } finally {
            statuslock.unlock();
        }
    }

    /**
     * Getting status api
     *
     * @return Status api
     */
    public int getApiStatus() {
        statuslock.lock();
        try {
            return this._status;
        } finally {
            statuslock.unlock();
        }
    }

    /**
     * Run reconnector
     * Safe method for invoking
     */
    public void runReconnector() {
        if (!_reconnector.isRunning()) {
            _reconnector.startRecconection();
        }
    }

    /**
     * Sets login and company name with an empty password and reads the
     * connection properties into the session.
     *
     * @param login   login
     * @param schema  schema (company name)
     */
    public void setEntryParams(String login, String schema) {
        // The password is set to an empty string and language to null. A restricted server URL is
        // skipped but the DB alias is still stored; if the properties cannot be read the session
        // is left unchanged.
        this.setLoginParams(schema, login, "", null);
        try {
            ConnectionProperties prp = readConnectionProperties();
            try {
                getSession().setServerURL(prp.getServerURL());
            } catch (ApiRestrictedException e) {
            }
            getSession().setDbAlias(prp.getDBAlias());
        } catch (ApiConnectException e) {
        }
    }

    public BreakIntervalRecList getBreakIntervals() {
        return _dataContainer.getBreakIntervals();
    }

    public Proxy getProxy() {
		return proxy;
	}
}
