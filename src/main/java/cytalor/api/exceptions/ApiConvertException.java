/*
 * Conversion failure carrying only a message, so its code stays 0 and its text is just the Message
 * line.
 */
package cytalor.api.exceptions;

/**
 * Convert exception
 */
public class ApiConvertException extends ApiException
{
    private static final long serialVersionUID = 1L;

    public ApiConvertException(String eMessage)
    {
        super(eMessage);
    }
}
