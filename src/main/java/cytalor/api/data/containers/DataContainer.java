/*
 * Keeps one connection's trading data (pairs, rules, accounts, orders, trades, binary options,
 * news, break intervals and a summary) and keeps it in step with the server. loadData and loadRule
 * fill the lists through the shared container's data provider, and clearData empties them.
 * doNewMessage sends each incoming message, by name, either to the list that owns it or to a
 * one-off record that is parsed and handed straight to the notifier. Every list is built around
 * the same ApiDataContainer, so parsing, the data provider and the notifier are shared. loadData
 * checks the binary-options rule, so rules must already be loaded for that branch to follow the
 * server's settings.
 */
package cytalor.api.data.containers;

import cytalor.api.cmn.data.AccountPairRec;
import cytalor.api.cmn.data.BinaryBetsCountRec;
import cytalor.api.cmn.data.ChangePasswordMessage;
import cytalor.api.cmn.data.DateTimeParserFactory;
import cytalor.api.cmn.data.EquityWarningRec;
import cytalor.api.cmn.data.LogonMessageRec;
import cytalor.api.cmn.data.MarginCallMessageRec;
import cytalor.api.cmn.data.PartialOrderRec;
import cytalor.api.cmn.data.RulesRec;
import cytalor.api.cmn.data.TextMessageRec;
import cytalor.api.cmn.data.containers.AbstractDataContainer;
import cytalor.api.cmn.messenger.Message;
import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.cmn.messenger.MessengerFactoryInterface;
import cytalor.api.cmn.messenger.MessengerInterface;
import cytalor.api.data.AccountRecList;
import cytalor.api.data.BinaryOptionRecList;
import cytalor.api.data.BreakIntervalRecList;
import cytalor.api.data.NewsRecList;
import cytalor.api.data.OrderRecList;
import cytalor.api.data.PairRecList;
import cytalor.api.data.SummaryRec;
import cytalor.api.data.TradeRecList;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.Trade;

import java.util.Enumeration;
import java.util.logging.Logger;

public class DataContainer extends AbstractDataContainer {
    
    private final Logger _logger = Logger.getLogger(DataContainer.class.getName());
    
    /**
     * Package-private factory used only by createMessenger.
     */
    final MessengerFactoryInterface _messengerFactory;
    
    /**
     * Every record and list but the news list gets the shared ApiDataContainer in the constructor.
     * The fields are final, so clearData empties them in place rather than replacing them.
     */
    private final RulesRec _rules;        
    private final AccountRecList _accounts;
    private final OrderRecList _orders;
    private final TradeRecList _trades;
    private final BinaryOptionRecList _options;
    private final NewsRecList _newsList;
    private final BreakIntervalRecList _breakIntervals;
    private final SummaryRec _summaryRec;
    
    /**
     * The pair list is handed to the base class, and getPairs() reads it from there. The other
     * containers are created here.
     */
    public DataContainer( ApiDataContainer apiDatacontainer, MessengerFactoryInterface messengerFactory, PairRecList pair ) {
        
        super( apiDatacontainer, pair );
                        
        _messengerFactory = messengerFactory;
        _rules = new RulesRec( apiDatacontainer );
        _accounts = new AccountRecList( apiDatacontainer );
        _orders = new OrderRecList( apiDatacontainer );
        _trades = new TradeRecList( apiDatacontainer );
        _options = new BinaryOptionRecList( apiDatacontainer );
        _newsList = new NewsRecList();
        _breakIntervals = new BreakIntervalRecList(apiDatacontainer);
        _summaryRec = new SummaryRec( apiDatacontainer );
    }
    
    
    
    public SummaryRec getSummary() {
        return _summaryRec;
    }
    
    public RulesRec getRules() {
        return _rules;
    }
    
    public OrderRecList getOrders() {
        return _orders;
    }
    
    public AccountRecList getAccounts() {
        return _accounts;
    }
    
    public TradeRecList getTrades() {
        return _trades;
    }
    
    public NewsRecList getNews() {
        return _newsList;
    }
    
    public BinaryOptionRecList getBinaryOptions() {
        return _options;
    }
    //------------------------------------------------------------
    // Service methods
    //------------------------------------------------------------
    
    
    protected Logger getLogger() {
        return _logger;
    }
    
    
    
    /**
     * Sends the base class's current status to the notifier. The status is not passed in, so call
     * setStatus before this if the new value is meant to go out.
     */
    protected void fireStatusChange() {
        _apiDatacontainer.getNotifier().fireStatusChange(getStatus());
    }
    
    //------------------------------------------------------------
    // API methods
    //------------------------------------------------------------
    
    protected MessengerInterface createMessenger() {
        // Passes this container to the factory, so the messenger it builds is bound to this
        // instance.
        return _messengerFactory.createInstance(this);
    }
    
    
    /**
     * Loads in a fixed order: pairs, accounts, trades, managed trades, orders, options if enabled,
     * then news. Each step goes through the same data provider, and any exception stops the
     * sequence before the status is set.
     */
    protected void loadData() throws ApiServerException, ApiParseException, ApiConnectException, ApiRestrictedException {
        
        _logger.info( "loadPairs");
        
        
        _apiDatacontainer.getDataProvider().loadPairs(getPairs());
        
        _logger.info( "loadAccounts()");
        
        
        _apiDatacontainer.getDataProvider().loadAccounts(getAccounts());
        
        _logger.info( "loadTrades()");
        
        
        _apiDatacontainer.getDataProvider().loadTrades(getTrades());

        _logger.info( "loadManagedTrades()");
        
        
        // Managed trades go into the same trade list as ordinary trades, with a null first
        // argument.
        _apiDatacontainer.getDataProvider().loadManagedTrades(null, getTrades());
        
        _logger.info( "loadOrders()");
        
        
        _apiDatacontainer.getDataProvider().loadOrders(getOrders());
        
        
        // Reads the rules loaded by loadRule. When the flag is off, the option list is left as it
        // is.
        if( getRules().binaryOptionsEnabled() ) {
            
            _logger.info( "loadOptions()");
            
            
            _apiDatacontainer.getDataProvider().loadBinaryOptions(getBinaryOptions());
        } else {
            
            _logger.info( "Binary Options disabled.");
            
            
        }
        
        
        
        _logger.info( "loadNews()");
        
        
        _apiDatacontainer.getDataProvider().loadNews(getNews());
        
        // Status 1 is reached only after every earlier load has returned without throwing.
        setStatus( 1 );
    }
    
    
    
    /**
     * Empties the base state, then the pair list and each container this class owns, so a later
     * loadData starts from empty lists.
     */
    protected void clearData() {
        
        _logger.info( "cleardata()");
        
        
        super.clearData();
        super.getPairs().clearData();
        _orders.clearData();
        _accounts.clearData();
        _trades.clearData();
        _newsList.clearData();
        _rules.clearData();
        _options.clearData();
        _breakIntervals.clearData();
    }
    
    
    
    /**
     * Names that match no branch are ignored without an error. Record messages such as text,
     * margin_call, equity_warning, partial_order and logon are not stored; they are parsed into a
     * new record and passed to the notifier.
     */
    protected void doNewMessage( MessageInterface message ) throws ApiServerException, ApiParseException, ApiConnectException {
        
        // This check sits outside the else-if chain below. Since the name matches none of that
        // chain's names, only the pair list handles it.
        if( message.getName().equals("bets_expiration")) {
            
            getPairs().processMessage(_apiDatacontainer,  message );
        }
        
        if( message.getName().equals("order") ) {
            
            getOrders().processMessage( _apiDatacontainer, message );
            
        } else if( message.getName().equals("option") ) {
            
            getBinaryOptions().processMessage( _apiDatacontainer, message );
            
        } else if( message.getName().equals("account") ) {
            
            getAccounts().processMessage( _apiDatacontainer, message );
            
        } else if( message.getName().equals("trade") ) {
            
            getTrades().processMessage( _apiDatacontainer, message );
            
        } else if( message.getName().equals("text") ) {
            
            TextMessageRec msg = new TextMessageRec();
            msg.parseMessage( _apiDatacontainer, message );
            _apiDatacontainer.getNotifier().fireTextMessage( msg );
            
        } else if( message.getName().equals("rule")) {
            
            // Rules parse the message without the shared container, unlike the other lists.
            getRules().processMessage(message);
            
        } else if( message.getName().equals("news")) {
            
            // "news" and "news_topic" both go to the same news list handler.
            getNews().processMessage(_apiDatacontainer, message);
            
        }else if( message.getName().equals("news_topic")) {
            
            getNews().processMessage(_apiDatacontainer, message);
            
        }else if( message.getName().equals("stop_news_topic_update")) {
            
            
            // The whole news list is cleared and reloaded from the provider, and then a single
            // all-news notice is fired instead of one per item.
            _newsList.clearData();
            
            
            _apiDatacontainer.getDataProvider().loadNews(getNews());
            _apiDatacontainer.getNotifier().fireAllNews();
            
        } else if( message.getName().equals("margin_call")) {
            
            MarginCallMessageRec msg = new MarginCallMessageRec();
            msg.parseMessage(_apiDatacontainer, message);
            _apiDatacontainer.getNotifier().fireMarginCallMessage(msg);
            
        } else if( message.getName().equals("equity_warning")) {
            
            EquityWarningRec msg = new EquityWarningRec();
            msg.parseMessage(_apiDatacontainer, message);
            _apiDatacontainer.getNotifier().fireEquityWarningMessage(msg);            
            
        } else if( message.getName().equals("partial_order")) {
            
            PartialOrderRec partialOrder = new PartialOrderRec();
            partialOrder.parseMessage(_apiDatacontainer, message);
            _apiDatacontainer.getNotifier().firePartialOrder(partialOrder);
            
            
        } else if( message.getName().equals("logon")) {
            LogonMessageRec msg = new LogonMessageRec();
            
            msg.parseMessage(_apiDatacontainer, message);
            // Only the address from the parsed logon record reaches the notifier.
            _apiDatacontainer.getNotifier().fireLogon(msg.getAddress());
            
        } else if (message.getName().equals("account_pair")) {
            AccountPairRec accountPair = new AccountPairRec();
            accountPair.parseMessage(_apiDatacontainer, message);
            // A close charge of -1 leaves every trade unchanged. Otherwise, each trade with the
            // same pair ID and account ID gets a built "trade" update (act "U") carrying the new
            // open and close charges and the percent flag. Example: if trades exist for pair P on
            // accounts A and B and the message names P and A, only A's trade is sent through the
            // trade list's normal update path.
            if (accountPair.getCloseCharge() != -1) {
                // The enumeration is raw, so each element is cast to Trade.
                Enumeration en = getTrades().getEnumeration();
                while ( en.hasMoreElements()) {
                    
                    Trade t = (Trade)en.nextElement();                    
                    if( t.getPairID().equals(accountPair.getPairId())
                            
                            && t.getAccountID().equals(accountPair.getAccountId())
                            
                            ){
                        
                        getTrades().processMessage( _apiDatacontainer, 
                                new Message("trade")
                                .addAttribute("act", "U")
                                .addAttribute("trade_id", t.getID())
                                .addAttribute("close_charge", 
                                String.valueOf(accountPair.getCloseCharge()))
                                    
                                .addAttribute("open_charge", 
                                    String.valueOf(accountPair.getOpenCharge()))
                                        .addAttribute("use_pct_charge",
                                accountPair.getUsePercentCharge()));
                    }
                    
                }
            }
        } else if( message.getName().equals("logoff")) {
            ChangePasswordMessage changePassword = new ChangePasswordMessage();
           
            changePassword.parseMessage(_apiDatacontainer, message);
            // The reason is only logged here. The notifier below gets the reason for every logoff,
            // whatever it is.
            if (changePassword.getReason().equals("password_is_changed")) {
                if (_logger != null) {
                    _logger.info("connection has been terminated by the server due "+
                            "to password change from another connection, please re-logon with new passwortd");
                    
                }
            }
            
            _apiDatacontainer.getNotifier().fireOnLogoff(changePassword.getReason());
            
        }else if (message.getName().equals("break_interval")) {
            
            // The break-interval list's flag decides which container parses the interval: the
            // pairs or the list itself.
            if (getBreakIntervals().isParseOnPairs()) {
                getPairs().processMessage( _apiDatacontainer, message );
            } else {
                getBreakIntervals().processMessage( _apiDatacontainer, message );
            }
            
        } else if( message.getName().equals("office")) {
            // The incoming message is changed in place into a pair update, with instrmt_id copied
            // from pair_id, before the pair list handles it.
            message.addAttribute("act", "U");
            message.addAttribute("instrmt_id", message.getAttributes().getValue("pair_id"));
            getPairs().processMessage( _apiDatacontainer, message );
        } else if (message.getName().equals("open_bets_count")) {
            
            BinaryBetsCountRec bets = new BinaryBetsCountRec();
            
            // If the attributes fail to convert, the exception is caught and no bets change is
            // fired.
            try {
                
                bets.parseAttributes(message.getName(), message.getAttributes());
                _apiDatacontainer.getNotifier().fireBetsChange(bets);
            } catch (ApiConvertException ex) {
            }
        }
        
    }
    
    /**
     * When the rules mark the feed as external, the feed's loss is reported before the base class
     * handles the lost connection.
     */
    public void connectionLost() {
        if( getRules().isExternalFeed() ) {
            _apiDatacontainer.feedConnectionLost();
        }
        super.connectionLost();
    }
    
    /**
     * The order here is the reverse of connectionLost: the base status comes first, then the
     * feed's.
     */
    public void setReconnectionStatus() {
        super.setReconnectionStatus();
        _apiDatacontainer.setFeedReconnectionStatus();
    }
    
    /**
     * After the rules load, a time zone of Integer.MAX_VALUE is taken as unset, and the server's
     * zone from the provider is used instead. A null server zone raises ApiRestrictedException.
     * That exception and any conversion error are both rethrown as ApiParseException, so callers
     * see only the three declared types.
     */
    protected void loadRule() throws ApiServerException, ApiParseException, ApiConnectException {
        _logger.info( "loadRules()");
        
        
        
        _apiDatacontainer.getDataProvider().loadRules(getRules());
        
        try {
            
            RulesRec rules = _apiDatacontainer.getRules();
            
            Integer zone = rules.getTimeZone();
            
            if (zone.intValue() == Integer.MAX_VALUE) {
                
                zone = _apiDatacontainer.getDataProvider().getServerTimeZone();
                
                if (zone == null) {
                    throw new ApiRestrictedException("Time zone should not be empty", ApiException.CAN_NOT_BE_CALLED_NOT_ENOUGH_DATA);
                }
            }
            
            // The parser gets the container's time zone before initParser runs with the chosen
            // zone. The formatter is set up only when the parser reports that it is customized.
            DateTimeParserFactory.getDateTimeParser().setTimeZone(_apiDatacontainer.getTimeZone());
            DateTimeParserFactory.getDateTimeParser().initParser(zone);
            
            if (DateTimeParserFactory.getDateTimeParser().isCustomized()) {
                DateTimeParserFactory.getDateTimeParser().initFormater();
            }
            
        } catch (ApiConvertException ex) {
            throw new ApiParseException(ex.getMessage());
        } catch (ApiRestrictedException ex) {
            throw new ApiParseException(ex.getMessage());
        }
        
        
    }
    
    public BreakIntervalRecList getBreakIntervals() {
        return _breakIntervals;
    }
}
