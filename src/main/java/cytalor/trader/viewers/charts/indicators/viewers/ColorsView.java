/*
 * Lets the user pick one colour from a fixed palette for the indicator colour parameter currently
 * held by the service. On connection it reads the parameter name and starting colour from the
 * service and keeps the choice in selected as an ARGB int. It shows a grid in which tapping a cell
 * changes selected and redraws the checkboxes. OK writes the choice back to the service only if it
 * differs, both buttons close the screen, and the caller reads the result from the service.
 */
package cytalor.trader.viewers.charts.indicators.viewers;

import cytalor.api.interfaces.ApiListener;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class ColorsView extends AbstractActivityTrading implements View.OnClickListener {

    /**
     * Positions into COLORS and NAMES; each constant must match the order of the static block,
     * e.g. COLOR_Red = 8 is the ninth entry added.
     */
    public static final int COLOR_MAROON = 0;
    public static final int COLOR_Green = 1;
    public static final int COLOR_Olive = 2;
    public static final int COLOR_Navy = 3;
    public static final int COLOR_Purple = 4;
    public static final int COLOR_Teal = 5;
    public static final int COLOR_Gray = 6;
    public static final int COLOR_Silver = 7;
    public static final int COLOR_Red = 8;
    public static final int COLOR_Lime = 9;
    public static final int COLOR_Yellow = 10;
    public static final int COLOR_Blue = 11;
    public static final int COLOR_Fuchsia = 12;
    public static final int COLOR_Aqua = 13;
    public static final int COLOR_Money_Green = 14;
    public static final int COLOR_Sky_Blue = 15;
    public static final int COLOR_Cream = 16;
    public static final int COLOR_Medium_Gray = 17;

    private GridView grid;
    private Button ok, cancel;
    private int selected;

    /**
     * Parallel lists: the colour at an index is named by the string at the same index in NAMES.
     */
    private static final List<Integer> COLORS = new LinkedList<Integer>();
    private static final List<String> NAMES = new LinkedList<String>();

    static {
        COLORS.add( 0xff800000 );
        NAMES.add( "Maroon" );
        COLORS.add( 0xff008000 );
        NAMES.add( "Green" );
        COLORS.add( 0xff808000 );
        NAMES.add( "Olive" );
        COLORS.add( 0xff000080 );
        NAMES.add( "Navy" );
        COLORS.add( 0xff800080 );
        NAMES.add( "Purple" );
        COLORS.add( 0xff008080 );
        NAMES.add( "Teal" );
        COLORS.add( 0xff808080 );
        NAMES.add( "Gray" );
        COLORS.add( 0xffc0c0c0 );
        NAMES.add( "Silver" );
        COLORS.add( 0xffff0000 );
        NAMES.add( "Red" );
        COLORS.add( 0xff00ff00 );
        NAMES.add( "Lime" );
        COLORS.add( 0xffffff00 );
        NAMES.add( "Yellow" );
        COLORS.add( 0xff0000ff );
        NAMES.add( "Blue" );
        COLORS.add( 0xffff00ff );
        NAMES.add( "Fuchsia" );
        COLORS.add( 0xff00ffff );
        NAMES.add( "Aqua" );
        COLORS.add( 0xffc0dcc0 );
        NAMES.add( "Money Green" );
        COLORS.add( 0xffa6caf0 );
        NAMES.add( "Sky Blue" );
        COLORS.add( 0xfffffbf0 );
        NAMES.add( "Cream" );
        COLORS.add( 0xffa0a0a4 );
        NAMES.add( "Medium Gray" );
    }

    public static Integer getColorValue(int index) {
        return COLORS.get(index);
    }

    /**
     * Looks the colour up by its int value. A colour outside the palette gives index -1, and
     * NAMES.get(-1) throws IndexOutOfBoundsException, so only palette values may be passed.
     */
    public static String getColorName(int color) {
        int index = COLORS.indexOf(color);
        return NAMES.get(index);
    }

    private BaseAdapter adapter;

    /**
     * Captured so the inner adapter can inflate rows with this activity as the context.
     */
    private final ColorsView context = this;

    protected ApiListener getApiListener() {
        return null;
    }

    protected void onApiServiceConnected() {
        (( TextView ) findViewById( R.id.Header )).setText( getService().getCurrentColorParam() );

        // #getCurrentColor() should return valid color info
        // because colors edition will start only
        // if there is something to edit
        selected = getService().getCurrentColor();
        // The adapter is created only once the service is connected, because rows compare against
        // selected, which comes from the service; until then the grid has no adapter.
        adapter = new GridAdapter();
        grid.setAdapter( adapter );
    }

    public void onCreate ( Bundle $savedInstanceState ) {
        onCreate( $savedInstanceState, R.layout.colors_view, R.layout.custom_title, R.string.Indicators );
        grid = (( GridView ) findViewById( R.id.Grid ));
        ok = (( Button ) findViewById( R.id.OK ));
        cancel = (( Button ) findViewById( R.id.Cancel ));

        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void onClick(View v) {
        // Any click also closes the screen; Cancel and an unchanged OK leave the service colour as
        // it was.
        if(v.equals(ok) && selected != getService().getCurrentColor()){
            getService().setCurrentColor( selected );
        }
        finish();
    }

    private class GridAdapter extends BaseAdapter {

        public int getCount() {
            return COLORS.size();
        }

        public Object getItem(int pos) {
            return null;
        }

        public long getItemId(int pos) {
            return pos;
        }

        public View getView(final int pos, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = View.inflate(context, R.layout.color_button, null);
            }
            CheckBox checkBox = (( CheckBox ) convertView.findViewById( R.id.CheckBox ));
            TextView text = (( TextView ) convertView.findViewById( R.id.Text ));
            text.setText( NAMES.get( pos ) );
            text.setBackgroundColor( COLORS.get( pos ) );

            // selected is an int, so the Integer from COLORS is unboxed and compared by value.
            checkBox.setChecked( selected == COLORS.get( pos ) );

            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Redrawing the whole grid moves the check mark, so only the cell matching
                    // selected appears checked.
                    selected = COLORS.get( pos );
                    adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }
}
