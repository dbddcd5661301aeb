/*
 * Base order command named create_order, with optional tag and range parameters shared by its
 * subclasses.
 */
package cytalor.api.data;

abstract class BaseOrderCommand extends CommandParameters {
    public void setClientTag( String client_tag ) {
        add( "tag", client_tag );
    }

    public void setRange( Double range ) {
        add( "range", range );
    }

    protected String getName() {
        return "create_order";
    }
}
