/*
 * Starts a trader API session with fixed credentials, keeps it open until a byte arrives on
 * standard input, then logs out.
 */
package cytalor.api;

import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.Api;

import java.io.IOException;

public class Main {
    public static void main (String[] args) throws ApiException {
        Api traderApi = new TraderApi();
        try {
            traderApi.login("test.11", "act_test", "2000", "");
            System.in.read();
        } catch (IOException e) {
        } finally {
            // This runs even if login throws ApiException, and that exception still propagates
            // after logout.
            traderApi.logout();
        }
   }
}
