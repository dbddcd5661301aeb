/*
 * A server event registered for the names "price_distributor_url" and "time_zone". Whichever value
 * arrives is ignored, and the container is told that the connection was lost.
 */
package cytalor.api.cmn.data;

import cytalor.api.data.containers.ApiDataContainer;

import java.util.Arrays;

public class ConnectionLostEvent extends ServerEvent {

    private final ApiDataContainer apiData;

    public ConnectionLostEvent(ApiDataContainer apiData) {
        this.apiData = apiData;
        names.addAll(Arrays.asList(new String[] {"price_distributor_url", "time_zone"}));
    }

    @Override
    protected void process(String value) {
        apiData.connectionLost();
    }


}
