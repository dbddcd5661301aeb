/*
 * Holds the registered API listeners and sends each event to all of them in registration order.
 * Every fire method builds a Callback that calls one ApiListener method with the captured
 * arguments and hands it to fireCallbackForList. Firing, registration and the filter flag all
 * synchronize on this notifier, so registration from another thread waits until a dispatch ends,
 * and a listener that blocks delays every other event. An option can suppress pair updates for
 * inactive pairs.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.EquityWarningRec;
import cytalor.api.cmn.data.PartialOrderRec;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.BinaryBetsCount;
import cytalor.api.interfaces.BinaryOption;
import cytalor.api.interfaces.BreakInterval;
import cytalor.api.interfaces.ErrorData;
import cytalor.api.interfaces.MarginCallMessage;
import cytalor.api.interfaces.News;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.TextMessage;
import cytalor.api.interfaces.Trade;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;

public class ApiListenerNotifier {
    /**
     * Listeners in insertion order; add does not check for duplicates, so one listener may be
     * called twice, and remove drops only its first occurrence.
     */
    private final AbstractCollection listenerList = new ArrayList();
    /**
     * When true, fireUpdatePair skips updates whose new pair is inactive; new and delete pair
     * events are never filtered.
     */
    private boolean skipInactivePairs = false;

    /**
     * Copies the listeners into a new array so callers can iterate without holding the lock; with
     * no listeners the array is empty.
     */
    public synchronized ApiListener[] getApiListeners() {
        ApiListener[] res = new ApiListener[listenerList.size()];
        Iterator it = listenerList.iterator();
        int pos = 0;
        while ( it.hasNext() ) {
            res[pos] = ( ApiListener )it.next();
            pos++;
        }
        return res;
    }

    /**
     * Null is ignored, so the list never holds null and callbacks never receive one.
     */
    public synchronized void addApiListener( ApiListener l ) {
        if ( l != null ) {
            listenerList.add( l );
        }
    }

    public synchronized void removeApiListener( ApiListener l ) {
        if ( l != null ) {
            listenerList.remove( l );
        }
    }

    /**
     * Not synchronized itself; each caller is a synchronized fire method, so the walk happens
     * under the notifier lock. An exception thrown by a listener stops delivery to the listeners
     * after it and propagates to the firing code.
     */
    private void fireCallbackForList( Callback caller ) {
        Iterator it = listenerList.iterator();
        while ( it.hasNext() ) {
            caller.method( ( ApiListener )it.next() );
        }
    }

    /**
     * Pair, account, order, trade, news, binary option and break interval events are
     * package-private, so only code in this package can raise them; status, rules, message, logon,
     * logoff, equity, partial order and bet events are public.
     */
    synchronized void fireNewPair( final Pair pair ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.newPair( pair );
            }
        } );
    }

    /**
     * With filtering on and newPair inactive no listener is called; with filtering off, or with an
     * active new pair, every listener receives the update.
     */
    synchronized void fireUpdatePair( final Pair newPair, final Pair oldPair ) {
        if ( !getFilterPairMessage() || newPair.getActive() )
            fireCallbackForList( new Callback() {

                public void method( ApiListener listener ) {
                    listener.updatePair( newPair, oldPair );
                }
            } );
    }

    synchronized void fireDeletePair( final Pair pair ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.deletePair( pair );
            }
        } );
    }

    /**
     * AccountRecList fires this when it creates a group account row while handling a message.
     */
    synchronized void fireNewAccount( final Account account ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.newAccount( account );
            }
        } );
    }

    /**
     * oldAccount is the earlier state; AccountRecList passes a clone of the group row taken before
     * changing its members.
     */
    synchronized void fireUpdateAccount( final Account newAccount,
            final Account oldAccount ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.updateAccount( newAccount, oldAccount );
            }
        } );
    }

    /**
     * AccountRecList fires this with the clone taken before the last member left the group.
     */
    synchronized void fireDeleteAccount( final Account account ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.deleteAccount( account );
            }
        } );
    }

    synchronized void fireNewOrder( final Order order ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.newOrder( order );
            }
        } );
    }

    /**
     * Listeners receive the new and the previous order together, so they can compare fields.
     */
    synchronized void fireUpdateOrder( final Order newOrder,
            final Order oldOrder ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.updateOrder( newOrder, oldOrder );
            }
        } );
    }

    synchronized void fireDeleteOrder( final Order order ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.deleteOrder( order );
            }
        } );
    }

    synchronized void fireNewTrade( final Trade trade ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.newTrade( trade );
            }
        } );
    }

    synchronized void fireUpdateTrade( final Trade newTrade,
            final Trade oldTrade ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.updateTrade( newTrade, oldTrade );
            }
        } );
    }

    synchronized void fireDeleteTrade( final Trade trade ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.deleteTrade( trade );
            }
        } );
    }

    /**
     * Feed status and general status go to separate ApiListener methods; the int is forwarded
     * unchanged.
     */
    public synchronized void fireFeedStatusChange( final int status ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.feedStatusChange( status );
            }
        } );
    }

    public synchronized void fireStatusChange( final int status ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.statusChange( status );
            }
        } );
    }

    public synchronized void fireRulesChange( final String ruleName,
            final String ruleValue ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.rulesChange( ruleName, ruleValue );
            }
        } );
    }

    public synchronized void fireErrorMessage( final ErrorData message ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.errorMessage( message );
            }
        } );
    }

    public synchronized void fireTextMessage( final TextMessage message ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.textMessage( message );
            }
        } );
    }

    public synchronized void fireMarginCallMessage(
            final MarginCallMessage message ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.marginCallMessage( message );
            }
        } );
    }

    public synchronized void fireOnLogoff( final String message ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.onLogoff( message );
            }
        } );
    }

    synchronized void fireNews( final News message ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.newsMessage( message );
            }
        } );
    }

    /**
     * Calls the no-argument newsMessage overload, unlike fireNews, which passes a single News
     * item.
     */
    public synchronized void fireAllNews() {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.newsMessage();
            }
        } );
    }

    /**
     * As with the other update events, the new option comes first and the previous one second.
     */
    synchronized void fireUpdateBinaryOption(
            final BinaryOption newBinaryOption,
            final BinaryOption oldBinaryOption ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.updateBinaryOption( newBinaryOption, oldBinaryOption );
            }
        } );
    }

    synchronized void fireDeleteBinaryOption(
            final BinaryOption binaryOption ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.deleteBinaryOption( binaryOption );
            }
        } );
    }

    synchronized void fireNewBinaryOption( final BinaryOption binaryOption ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.newBinaryOption( binaryOption );
            }
        } );
    }

    synchronized void fireNewBreakInterval( final BreakInterval breakInterval ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.newBreakInterval( breakInterval );
            }
        } );
    }

    synchronized void fireUpdateBreakInterval(
            final BreakInterval newBreakInterval,
            final BreakInterval oldBreakInterval ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.updateBreakInterval( newBreakInterval,
                        oldBreakInterval );
            }
        } );
    }

    synchronized void fireDeleteBreakInterval(
            final BreakInterval breakInterval ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.deleteBreakInterval( breakInterval );
            }
        } );
    }

    /**
     * Takes effect from the next fireUpdatePair call; because it shares the lock, it cannot change
     * during a dispatch.
     */
    public synchronized void setFilterPairMessage( boolean skipInactivePairs ) {
        this.skipInactivePairs = skipInactivePairs;

    }

    public synchronized boolean getFilterPairMessage() {
        return skipInactivePairs;
    }

    public synchronized void fireLogon( final String address ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.logon( address );
            }
        } );
    }

    public synchronized void fireEquityWarningMessage(
            final EquityWarningRec msg ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.equityWarning( msg );
            }
        } );
    }
    
    public synchronized void firePartialOrder(
            final PartialOrderRec partial_order_ ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.partialOrder( partial_order_ );
            }
        } );
    }

    public synchronized void fireBetsChange( final BinaryBetsCount bets ) {
        fireCallbackForList( new Callback() {

            public void method( ApiListener listener ) {
                listener.betsChanged( bets );
            }
        } );
    }

    /**
     * One listener call per event; each fire method supplies an anonymous implementation that
     * captures its final arguments.
     */
    interface Callback {
        public void method( ApiListener listener );
    }

}
