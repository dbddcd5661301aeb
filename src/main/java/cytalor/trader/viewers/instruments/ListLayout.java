package cytalor.trader.viewers.instruments;

import cytalor.trader.R;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/** Main List Layout. Scoped Group List. */
public class ListLayout extends ExpandableListView {
	List<Group> groups;
	Adapter adapter;
	InstrumentsView context;
	public ListLayout(InstrumentsView _context) {
		super(_context);
		context = _context;
		adapter = new Adapter();
		groups = new LinkedList<Group>();
		// The list fills the width of its parent and takes only the height its content needs.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setBackgroundResource(R.drawable.border_shape);
		setPadding(5, 5, 5, 5);
		setFooterDividersEnabled(false);
		setAdapter(adapter);
	}

	/** Add Instrument to the list. Automatically add to subitem.
	 * @param instr Instrument item.
	 */
	public void add(InstrumentItem instr) {
		// Groups compare by the hash of their name, so this probe finds an existing group with the
		// same name.
		Group newGroup = new Group(instr.getGroupId());
		if (!groups.contains(newGroup)) {
			groups.add(newGroup);
		}
		// The list group id is the group's index in groups. The item id is set in Group.add as its
		// index within the group.
		instr.setListGroupId(groups.indexOf(newGroup));
		groups.get(groups.indexOf(newGroup)).add(instr);
	}

	/**Search the item by name.
	* @param pairName - name of the Instrument: EURUSD.
	* @return the Item.
	*/
	public InstrumentItem getByName(String pairName) {
		// Scans every group and returns the first match, or null when nothing matches.
		for (Group g: groups)
			for (InstrumentItem item: g.items)
				if (item.getPairName().equals(pairName))
					return item;
		return null;
	}

	/**Search the item by ID.
	* @param pairId - ID of the Instrument: EURUSD.
	* @return the Item.
	*/
	public InstrumentItem getById(String pairId) {
		// Scans every group and returns the first item whose id matches, or null.
		for (Group g: groups)
			for (InstrumentItem item: g.items)
				if (item.getPairId().equals(pairId))
					return item;
		return null;
	}

	/** list adapter class */
	class Adapter extends BaseExpandableListAdapter {
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).items.get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are not unique. This agrees with hasStableIds returning false.
			return -1;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// The item binds the row and keeps a reference to it, so it can refresh it later.
			return groups.get(groupPosition).items.get(childPosition).getView(convertView);
		}

		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).items.size();
		}

		public Object getGroup(int groupPosition) {
			// No group object is exposed; group rows read the name directly.
			return null;
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView view;
			// A new header row is styled only when first created. Recycled rows keep that style
			// and only get new text.
			if (convertView == null) {
				view = new TextView(context);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 60));
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setPadding(60, 0, 0, 0);
				view.setText(groups.get(groupPosition).name);
				view.setTextColor(Color.WHITE);
				view.setTypeface(Typeface.create("", Typeface.BOLD));
			} else {// Get holder back...much faster than inflate
				view = (TextView)convertView;
			}
			view.setText(groups.get(groupPosition).name);
			return view;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows are not selectable. Changes go through each row's checkbox listener.
			return false;
		}
	}

	/** one group of Instrument items. */
	class Group {
		private List<InstrumentItem> items;
		private String name;
		/**
		 * The id is the group count at construction time. It equals the group's index only if the
		 * group is then appended.
		 */
		private int id = ListLayout.this.groups.size();

		Group(String _name) {
			name = _name;
			items = new LinkedList<InstrumentItem>();
		}

		/** Add item to the group. Automatically set ID of the item in the group.
		 * @param instr Item.
		 */
		void add(InstrumentItem instr) {
			// The id is set before adding, so it equals the item's index in items.
			instr.setItemId(items.size());
			items.add(instr);
		}

		boolean isSubscribed(int itemId) {
			return items.get(itemId).isSubscribed();
		}

		@Override
		public boolean equals(Object obj) {
			// obj must not be null. Two groups are equal when their name hash codes are equal.
			return hashCode() == obj.hashCode();
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		/** Returns all found items.
		 * @param searchString - string for search.
		 * @return item list.
		 */
		public List<InstrumentItem> findItem(String searchString) {
			List<InstrumentItem> result = new LinkedList<InstrumentItem>();
			// Matching is case-insensitive and by substring, so an empty search string matches
			// every item.
			for (InstrumentItem i: items)
				if (i.getPairName().toLowerCase().contains(searchString.toLowerCase()))
					result.add(i);
			return result;
		}

		/** Set Highlight to all items in group. 
		 * @param b -  enable or disable. */
		public void setHighlited(boolean b) {
			for (InstrumentItem i: items)
				i.setSelected(b);
		}
		/** Return item with pair ID
		 * @param pairId - pair id.
		 * @return Item. */
		public InstrumentItem getItem(String pairId) {
			for (InstrumentItem i: items)
				if (i.getPairId().equals(pairId))
					return i;
			return null;
		}

		/** Return group name.
		 * @return name. */
		public String toString() {
			return name;
		}

		/** Return group id.
		 * @return id.*/
		public int getId() {
			return id;
		}
	}
}
