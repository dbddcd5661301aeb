/*
 * Contract for fetching connection properties for an API context and for discarding any cached
 * copy, so that the next read fetches again.
 */
package cytalor.api.cmn.connection;

import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;

public interface ConnectionPropertiesReaderInterface {
    public void clearConnectionProperties(ApiDataContainer apiData);
    public ConnectionProperties readConnectionProperties(ApiDataContainer apiData) throws ApiConnectException;
}
