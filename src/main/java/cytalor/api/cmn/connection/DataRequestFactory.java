/*
 * Creates a DataRequest for the given API context, with the session id included in requests.
 */
package cytalor.api.cmn.connection;

import cytalor.api.data.containers.ApiDataContainer;

public class DataRequestFactory implements DataRequestFactoryInterface {

    public DataRequestInterface createInstance(ApiDataContainer apiData) {
        return new DataRequest(apiData);
    }
}
