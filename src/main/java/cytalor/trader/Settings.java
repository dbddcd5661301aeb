package cytalor.trader;

/**
 * Every getter returns a constant. Nothing here reads stored preferences.
 */
public class Settings {
	public enum SortOrders {BY_PROXIMITY,BY_DATE}
	public static int getStopDist(){
		// min stop order distance in pips
		return 0;
	}
	public static int getLimitDist() {
		// min limit order distance in pips
		return 0;		
	}
	public static int getTraderRange(){
		// min price distance to enable nontrading zone longer before freezed in pips
		return 0;		
	}
	public static int getHistoryCount(){
		// how load no more history records
		return 0;
	}
	public static SortOrders getSortOrders(){
		// set how to sort orders on quick deal
		return SortOrders.BY_PROXIMITY;
	}
	
}
