package cytalor.trader.viewers.cmn;

import cytalor.api.interfaces.Pair;

import android.view.View;

/**
 * Items sort themselves through Comparable; the list adapter re-sorts them before every redraw.
 */
public abstract class AbstractData implements Comparable {
    
    protected View _view;

    public abstract String getID();

    /**
     * @return View to draw in the list
     */
    public abstract View getView(View recycledView);

    /**
     * Fill view data
     */
    public abstract void update();
    
    public abstract boolean updateOnPair(Pair pair);

    /**
     * Needs _view to be set, normally by getView; before that this call throws.
     */
    public boolean isShown() {
        return _view.isShown();
    }

}
