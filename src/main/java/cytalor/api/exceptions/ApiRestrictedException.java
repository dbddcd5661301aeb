/*
 * Restriction failure carrying a message and a code, with details always empty.
 */
package cytalor.api.exceptions;

/**
 * Restriction exception
 */
public class ApiRestrictedException extends ApiException
{
    private static final long serialVersionUID = 1L;

    public ApiRestrictedException(String eMessage, int eCode)
    {
        super(eMessage, "", eCode);
    }
}
