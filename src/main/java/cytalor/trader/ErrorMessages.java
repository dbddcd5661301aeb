/*
 * Maps numeric error codes to Android string resource ids for display; several codes share the
 * same message.
 */
package cytalor.trader;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages
{
	private static final Map<Integer,Integer> errors;
	static {
		errors = new HashMap<Integer,Integer>();
		errors.put(3001, R.string.Insuff_Priveleges);
		errors.put(20140, R.string.Insuff_Priveleges);
		errors.put(20127, R.string.Wrong_Login_Password);
		errors.put(1001, R.string.Login_Error);
		errors.put(1002, R.string.Insuff_Priveleges);
	}
	
	public static Integer getMessage(int code)
	{
		// Returns null for any code not in the map.
		return errors.get(code);
	}
}
