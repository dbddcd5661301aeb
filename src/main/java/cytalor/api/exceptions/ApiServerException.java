/*
 * Server-reported failure whose stored code is tested by the predicates below to classify the
 * error.
 */
package cytalor.api.exceptions;

import java.net.URL;

/**
 * Server exception.
 */
public class ApiServerException extends ApiException
{
    private static final long serialVersionUID = 1L;

    public ApiServerException(String eMessage)
    {
        super(eMessage);
    }

    public ApiServerException(String eMessage, String eDetails, int eCode)
    {
        super(eMessage, eDetails, eCode);
    }

    public ApiServerException(String eMessage, String eDetails, int eCode, URL eUrl)
    {
        super(eMessage, eDetails, eCode, eUrl);
    }

    /**
     * True, if incorrect login or password.
     */
    public boolean isIncorrectLoginOrPassword()
    {
        return getErrorCode() == 20127;
    }

    /**
     * Is connection lost.
     */
    public boolean isConnectionLost()
    {
        // This is also true when the port-changed check matches or the code is -1, so callers
        // testing for connection loss need not call isPortChangedError separately.
        return getErrorCode() == 20136 || isPortChangedError() || getErrorCode() == -1;
    }

    public boolean isPortChangedError()
    {
        return getErrorCode() == 20987;
    }
}
