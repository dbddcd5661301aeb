/*
 * Defines the shared behaviour of chart indicators. Each one shows as a list row with a checkbox
 * and a details button, carries editable settings, and turns candles into chart series. A static
 * list holds one instance of each concrete indicator, and onCheckedChanged scans that list to cap
 * how many can be selected at once. Subclasses fill name, chart type, doubleParams, colors and
 * stringParams in their constructors and implement getSeries, usually by running calculate with a
 * function and copying the values into series points. setContext must be called before getView or
 * the click handlers run, since both use the activity.
 */
package cytalor.trader.viewers.charts.indicators;

import cytalor.api.interfaces.Candle;
import cytalor.api.interfaces.Pair;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorFunction;
import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;
import cytalor.trader.viewers.charts.indicators.viewers.IndicatorView;
import cytalor.trader.viewers.cmn.AbstractData;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.Base.ChartType;

import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class Indicator extends AbstractData implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
    /**
     * One shared instance per concrete indicator; the selection limits count only indicators in
     * this list.
     */
    public static final List<Indicator> INDICATOR_LIST;

    static
    {
        INDICATOR_LIST = new LinkedList<Indicator>();
        INDICATOR_LIST.add(new IndicatorATR());
        INDICATOR_LIST.add(new IndicatorBB());
        INDICATOR_LIST.add(new IndicatorCCI());
        INDICATOR_LIST.add(new IndicatorSMA());
        INDICATOR_LIST.add(new IndicatorEnvelopes());
        INDICATOR_LIST.add(new IndicatorADX());
        INDICATOR_LIST.add(new IndicatorDeMarker());
    }

    protected String name;
    /**
     * Chooses which of the two selection limits in onCheckedChanged applies to this indicator.
     */
    protected boolean isSeparated;
    protected ChartType aiChartType;
    protected int seriesCnt = 1;
    /**
     * Each array holds five numbers with the value in use at index 0; setDoubleParam replaces only
     * that slot and keeps indexes 1 to 4.
     */
    protected Map<String, Double[]> doubleParams = new LinkedHashMap<String, Double[]>();
    protected Map<String, Integer> colors = new LinkedHashMap<String, Integer>();
    protected Map<String, Boolean> chooseParams = new LinkedHashMap<String, Boolean>();
    /**
     * Choice parameters whose chosen index is updated through IndicatorParam's item selection
     * callback.
     */
    protected List<IndicatorParam> stringParams = new ArrayList<IndicatorParam>();
    protected boolean hasLevels = false;
    protected double maxLevel;
    protected double minLevel;
    protected boolean isSelected;
    /**
     * Activity used to inflate rows, show toasts and start the details screen; it is null until
     * setContext is called.
     */
    private AbstractActivity context;

    public String getName()
    {
        return name;
    }

    public boolean isSeparated()
    {
        return isSeparated;
    }

    @Override
    public View getView(View convertView)
    {
        ViewHolder viewHolder;
        // A recycled row already carries its holder as a tag, which saves repeated findViewById
        // calls.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.indicators_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.CheckBox);
            viewHolder.text = (TextView)convertView.findViewById(R.id.Text);
            viewHolder.details = (Button) convertView.findViewById(R.id.Details);

            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder)convertView.getTag();

        // Listeners are attached again on every call because a recycled row may have been bound to
        // another indicator.
        viewHolder.checkBox.setOnCheckedChangeListener(this);
        // If this changes the box, the listener just attached runs. The new state equals
        // isSelected, so it leaves the selection as it is.
        viewHolder.checkBox.setChecked(isSelected);
        viewHolder.text.setText(getName());
        viewHolder.details.setOnClickListener(this);
        _view = convertView;

        return _view;
    }

    @Override
    public void update()
    {
    }

    /**
     * When the box is ticked, a separated indicator is refused if any other separated one is
     * selected. A non-separated one is refused if three or more other non-separated ones are
     * selected. E.g. with three others already selected, selected is 3, which is above 2, so the
     * tick is undone and a toast is shown.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            // Already selected means nothing to check, which is the case when getView restores a
            // ticked row.
            if (!isSelected)
            {
                isSelected = true;

                if(isSeparated)
                {
                    for (Indicator i: INDICATOR_LIST)
                        if (!i.equals(this) && i.isSelected && i.isSeparated)
                        {
                            isSelected = false;
                        }
                }
                else
                {
                int selected = 0;
                for (Indicator i: INDICATOR_LIST)
                        if (!i.equals(this) && i.isSelected && !i.isSeparated)
                        {
                            selected++;
                        }
                if (selected > 2)
                {
                    isSelected = false;
                }
                }

                if(!isSelected)
                {
                    // Unticking re-enters this method with isChecked false, and that call only
                    // keeps isSelected false.
                    buttonView.setChecked(false);
                    Toast.makeText(context, R.string.chart_indicator_limit_message, Toast.LENGTH_SHORT).show();
                }
            }
        }
        else
            isSelected = false;
    }

    /**
     * Returns 0 for any argument, so every indicator compares equal in order.
     */
    public int compareTo(Object arg0)
    {
        return 0;
    }

    /**
     * Uses toString as the id, and none of the indicator classes here overrides it.
     */
    @Override
    public String getID()
    {
        return toString();
    }

    @Override
    public boolean updateOnPair(Pair pair)
    {
        return false;
    }

    static class ViewHolder
    {
        String id;
        CheckBox checkBox;
        TextView text;
        Button details;
    }

    /**
     * Stores this indicator as the current one in the activity's service before the details screen
     * starts, with request code 0.
     */
    public void onClick(View v)
    {
        context.getService().setCurrentIndicator(this);
        context.startActivityForResult(new Intent(context, IndicatorView.class), 0);
    }

    public abstract List<ChartSeries> getSeries(List<Candle> candles, Format xAxysFormat);

    public Iterator<Map.Entry<String,Integer>> getColorsIterator()
    {
        return colors.entrySet().iterator();
    }

    public Iterator<Map.Entry<String,Double[]>> getParamsIterator()
    {
        return doubleParams.entrySet().iterator();
    }

    public Iterator<Map.Entry<String,Boolean>> getChooseParamsIterator()
    {
        return chooseParams.entrySet().iterator();
    }

    public Integer getColor(String name)
    {
        return colors.get(name);
    }

    public void setColor(String name, int val)
    {
        colors.put(name, val);
    }

    public Double getDoubleParam(String name)
    {
        // Returns the value in use at index 0; an unknown name gives a null array and a
        // NullPointerException.
        return doubleParams.get(name)[0];
    }

    /**
     * Builds a fresh array rather than writing into the old one, so an array taken earlier through
     * getParamsIterator keeps its value. The name must already exist with at least five entries.
     * Putting an existing key keeps its place in the LinkedHashMap order.
     */
    public void setDoubleParam(String name, Double val)
    {
        Double[] val1 =
                {
                        val, doubleParams.get(name)[1], doubleParams.get(name)[2],
                        doubleParams.get(name)[3], doubleParams.get(name)[4]
                };
         doubleParams.put(name, val1);
    }

    public ChartType getChartType()
    {
        return aiChartType;
    }

    public int getSeriesCnt()
    {
        return seriesCnt;
    }

    /**
     * Equal when class and name field match; o must not be null.
     */
    public boolean equals(Object o)
    {
        return o.getClass().equals(this.getClass()) && this.name.equals(((Indicator)o).name);
    }

    public void setContext(AbstractActivity c)
    {
        context = c;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    /**
     * Applies the function to each candle in order, so result index i matches candle i, which the
     * subclasses rely on when indexing values. A null function yields an empty list.
     */
    protected List<IndicatorValue> calculate(List<Candle> candles, IndicatorFunction function)
    {
        List<IndicatorValue> indicatorValues = new LinkedList<IndicatorValue>();
        if(function != null)
        {
            for (Candle candle: candles)
            {
                IndicatorValue value = function.calculate(candle);
                indicatorValues.add(value);
            }
        }
        return indicatorValues;
    }

    public boolean hasLevels() { return hasLevels; }
    public double getMaxLevel() { return maxLevel; }
    public double getMinLevel() { return minLevel; }

    /**
     * Holds a list of choices and the index of the chosen one, starting at 0. As an item selection
     * listener, it stores the picked position as the new index.
     */
    public class IndicatorParam<T> implements AdapterView.OnItemSelectedListener
    {
        int selected;
        List<T> paramValues;
        String paramName;

        public IndicatorParam(String pName, T[] pValues)
        {
            paramName = pName;
            paramValues = Arrays.asList(pValues);
            selected = 0;
        }

        public String getParamName()
        {
            return paramName;
        }

        public int getSelected()
        {
            return selected;
        }

        public void setSelected(int selected)
        {
            this.selected = selected;
        }

        /**
         * Throws if selected lies outside the list, e.g. after setSelected with an index past the
         * end.
         */
        public T getSelectedValue()
        {
            return paramValues.get(selected);
        }

        public List<T> getParamValues()
        {
            return paramValues;
        }

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            selected = position;
        }
  
        public void onNothingSelected(AdapterView<?> arg0)
        {
        }
    }

    public List<IndicatorParam> getStringParams() { return stringParams; };
}
