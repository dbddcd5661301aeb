/*
 * Builds the messenger for a data container by casting it to DataContainer, so any other subtype
 * fails with ClassCastException.
 */
package cytalor.api.cmn.messenger;

import cytalor.api.cmn.data.containers.AbstractDataContainer;
import cytalor.api.data.containers.DataContainer;

public class MessengerFactory implements MessengerFactoryInterface{
    public MessengerInterface createInstance(AbstractDataContainer apiData) {
        return new DataMessenger( (DataContainer)apiData );
    }
}
