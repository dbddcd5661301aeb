/*
 * Activity that shows the first queued partial order in a PartialOrderDialog. onCreate binds to
 * TraderService. Once connected, it starts the feed in a background call if the feed is not
 * running and the API status is 1, then requests the dialog. onCreateDialog takes element 0 of the
 * service's partial-order list and removes it from the service, so each order is handed out once.
 * When the activity is finishing, onPause asks the service to show the next partial order.
 */
package cytalor.trader.viewers.notifications;

import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.PartialOrder;
import cytalor.trader.R;
import cytalor.trader.services.TraderService;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.widgets.PartialOrderDialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.List;

public class PartialOrderActivity extends AbstractActivityTrading {
	public static final int PARTIAL_ORDER_DIALOG_ID = 1000;

	@Override
    protected ApiListener getApiListener() {
		return null;
	}

	
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The next queued order is shown only on a real finish, not on a pause such as screen-off
		// or another activity covering this one.
		if (isFinishing()) {
			getService().showPartialOrder();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    
	    
	    Intent service = new Intent(this,
                TraderService.class);
	    
	    // BIND_AUTO_CREATE creates the service if it is not running; mConnection is the connection
	    // object from the base class.
	    bindService(service, mConnection, BIND_AUTO_CREATE);
	    
	    
	}
	
	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Ties the dialog to this activity again each time it is shown.
		dialog.setOwnerActivity(this);
	}
	
	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		if(getService() != null && !isFeedRunning() && getService().getApi().getStatus() == 1) {
			callMethodInThread(null, new Methods() {
				
				@Override
				public String method() throws ApiException {
					getService().getApi().startFeed();
					// The static flag is set only after startFeed returns without throwing.
					AbstractActivity.setFeedRunning(true);
					return null;
				}
			});
		}
		showDialog(PARTIAL_ORDER_DIALOG_ID);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		PartialOrder order = null;
		TraderService service = getService();
		List<PartialOrder> partialOrders = service.getPartialOrder(); 
		// Holding the list's lock keeps the read of element 0 and its removal together for any
		// other code that locks the same list.
		synchronized (partialOrders) {
			if (!partialOrders.isEmpty()){
				order = partialOrders.get(0);
				service.removePartialOrder(order);
			}
		}
		// The order is taken off the queue before the id is checked, so any id consumes one order.
		switch (id) {
		case PARTIAL_ORDER_DIALOG_ID:
			// With an empty queue, no dialog is built and null is returned.
			if (order != null) {
				PartialOrderDialog dialog = new PartialOrderDialog(this, R.style.ActDialogTheme, order);
				result = dialog;
			} else {
				result = null;
			}
			break;

		default:
			result = null;
		}
		
		return result;
	}
    
	

}
