/*
 * Declares the factory contract that turns a data container into a messenger instance.
 */
package cytalor.api.cmn.messenger;

import cytalor.api.cmn.data.containers.AbstractDataContainer;

public interface MessengerFactoryInterface {
    public MessengerInterface createInstance( AbstractDataContainer apiData );
}
