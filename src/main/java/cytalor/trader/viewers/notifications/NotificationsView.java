/*
 * Activity that lists the service's notifications and lets the user delete all of them. onCreate
 * builds the layout and attaches an empty NotificationsListAdapter. The rows are filled only in
 * onApiServiceConnected, which wraps each service notification in a NotificationData, marks the
 * adapter inited and refreshes it. The Clear All button asks for confirmation first. A background
 * call then deletes through the API each message that has an ID, clears the service's list,
 * finishes the activity and returns the confirmation text.
 */
package cytalor.trader.viewers.notifications;

import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.TextMessage;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

public class NotificationsView extends AbstractActivityTrading {
	
	private Activity context;
    private NotificationsListAdapter _adapter;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 // The base helper sets the content layout, the custom title and the title string; the
    	 // list and button lookups below need this layout in place.
    	 onCreate(savedInstanceState, R.layout.notifications_view, 
    			 R.layout.custom_title, R.string.Messages);
         ListView list = (ListView)findViewById(R.id.SimpleListView);
         _adapter = new NotificationsListAdapter(context);
         list.setAdapter(_adapter);

         Button clear = (Button) findViewById(R.id.ClearAllBtn);
         clear.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				new AlertDialog.Builder(NotificationsView.this)
				 .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						// Deletion runs through callMethodInThread because each deleteMessage is
						// an API call; the method returns the cleared-messages text as its result.
						callMethodInThread(null, new Methods() {
							
							public String method() throws ApiException {
								List<TextMessage> l = getService().getNotifications();
								for (TextMessage tm : l) {
									// TextUtils.isEmpty covers both null and empty, so messages
									// without an ID are never sent to the API; clearMessages below
									// still drops them from the service.
									if (!TextUtils.isEmpty(tm.getID())) {
										getService().getApi().deleteMessage(tm.getID());
									}
								}
								getService().clearMessages();
								finish();
								return getService().getResources().getString(R.string.All_Messages_Cleared);
							}
						});
					}
				 }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).setMessage(R.string.Clear_Messages).create().show();
			}
		});

    }

	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		
		List<TextMessage> l = getService().getNotifications();
		for (TextMessage tm : l) {
			// Each row gets this activity as its context, which NotificationData casts back to
			// NotificationsView.
			_adapter.add(this, tm);
		}
		_adapter.setInited();
		_adapter.notifyDataSetChanged();
	}
	@Override
	protected ApiListener getApiListener() {
		return null;
	}

    /**
     * An inner class, so add can reach the base adapter's _items list; add only appends and leaves
     * the refresh to the caller.
     */
    public class NotificationsListAdapter extends AbstractDataListAdapter {

        public NotificationsListAdapter(Context context) {
        }

        void add(Context context, TextMessage msg) {
            super._items.add(new NotificationData(context, msg));
        }
    }

}
