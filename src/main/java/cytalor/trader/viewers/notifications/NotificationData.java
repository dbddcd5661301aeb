/*
 * Wraps one TextMessage as a row in the notifications list: getView inflates the notification
 * layout, puts the message text in it and registers this object as the click handler. A click on a
 * message whose type is in MC_MESSAGES searches the API accounts for one whose ID occurs in the
 * text, makes it the service's current account and opens AccountsGallery. A click on any other
 * message that is an AbstractPopupMessage runs its execute action. Rows sort newest first by a
 * number drawn from a shared counter at construction.
 */
package cytalor.trader.viewers.notifications;

import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.TextMessage;
import cytalor.trader.R;
import cytalor.trader.viewers.accounts.AccountsGallery;
import cytalor.trader.viewers.cmn.AbstractData;
import cytalor.trader.viewers.popup.AbstractPopupMessage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationData extends AbstractData implements View.OnClickListener {
	/**
	 * Shared by all instances; incrementAndGet gives each new object a distinct id, starting at 2,
	 * even when rows are built on different threads.
	 */
	private static AtomicInteger ID = new AtomicInteger(1);
	
	private long id = 0;
	
	private Date dt;
	
	private final TextMessage msg;
	private final NotificationsView context;
	private String type;
	private String text;
	
	// Message types whose text names an account; clicking them opens that account
	static final Set<String> MC_MESSAGES = new HashSet<String>();
	static {
		MC_MESSAGES.add("mc_acct_pos_close");
		MC_MESSAGES.add("mc_level_close_all");
		MC_MESSAGES.add("min_eq_acct");
		MC_MESSAGES.add("mc_levels");
	}
	
	public NotificationData(Context context, TextMessage msg) {
		this.msg = msg;
		text = msg.getMessage();
		// The cast throws ClassCastException unless the context is a NotificationsView; getView
		// and onClick need it for the inflater and the service.
		this.context = (NotificationsView) context;
		
		id = ID.incrementAndGet();
	}

	@Override
	public String getID() {
		return null;
	}

	@Override
	public View getView(View convertView) {
		View view = context.getLayoutInflater().inflate(R.layout.notification, null, true);
		TextView text = (TextView) view.findViewById(R.id.MsgText);
		text.setText(msg.getMessage());
		
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void update() {
	}

	@Override
	public boolean updateOnPair(Pair pair) {
		return false;
	}
	
	
	public int compareTo(Object object) {
		NotificationData msg = (NotificationData) object;
		// A higher id sorts first, so a later row comes before an earlier one; with ids 5 and 3
		// the row with 5 gets -1. Distinct objects never compare as equal.
		return (this == msg ? 0 : (id > msg.id ? -1 : 1));
	}

	public void onClick(View v) {
		if(MC_MESSAGES.contains(msg.getType())) {
			Enumeration<Account> en = context.getService().getApi().getAccounts().getEnumeration();
			Account acct = null;
			Account mcAcct = null;
			while(en.hasMoreElements()) {
				acct = en.nextElement();
				// This is a plain substring test, so the first account in enumeration order whose
				// ID appears anywhere in the text wins; account "12" also matches text that
				// contains "123".
				if(text.contains(acct.getID())) {
					mcAcct = acct;
					break;
				}
			}
			if(mcAcct != null) {
				context.getService().setCurrentAccount(mcAcct);
				Intent intent = new Intent();
				intent.setClass(context, AccountsGallery.class);
				
				context.startActivityForResult(intent, 0);
											
				
			}
			// Account messages return here even when no account matched, so they never reach the
			// popup action below.
			return;
		}
		if(msg instanceof AbstractPopupMessage) {
			((AbstractPopupMessage)msg).execute();
		}
	}

}
