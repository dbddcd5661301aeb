/*
 * Parse failure; the one-argument form leaves the code at 0, while the three-argument form adds
 * details and a code to the composed message.
 */
package cytalor.api.exceptions;

/**
 * Parse exception
 */
public class ApiParseException extends ApiException
{
    private static final long serialVersionUID = 1L;

    public ApiParseException(String eMessage)
    {
        super(eMessage);
    }

    public ApiParseException(String eMessage, String eDetails, int eCode)
    {
        super(eMessage, eDetails, eCode);
    }

}
