package cytalor.api.cmn.data;

import cytalor.api.data.containers.ApiDataContainer;

/**
 * Listener interface for monitoring container messages.
 */
public interface DataRowListListener {


    /**
     * Returns name of the 'id' field of 'row' messages
     * for support case of 'id' field having unconventional names
     */
    String getRecordIDName();

    /**
     * Called for insert or update messages whose id is not yet in the list; the new listener
     * handles the insert.
     */
    DataRowListener createDataRowListener(ApiDataContainer apiData);
}
