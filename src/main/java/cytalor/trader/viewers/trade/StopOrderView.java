/*
 * Stop variant of AbstractStopLimitOrderView. It passes type code 7 for the price-bound lookup,
 * takes its label from the Stop string resource, and creates the order through createStopOrder
 * with an empty trailing string argument.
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

public class StopOrderView extends AbstractStopLimitOrderView implements
		View.OnClickListener
{

	/**
	 * Passed by the base class to getStopLimitRate when looking up the price bound.
	 */
	int getOrderType()
	{
		return 7;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.string.Stop_Order);
	}

	String createStopLimitOrder(String tradeID, double price)
			throws ApiRestrictedException, ApiNotFoundException,
			ApiConvertException, ApiConnectException, ApiParseException,
			ApiServerException
	{
		return getService().getApi().createStopOrder(tradeID, price, "");
	}

	String getOrderName()
	{
		return getResources().getString(R.string.Stop);
	}
}
