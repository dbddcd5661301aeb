/*
 * Implements every ApiListener callback with an empty body, so a subclass overrides only the
 * events it needs and everything else is ignored. Being abstract, it must be subclassed before it
 * can be registered.
 */
package cytalor.api.defaults;

import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.BinaryBetsCount;
import cytalor.api.interfaces.BinaryOption;
import cytalor.api.interfaces.BreakInterval;
import cytalor.api.interfaces.EquityWarning;
import cytalor.api.interfaces.ErrorData;
import cytalor.api.interfaces.MarginCallMessage;
import cytalor.api.interfaces.News;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.PartialOrder;
import cytalor.api.interfaces.TextMessage;
import cytalor.api.interfaces.Trade;

public abstract class DefaultApiListener implements ApiListener {
    
    public void marginCallMessage( MarginCallMessage message ){};
    
    /**
     * The empty bodies return nothing and change no state, so a callback that is not overridden
     * leaves the caller unaffected.
     */
    public void statusChange( int status ){};
    
    public void feedStatusChange( int status ){};
    
    public void rulesChange( String ruleName, String ruleValue ){};
    
    public void errorMessage( ErrorData message ){};
    
    public void textMessage( TextMessage message ) {};
    
    public void newOrder( Order order ) {};
    
    /**
     * Update callbacks receive the new value first and the old value second; the same order holds
     * for accounts, pairs, trades, options and intervals.
     */
    public void updateOrder( Order newOrder, Order oldOrder ) {};
    
    public void deleteOrder( Order order ) {};
    
    public void newAccount( Account account ) {};
    
    public void updateAccount( Account newAccount, Account oldAccount ) {};
    
    public void deleteAccount( Account account ) {};
    
    public void newPair( Pair pair ) {};
    
    public void updatePair( Pair newPair, Pair oldPair ) {};
    
    public void deletePair( Pair pair ) {};
    
    public void newTrade( Trade trade ) {};
    
    public void updateTrade( Trade newTrade, Trade oldTrade ) {};
    
    public void deleteTrade( Trade trade ) {};
    
    /**
     * Two overloads exist: one receives a single news item and the other receives no item at all.
     */
    public void newsMessage( News news ) {};
    
    public void newsMessage() {};
    
    public void newBinaryOption(BinaryOption binOption) {};
    
    public void updateBinaryOption(BinaryOption newBinOption, BinaryOption oldBinOption ) {};
    
    public void deleteBinaryOption(BinaryOption binOption) {};
    
    /**
     * In DataContainer, the notifier for a logoff is handed the server's reason string, for
     * example "password_is_changed".
     */
    public void onLogoff( String code ) {};
    
    public void newBreakInterval(BreakInterval breakInterval) {};
    
    public void updateBreakInterval(BreakInterval newInterval, BreakInterval oldInterval) {};
    
    public void deleteBreakInterval(BreakInterval breakInterval) {};
    
    /**
     * Receives only an address string, which DataContainer takes from the parsed logon record.
     */
    public void logon( String address ) {};
    
    public void equityWarning( EquityWarning msg ){};
    
    public void partialOrder( PartialOrder partialOrder ) {}
    
    public void betsChanged(BinaryBetsCount bets) {}
    
}
