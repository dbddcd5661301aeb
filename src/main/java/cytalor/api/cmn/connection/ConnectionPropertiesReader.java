/*
 * Keeps one PRReader per pair of entry server and entry name in a static map shared by all
 * instances, and forwards reads and clears to that reader. The map lock is held only while a
 * reader is looked up or created. Each call then locks that reader alone, so different entries do
 * not wait on each other while one of them is fetching.
 */
package cytalor.api.cmn.connection;

import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;

import java.util.Map;
import java.util.TreeMap;

public class ConnectionPropertiesReader implements ConnectionPropertiesReaderInterface {
    private static final Map _data = new TreeMap();

    private PRReader getReader(ApiDataContainer apiData) {
        synchronized (_data) {
            PRReader result = (PRReader) _data.get(PRReader.getParamsUrl(apiData.getEntryServer(), apiData.getEntryName()));
            if (result == null) {
                result = new PRReader();
                _data.put(PRReader.getParamsUrl(apiData.getEntryServer(), apiData.getEntryName()), result);
            }

            return result;
        }
    }
    
    public void clearConnectionProperties(ApiDataContainer apiData){
        PRReader reader = getReader(apiData);
        synchronized (reader) {
            reader.clearConnectionProperties(null);
        }
    }
    
    public ConnectionProperties readConnectionProperties(ApiDataContainer apiData) throws ApiConnectException {
        PRReader reader = getReader(apiData);
        synchronized (reader) {
            return reader.readConnectionProperties(apiData);
        }
    }
}
