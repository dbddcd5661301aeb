/*
 * Edits the current indicator's settings held by the service: colour parameters, numeric
 * parameters and string choices, each shown in its own list. After the service connects, the
 * indicator is loaded, the three adapters are filled and any empty list is hidden. A colour row
 * hands the parameter name and colour to the service and opens ColorsView. When this screen
 * resumes, it reads the service back and applies a changed colour. Numeric edits and spinner
 * choices are written to the indicator as they happen.
 */
package cytalor.trader.viewers.charts.indicators.viewers;

import cytalor.api.interfaces.ApiListener;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;
import cytalor.trader.viewers.charts.indicators.Indicator;
import cytalor.trader.viewers.widgets.TextboxLayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IndicatorView extends AbstractActivityTrading {

    /**
     * Created with the activity but filled only in onApiServiceConnected.
     */
    private ParamsAdapter pAdapter = new ParamsAdapter();
    private ColorsAdapter cAdapter = new ColorsAdapter();
    
    ListView colors_list;
    ListView params_double_list;
    ListView params_string_list;
    Indicator indicator;
    
    protected ApiListener getApiListener() {
        return null;
    }

    /**
     * Сервис подключен - можно обрабатывать UI со значениями верстки
     */
    protected void onApiServiceConnected() {
        super.onApiServiceConnected();
        indicator = getService().getCurrentIndicator();
        // Clearing the parameter name means onResume applies nothing until a colour row has been
        // tapped, so a name still stored in the service is not acted on.
        getService().setCurrentColorParam(null);
        (( TextView ) findViewById( R.id.Header )).setText( indicator.getName() );

        // Each colour entry maps a parameter name to an ARGB int; with none, the list is hidden
        // and gets no adapter.
        Iterator<Map.Entry<String, Integer>> cIt = indicator.getColorsIterator();
        if(!cIt.hasNext()){
            colors_list.setVisibility( View.GONE );
        } else {
            while (cIt.hasNext()){
                Map.Entry<String,Integer> e = cIt.next();
                cAdapter.add( e.getKey(), e.getValue() );
            }
            colors_list.setAdapter( cAdapter );
        }

        // Each numeric parameter maps its name to an array that ParamsAdapter reads as value, min,
        // max, step and precision.
        Iterator<Map.Entry<String, Double[]>> pIt = indicator.getParamsIterator();
        if(!pIt.hasNext()){
            params_double_list.setVisibility( View.GONE );
        } else {
            while (pIt.hasNext()){
                Map.Entry<String, Double[]> e = pIt.next();
                pAdapter.add( e.getKey(), e.getValue() );
            }
            params_double_list.setAdapter( pAdapter );
        }
        // getCount reads indicator.getStringParams(), so this check must stay after indicator is
        // assigned above.
        if(sAdapter.getCount() == 0){
            params_string_list.setVisibility( View.GONE );
        } else {
            params_string_list.setAdapter( sAdapter );
        }
    }

    protected void onResume() {
        super.onResume();
        // Values come from getService(), so nothing is read before the service is connected;
        // resuming after ColorsView is the case this handles.
        if ( isApiServiceConnected ){
            String colorParamChanged = getService().getCurrentColorParam();
            int newColor = getService().getCurrentColor();
            if(colorParamChanged != null) {
                // Only a changed colour is applied, and setColor also updates the indicator. The
                // name came from one of this adapter's rows, so indexOf finds it.
                if (cAdapter.getColor(colorParamChanged) != newColor){
                    cAdapter.setColor(colorParamChanged, newColor);
                    cAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Если нужно только кастомизировать шаблон то его тоже можно вставить
     *
     * @param $savedInstanceState данные, которые надо восстановить
     */
    public void onCreate ( Bundle $savedInstanceState ) {
        onCreate( $savedInstanceState, R.layout.indicator_view, R.layout.custom_title, R.string.Indicators );
        setHelpId( R.string.IndicatorSetupHelp );

        colors_list = (( ListView ) findViewById( R.id.Colors ));
        params_double_list = (( ListView ) findViewById( R.id.Params ));
        params_string_list = (( ListView ) findViewById( R.id.StringParams ));
    }

    private class ParamsAdapter extends BaseAdapter implements TextboxLayout.ChangeListener {

        private List<String> pNames = new LinkedList<String>();
        private List<Double[]> pValues = new LinkedList<Double[]>();

        public void add(String name, Double[] val){
            pNames.add( name );
            pValues.add( val );
        }

        public int getCount() {
            return pNames.size();
        }

        public Object getItem(int location) {
            return pNames.get( location );
        }

        public long getItemId(int location) {
            return location;
        }

        public View getView(int location, View convertView, ViewGroup parent) {
            if(convertView == null){
                // Rows are reused by the list, so every setting of the textbox is applied again
                // below, not only on inflation.
                convertView = View.inflate( IndicatorView.this, R.layout.indicator_view_param, null );
            }
            TextView text = ( TextView ) convertView.findViewById( R.id.Text );
            TextboxLayout value = ( TextboxLayout ) convertView.findViewById( R.id.Value );
            // Each row's textbox reports changes to this adapter; the row position is stored as
            // the textbox id at the end so valueChaged can find the entry.
            value.setListener(this);

            Double[] ds = pValues.get( location );

            String name = pNames.get( location );
            // The array needs at least five elements, or this block throws
            // ArrayIndexOutOfBoundsException.
            Double val = pValues.get( location )[0];
            Double min = pValues.get( location )[1];
            Double max = pValues.get( location )[2];
            Double step = pValues.get( location )[3];
            Double precision = pValues.get( location )[4];
            
            text.setText( name );

            // A null step falls back to 1.0.
            if( step != null ){
                value.setStep( step );
            } else {
                value.setStep( 1.0 );
            }
            // A positive precision selects decimal input with that many digits, e.g. 2 for values
            // like 1.25; otherwise whole-number input with precision 0 is used.
            if ( precision != null && precision > 0 ){
                value.setInputType( Double.class );
                value.setPrecision( precision.intValue() );
            } else {
                value.setInputType( Integer.class );
                value.setPrecision( 0 );
            }
            value.setValue( val );
            value.setMin( min );
            value.setMax( max );
            value.setId( location );
            return convertView;
        }

        public void valueChaged(TextboxLayout textbox) {
            int location = textbox.getId();
            // The array is rebuilt in the same order getView reads it, with precision stored as a
            // double, so redrawing the row keeps the textbox's current step and input type.
            Double[] val = new Double[]{
                    textbox.getValue(),
                    textbox.getMin(),
                    textbox.getMax(),
                    textbox.getStep(),
                    new Integer(textbox.getPrecision()).doubleValue()};
            // Removing then inserting at the same position keeps pNames and pValues aligned.
            pValues.remove( location );
            pValues.add( location, val );
            // Only the value, element 0, is sent to the indicator; min, max, step and precision
            // stay local to the adapter.
            indicator.setDoubleParam( pNames.get( location ), pAdapter.pValues.get( location )[0] );
        }
    }

    private class ColorsAdapter extends BaseAdapter {

        /**
         * Parallel lists: a parameter name and its colour share an index.
         */
        private List<String> cNames = new LinkedList<String>();
        private List<Integer> cValues = new LinkedList<Integer>();

        public void add(String key, int val){
            cNames.add( key );
            cValues.add( val );
        }

        public int getCount() {
            return cNames.size();
        }

        public Object getItem(int location) {
            return cNames.get( location );
        }

        public long getItemId(int location) {
            return location;
        }

        public View getView(int location, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = View.inflate( IndicatorView.this, R.layout.indicator_view_color, null );
            }
            TextView text = ( TextView ) convertView.findViewById( R.id.Text );
            Button button = ( Button ) convertView.findViewById( R.id.Button );

            final String name = cNames.get( location );
            final Integer val = cValues.get( location );

            text.setText( name );
            // getColorName accepts only palette colours, so the indicator's colours must come from
            // ColorsView's list.
            button.setText(ColorsView.getColorName( val ));

            button.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    // The name and colour are passed through the service rather than the intent;
                    // ColorsView reads them there, and onResume reads its result back.
                    getService().setCurrentColorParam( name );
                    getService().setCurrentColor( val );
                    startActivityForResult( new Intent(IndicatorView.this, ColorsView.class), 0 );
                }
            });

            return convertView;
        }

        public int getColor(String colorParamName) {
            int i = cNames.indexOf( colorParamName );
            return cValues.get( i );
        }

        /**
         * Keeps the row list and the indicator in step; the caller redraws.
         */
        private void setColor(String colorParamName, int value) {
            int i = cNames.indexOf( colorParamName );
            cValues.set( i, value );
            indicator.setColor( colorParamName, value );
        }
    }

    /**
     * Reads indicator.getStringParams() on every call instead of holding a copy, so it reflects
     * the indicator's current list.
     */
    private class ParamsStringAdapter extends BaseAdapter {


        public int getCount() {
            return indicator.getStringParams().size();
        }

        public Indicator.IndicatorParam getItem(int position) {
            return indicator.getStringParams().get( position );
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {

            final Indicator.IndicatorParam paramValues = indicator.getStringParams().get( pos );

            if(convertView == null){
                convertView = View.inflate( IndicatorView.this, R.layout.indicator_string_param, null );
            }
            TextView name = ( TextView ) convertView.findViewById( R.id.name );
            Spinner values = ( Spinner ) convertView.findViewById( R.id.values );

            // A new spinner adapter is built on each bind, listing the parameter's possible
            // values.
            ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(getApplicationContext(),
                        android.R.layout.simple_spinner_item, paramValues.getParamValues()){
                /* The selected item and the drop-down items use different text colors */
                @Override
                public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(android.R.color.primary_text_dark));
                    return v;
                }

                @Override
                public android.view.View getDropDownView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(android.R.color.primary_text_light));
                    return v;
                }
            };

            itemAdapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
            name.setText( paramValues.getParamName() );
            values.setAdapter(itemAdapter);
            // The spinner starts at the stored choice, and the parameter object itself receives
            // later selections.
            values.setSelection( paramValues.getSelected() );
            values.setOnItemSelectedListener( paramValues );
            itemAdapter.notifyDataSetChanged();
            return convertView;
        }
    }

    /**
     * Field initializers run before any lifecycle method, so this is ready when
     * onApiServiceConnected uses it even though it is declared last.
     */
    private ParamsStringAdapter sAdapter = new ParamsStringAdapter();
}
