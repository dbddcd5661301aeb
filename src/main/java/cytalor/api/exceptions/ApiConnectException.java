/*
 * Connection failure variant of ApiException; every constructor forwards to the base class, where
 * the message text is composed.
 */
package cytalor.api.exceptions;

import java.net.URL;

/**
 * Connection exception
 */
public class ApiConnectException extends ApiException {
    private static final long serialVersionUID = 1L;

    /**
     * Passing empty details means the composed message gets no Details line.
     */
    public ApiConnectException(String eMessage, int eCode) {
        super(eMessage, "", eCode);
    }

    public ApiConnectException(String eMessage, int eCode, URL eUrl) {
        super(eMessage, "", eCode, eUrl);
    }

    public ApiConnectException(String eMessage, String eDetails, int eCode)
    {
        super(eMessage, eDetails, eCode);
    }

    public ApiConnectException(String eMessage, String eDetails, int eCode, URL eUrl)
    {
        super(eMessage, eDetails, eCode, eUrl);
    }

}
