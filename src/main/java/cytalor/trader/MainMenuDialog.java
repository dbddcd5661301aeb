/*
 * Shows a pop-up navigation menu for a trading activity as an expandable list whose rows each open
 * another activity. The constructor creates the adapter and attaches the three binary-bet
 * children, but the list of visible rows stays empty until onApiServiceConnected fills it from the
 * API's status, account count, rules and user info. onCreate binds the adapter and click
 * listeners. A tap on a row that has an activity class goes through goTo, which launches that
 * activity, may finish the host activity and then dismisses the dialog.
 */
package cytalor.trader;

import cytalor.api.interfaces.Api;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.accounts.AccountsGallery;
import cytalor.trader.viewers.accounts.AccountsView;
import cytalor.trader.viewers.binoptions.active.ActiveBetsListView;
import cytalor.trader.viewers.binoptions.expired.ExpiredBetsListView;
import cytalor.trader.viewers.binoptions.rates.BinOptionsRatesView;
import cytalor.trader.viewers.charts.ChartSetup;
import cytalor.trader.viewers.history.HistoryView;
import cytalor.trader.viewers.instruments.InstrumentsView;
import cytalor.trader.viewers.news_list.NewsListView;
import cytalor.trader.viewers.orders.OrdersView;
import cytalor.trader.viewers.pairs.DealingRatesView;
import cytalor.trader.viewers.settings.SettingsView;
import cytalor.trader.viewers.trades.TradesView;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainMenuDialog extends Dialog {
	
	private AbstractActivity _context;
	ExpandableListView list;
	ExpandableListAdapter mAdapter;
	/**
	 * Top-level rows in display order, shared by the adapter and both click listeners; the
	 * positions the list passes in index into it.
	 */
	List<MenuItem> items;
	
	MenuItem rates = new MenuItem(R.drawable.rate_color,R.string.rates,DealingRatesView.class);
	MenuItem accounts = new MenuItem(R.drawable.account_color,R.string.Accounts,AccountsView.class);
	MenuItem orders = new MenuItem(R.drawable.order_color,R.string.orders,OrdersView.class);
	MenuItem positions = new MenuItem(R.drawable.position_color,R.string.positions,TradesView.class);
	MenuItem history = new MenuItem(R.drawable.history_color,R.string.history,HistoryView.class);
	MenuItem instruments = new MenuItem(R.drawable.instrument_color,R.string.instruments, InstrumentsView.class);
	MenuItem charts = new MenuItem(R.drawable.chart_color,R.string.charts,ChartSetup.class);
	MenuItem binaryBets = new MenuItem(R.drawable.binary_act_color,R.string.BinaryBets,null);
		MenuItem newBet = new MenuItem(R.drawable.binary_order_color,R.string.NewBet, BinOptionsRatesView.class);
		MenuItem activeBets = new MenuItem(R.drawable.binary_act_color,R.string.ActiveBets, ActiveBetsListView.class);
		MenuItem expiredBets = new MenuItem(R.drawable.binary_exp_color,R.string.ExpiredBets, ExpiredBetsListView.class);
	MenuItem settings = new MenuItem(R.drawable.setting_color,R.string.settings,SettingsView.class);
	MenuItem news = new MenuItem(R.drawable.news_color,R.string.news,NewsListView.class);
	
	public MainMenuDialog(AbstractActivity context) {
		super(context, R.style.MainMenuDialogTheme);
		_context = context;
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.menu_dialog);
		
		items = new ArrayList<MenuItem>();
		mAdapter = new MyExpandableListAdapter();
		
		// Children are attached once here, so the binary group always has these three rows in this
		// order, however often the top-level list is rebuilt.
		binaryBets.childs.add(newBet);
		binaryBets.childs.add(activeBets);
		binaryBets.childs.add(expiredBets);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = super.onTouchEvent(event);
		// The base Dialog returns false when it does not consume the touch, and that case closes
		// the menu.
		if(!res){
			// touch outside
			dismiss();
		}
		return res;
	}
	/**
	 * Rebuilds the rows only when the API status is 1; any other status leaves items unchanged,
	 * which means empty before the first successful call. Optional rows depend on the rules:
	 * instruments needs an instrument catalog, the binary group needs binary options enabled, and
	 * news needs news access not set to nobody plus news in the user info.
	 */
	public void onApiServiceConnected(){
		Api api = _context.getService().getApi();
		if(api.getStatus() == 1){
			// One account opens AccountsGallery and any other count opens the list view; the
			// choice is stored on the shared accounts item, so it lasts until the next rebuild.
			if(api.getAccounts().getCount() == 1)accounts.activityClass = AccountsGallery.class;
			else accounts.activityClass = AccountsView.class;
			items.clear();
			items.add(rates);
			items.add(accounts);
			items.add(orders);
			items.add(positions);
			items.add(history);
			if(api.getRules().hasInstrumentCatalog())items.add(instruments);
			items.add(charts);
			if(api.getRules().binaryOptionsEnabled())items.add(binaryBets);
			items.add(settings);
			if(!api.getRules().isNewsAccessNobody() && api.getUserInfo().hasNews())items.add(news);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		list = (ExpandableListView)findViewById(R.id.List);
		list.setAdapter(mAdapter);
		list.setGroupIndicator(null);
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Groups whose activity class is null, such as the binary group, launch nothing;
			// returning false lets ExpandableListView apply its default expand or collapse.
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if(items.get(groupPosition).activityClass != null){
					goTo(items.get(groupPosition));
				}
				return false;
			}
		});
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if(items.get(groupPosition).childs.get(childPosition).activityClass != null){
					goTo(items.get(groupPosition).childs.get(childPosition));
				}
				return false;
			}
		});
	}
	private void goTo(MenuItem menuItem) {
		Intent intent = new Intent(_context, menuItem.activityClass);
		// MenuItem does not override equals, so this is an identity check against the rates field;
		// the flag brings an existing rates activity to the front rather than stacking a new one.
		if(menuItem.equals(rates))intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		_context.startActivityForResult(intent, 0);
		// When the host activity reports it is closable, it hands the branch-close result code to
		// its own caller and finishes after starting the new activity.
		if(_context.isClosableOnBranchClose()){
			_context.setResult(Constants.SUBACTIVITY_RESULTCODE_BRANCHCLOSE);
			_context.finish();
		}
		dismiss();
	}
	/**
	 * One menu row: drawable and string resource ids, the activity to open (null for a pure group)
	 * and its child rows, which start empty.
	 */
	private class MenuItem{
		public MenuItem(int imageRes, int nameRes,Class activityClass){
			this.imageRes =imageRes;
			this.nameRes = nameRes;
			this.activityClass = activityClass;
			this.childs = new ArrayList<MenuItem>();
		}
		int imageRes;
		int nameRes;
		Class activityClass;
		List<MenuItem> childs;
	}
    private class MyExpandableListAdapter extends BaseExpandableListAdapter {
        public MyExpandableListAdapter() {
        }
        public MenuItem getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).childs.get(childPosition);
        }
        public long getChildId(int groupPosition, int childPosition) {
            // Encodes both positions; for example, group 7 child 2 gives 702. Ids stay distinct
            // only while a group has fewer than 100 children.
            return (groupPosition*100+childPosition);
        }
        public int getChildrenCount(int groupPosition) {
            return items.get(groupPosition).childs.size();
        }
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
        	if(convertView == null)
        		convertView = View.inflate(_context, R.layout.menu_dialog_item, null);
        	// Left padding of 70 pixels indents child rows under their group, since both share one
        	// row layout.
        	convertView.setPadding(70,5,0,5);
        	
        	TextView textView = (TextView)convertView.findViewById(R.id.text); 
        	textView.setText(getChild(groupPosition, childPosition).nameRes);
        	
        	ImageView image = (ImageView)convertView.findViewById(R.id.image);
        	image.setImageResource(getChild(groupPosition, childPosition).imageRes);
            return convertView;
        }
        public MenuItem getGroup(int groupPosition) {
            return items.get(groupPosition);
        }
        public int getGroupCount() {
            return items.size();
        }
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
    	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        	if(convertView == null)
        		convertView = View.inflate(_context, R.layout.menu_dialog_item, null);
        	
        	TextView textView = (TextView)convertView.findViewById(R.id.text); 
        	textView.setText(getGroup(groupPosition).nameRes);

        	ImageView image = (ImageView)convertView.findViewById(R.id.image);
        	image.setImageResource(getGroup(groupPosition).imageRes);
        	// The expand indicator is set to visible or gone on every call because a recycled view
        	// may still show the state of the row it last displayed.
        	if(getChildrenCount(groupPosition)>0){
        		ImageView imageExp = (ImageView)convertView.findViewById(R.id.imageExp);
        		imageExp.setVisibility(View.VISIBLE);
	        	if(isExpanded){
	        		imageExp.setImageResource(R.drawable.category_opened);
	        	}else{
	        		imageExp.setImageResource(R.drawable.category_closed);
	        	}
        	}else {
        		ImageView imageExp = (ImageView)convertView.findViewById(R.id.imageExp);
        		imageExp.setVisibility(View.GONE);
			}
        	
            return convertView;
        }
        public boolean hasStableIds() {
            return true;
        }
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    }
}
