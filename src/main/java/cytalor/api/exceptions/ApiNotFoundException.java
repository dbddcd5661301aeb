/*
 * Lookup failure that carries a message and a code, with details always empty.
 */
package cytalor.api.exceptions;

/**
 * Not found exception
 */
public class ApiNotFoundException extends ApiException {
    private static final long serialVersionUID = 1L;

    public ApiNotFoundException(String eMessage, int eCode) {
        super(eMessage, "", eCode);
    }

}
