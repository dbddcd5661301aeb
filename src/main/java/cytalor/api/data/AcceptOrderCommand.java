/*
 * Command named accept_rejected whose required parameter of the same name carries the order ID,
 * with an optional range value.
 */
package cytalor.api.data;

import cytalor.api.dispatch.commands.interfaces.IAcceptOrderCommand;

class AcceptOrderCommand extends CommandParameters implements
        IAcceptOrderCommand {

    public AcceptOrderCommand() {
        required( "accept_rejected" );
    }

    protected String getName() {
        return "accept_rejected";
    }

    public void setOrder( String orderID ) {
        add( "accept_rejected", orderID );
    }

    public void setRange( Double range ) {
        add( "range", range );
    }
}
