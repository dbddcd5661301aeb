/*
 * Shows a list screen of the chart indicators. On creation it builds the base layout and title,
 * attaches an adapter and fills it from Indicator.INDICATOR_LIST; on each resume it tells the
 * adapter to redraw its rows. The inner adapter skips an indicator it already holds and gives each
 * one it adds this activity as its context.
 */
package cytalor.trader.viewers.charts.indicators.viewers;

import cytalor.api.interfaces.ApiListener;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.charts.indicators.Indicator;
import cytalor.trader.viewers.cmn.AbstractDataListAdapter;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

public class IndicatorsView extends AbstractActivityTrading
{
    ListView indicatorsList;

    IndicatorsListAdapter _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        this.onCreate(savedInstanceState, R.layout.simple_list_view, R.layout.custom_title, R.string.Indicators);

        this.setHelpId(R.string.IndicatorsHelp);

        // Set custom title
        ((TextView) this.findViewById(R.id.Header)).setText(R.string.Select_indicators_to_display);

        // Indicators list
        this.indicatorsList = (ListView) this.findViewById(R.id.SimpleListView);

        _adapter = new IndicatorsListAdapter(this);

        this.indicatorsList.setAdapter(_adapter);

        for (Indicator i : Indicator.INDICATOR_LIST)
        {
            _adapter.add(i);
        }

    }

    @Override
    protected ApiListener getApiListener()
    {
        return null;
    }

    @Override
    protected void onApiServiceConnected()
    {
    }

    @Override
    protected void onResume()
    {
        // Runs before the base class's onResume, so each time the screen returns to the foreground
        // the list rebuilds its rows from the indicator objects' current state.
        _adapter.notifyDataSetChanged();
        super.onResume();
    }

    private class IndicatorsListAdapter extends AbstractDataListAdapter
    {
        private AbstractActivity _context;

        IndicatorsListAdapter(AbstractActivity context)
        {
            this._context = context;
        }

        public void add(Indicator i)
        {
            // The check relies on the items' equality, so an indicator already present is neither
            // added twice nor given the context again.
            if(!_items.contains(i))
            {
                i.setContext(this._context);

                _items.add(i);
            }

        }
    }
}
