/*
 * Base checked exception for the API: it stores message, details, code and URL separately and also
 * joins them into one multi-line text passed to Exception. The two shorter constructors delegate
 * to the four-argument one, which does the joining. The named code constants fall into 1000, 2000
 * and 3000 blocks, and the code field holds whichever code the thrower supplies.
 */
package cytalor.api.exceptions;

import cytalor.api.cmn.data.Util;

import java.net.URL;

/**
 * Describes general exception of interchange with server.
 */
public class ApiException extends Exception {
    public static final int CONNECTION_FAILED = 1001;
    public static final int BAD_URL = 1002;
    public static final int EMPTY_SESSION = 1003;
    public static final int CONNECTION_INTERRUPTED = 1004;

    public static final int ACCOUNT_NOT_FOUND = 2001;
    public static final int PAIR_NOT_FOUND = 2002;
    public static final int ORDER_NOT_FOUND = 2003;
    public static final int TRADE_NOT_FOUND = 2004;

    public static final int INCORRECT_USER_TYPE = 3001;
    public static final int LOGON_FAILED_ALREADY_CONNECTED = 3002;
    public static final int CAN_NOT_EXECUTE_NOT_ONLINE_STATE = 3003;
    public static final int CAN_NOT_EXECUTE_OFFLINE_STATE = 3004;

    public static final int WRONG_PARAMETER = 3005;
    public static final int HEDGING_NOT_ALLOWED = 3006;
    public static final int WRONG_LOTS_VALUE = 3007;
    public static final int WRONG_URL_SPECIFIED = 3008;
    public static final int BINARY_OPTIONS_NOT_SUPPORTED = 3009;
    private static final long serialVersionUID = 1L;

    public static final int CAN_NOT_EXECUTE_FEED_NOT_ONLINE_STATE = 3010;
    public static final int CAN_NOT_BE_CALLED_NOT_ENOUGH_DATA = 3011;

    // Error message
    private String _errorMessage = "";
    // Details of error.
    private String _errorDetails = "";
    // Error code. It can be from server or one of the internal codes above.
    private int _errorCode = 0;

    /**
     * Null unless the four-argument constructor received a URL; it is read back only through
     * getErrorURL.
     */
    private URL errorUrl = null;

    public ApiException(String eMessage) {
        this(eMessage, "", 0, null);
    }

    public ApiException(String eMessage, String eDetails, int eCode) {
        this(eMessage, eDetails, eCode, null);
    }

    /**
     * Lines are added only when present. For example, ApiException("Timeout", "", 1004, null)
     * yields "Message: Timeout" followed by a line "Code: 1004". Empty details, code 0, and a null
     * URL or one with empty text are each skipped.
     */
    public ApiException(String eMessage, String eDetails, int eCode, URL eUrl) {
        super("Message: " + eMessage
                + (!Util.isEmptyString(eDetails) ? "\nDetails: " + eDetails : "")
                + (eCode != 0 ? "\nCode: " + eCode : "")
                + (eUrl != null && !eUrl.toString().equals("") ? "\nURL: " + eUrl.toString() : "")
        );

        // The raw parts are kept as given, so getErrorMessage returns the bare message without the
        // "Message: " prefix.
        _errorMessage = eMessage;
        _errorDetails = eDetails;
        _errorCode = eCode;
        errorUrl = eUrl;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    /**
     * Setters change only the stored fields; the text returned by getMessage was fixed at
     * construction and does not follow them.
     */
    public void setErrorMessage(String errorMessage) {
        _errorMessage = errorMessage;
    }

    public String getErrorDetails() {
        return _errorDetails;
    }

    public void setErrorDetails(String errorDetails) {
        this._errorDetails = errorDetails;
    }

    public void setErrorCode(int errorCode) {
        _errorCode = errorCode;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public URL getErrorURL() {
        return errorUrl;
    }
}
