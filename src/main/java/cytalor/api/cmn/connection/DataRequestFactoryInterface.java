/*
 * Lets callers obtain DataRequestInterface instances without naming the implementation.
 */
package cytalor.api.cmn.connection;

import cytalor.api.data.containers.ApiDataContainer;

public interface DataRequestFactoryInterface {

    public DataRequestInterface createInstance(ApiDataContainer apiData);
}
