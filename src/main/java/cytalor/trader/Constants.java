package cytalor.trader;

public class Constants
{
/**Return code of SubActivity to ask close both SubActivity after receiving return code */	
	public static final int SUBACTIVITY_RESULTCODE_CHAINCLOSE = (int)10e6;
	/**
	 * (int)10e6 is 10,000,000, and the other codes are small offsets from it.
	 */
	public static final int SUBACTIVITY_RESULTCODE_RECONNECT = (int)10e6 + 1;
	public static final int SUBACTIVITY_RESULTCODE_BRANCHCLOSE = (int)10e6 + 10;
	public static final int PREV_NEWS = 1;
	public static final int NEXT_NEWS = 2;
}
