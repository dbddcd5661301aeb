/*
 * Holds a session string given at construction and returns it unchanged from getSession.
 */
package cytalor.api.cmn.data;

import cytalor.api.interfaces.TestData;

public class TestDataRec implements TestData {
    private final String _session;

    public TestDataRec(String session) {
        _session = session;
    }

    public String getSession(){
        return _session;
    }
}
