/*
 * Order command base that marks acct_id, amount, sb and pair_id as required and offers typed
 * setters for each; setLots stores its value under amount.
 */
package cytalor.api.data;

abstract class AbstractOrderCommand extends BaseOrderCommand {
    protected AbstractOrderCommand() {
        required( "acct_id" );
        required( "amount" );
        required( "sb" );
        required( "pair_id" );
    }

    public void setAccount( String accountID ) {
        add( "acct_id", accountID );
    }

    public void setLots( Double lots ) {
        add( "amount", lots );
    }

    public void setPair( String pairID ) {
        add( "pair_id", pairID );
    }

    public void setBuySell( Integer bs ) {
        add( "sb", bs );
    }
}
