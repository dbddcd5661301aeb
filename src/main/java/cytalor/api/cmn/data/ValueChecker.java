/*
 * Static checks for API parameters, each throwing ApiRestrictedException with WRONG_PARAMETER and
 * the message "<name> should be defined." when a value is missing.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiRestrictedException;

public final class ValueChecker {
    public static boolean hasValue(String arg){
        return !Util.isEmptyString(arg);
    }

    /**
     * Picked only for arguments whose static type is not String, so checkParam passes an empty
     * String that checkStringParam would reject.
     */
    public static boolean hasValue(Object arg){
        return arg != null;
    }

    public static void throwWrongParameterException(String parameterName) throws ApiRestrictedException {
        throw new ApiRestrictedException(parameterName + " should be defined.", ApiException.WRONG_PARAMETER);
    }

    public static void checkStringParam(String val, String valName) throws ApiRestrictedException {
        if(!hasValue(val))
            throwWrongParameterException(valName);
    }

    /**
     * Rejects zero and negatives, for example -1.5; any positive rate passes.
     */
    public static void checkRateParam(double rate, String valName) throws ApiRestrictedException {
        if(rate <= 0)
            throwWrongParameterException(valName);
    }

    public static void checkParam(Object val, String valName) throws ApiRestrictedException {
        if(!hasValue(val))
            throwWrongParameterException(valName);
    }
}
