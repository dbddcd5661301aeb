/*
 * Holds a list of AbstractData items for an Android list or spinner, and builds each row by asking
 * the item at that position for its own view. Mutating and refreshing calls do nothing until
 * setInited has been called. Every notifyDataSetChanged sorts the list by the items' compareTo
 * before the widget redraws, so positions can shift after any refresh that goes through it.
 */
package cytalor.trader.viewers.cmn;

import cytalor.api.interfaces.Pair;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Collections;

public abstract class AbstractDataListAdapter<T extends AbstractData> extends BaseAdapter implements SpinnerAdapter {
	boolean inited = false;
    protected final ArrayList<T> _items = new ArrayList<T>();

    public ArrayList<T> getItems() {
		return _items;
	}

	public boolean isInited() {
		return inited;
	}

	public void setInited() {
		inited = true;
	}

	@Override
    public int getCount() {
        return _items.size();
    }
	
	public void clear(){
		if (inited)
			synchronized (_items) {
				_items.clear();
			}
	}
	
	public void remove(String ID){
		if (inited)
			synchronized (_items) {
				for (int i = 0;i<_items.size();i++){
					if (_items.get(i).getID().equals(ID)){
						_items.remove(i);
						// Steps back after a removal so the element that shifted into slot i is
						// also checked, which lets every item with a matching ID be removed.
						i--;
					}
				}
			}
	}
	
	/**
	 * Only the first item with this ID is refreshed; the list is then re-sorted and redrawn
	 * through notifyDataSetChanged.
	 */
	public void update(String ID){
		if (inited){
			boolean updated = false;
			for (T _item : _items){
				if (_item.getID().equals(ID)) {
					_item.update();
					updated = true;
					break;
				}
			}
			if (updated) notifyDataSetChanged();
		}
	}
	
	public void update(Pair pair){
		if (inited){
			// Unlike update(String), this never calls notifyDataSetChanged, so the list is not
			// re-sorted after pair updates.
			for (T _item : _items)
				if (_item.updateOnPair(pair)) _item.update();	
		}
	}
		
    @Override
    public T getItem(int position) {
    	T temp = null;
    	// An out-of-range position gives null instead of an exception.
    	try {
    		temp = _items.get(position);
    	} catch (Exception ex){
    	}
        return temp;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public int getItemIndex(String OrderID) {
    	for (int i = 0;i<_items.size();i++){
    		if (_items.get(i).getID().equals(OrderID)) return i;
        }
        return -1;
    }

    @Override
    public View getView(final int position, final View recycledView, final ViewGroup parent) {
        final View holder;
        if (position >= _items.size()) {
            holder = null;
        } else {
        	synchronized (_items){
        		final T item = _items.get(position);
        		holder = item.getView(recycledView);
        	}
        }
        return holder;
    }

    public boolean hasItemWithPair(Pair _pair) {
        // Returns true as soon as any item's updateOnPair returns true for this pair, and false
        // for an empty list.
        for (T _item : _items) {
            if (_item.updateOnPair(_pair)) return true;
        }
        return false;
    }

	@Override
	public void notifyDataSetChanged() {
		Collections.sort(_items);
		super.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public int getPosition(AbstractData item) {
		return _items.indexOf(item);
	}
	
	public void updateAll(){
		if (inited)
			for (int i = 0;i<_items.size();i++) _items.get(i).update();
	}
}
