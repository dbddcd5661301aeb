/*
 * Limit variant of AbstractStopLimitOrderView. It passes type code 8 for the price-bound lookup,
 * labels its messages "Limit", and creates the order through createLimitOrder with an empty
 * trailing string argument.
 */
package cytalor.trader.viewers.trade;

import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.trader.R;

import android.os.Bundle;
import android.view.View;

public class LimitOrderView extends AbstractStopLimitOrderView implements
		View.OnClickListener
{

	/**
	 * Passed by the base class to getStopLimitRate when looking up the price bound.
	 */
	int getOrderType()
	{
		return 8;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.string.Limit_Order);
	}

	String createStopLimitOrder(String tradeID, double price)
			throws ApiRestrictedException, ApiNotFoundException,
			ApiConvertException, ApiConnectException, ApiParseException,
			ApiServerException
	{
		return getService().getApi().createLimitOrder(tradeID, price, "");
	}

	String getOrderName()
	{
		return "Limit";
	}
}
