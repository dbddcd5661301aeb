/*
 * Top bar view with a title, a back button and a menu button, inflated into itself. Back finishes
 * the hosting activity and menu shows that activity's MainMenuDialog, so the context must be an
 * Activity, and an AbstractActivity for the menu button to work.
 */
package cytalor.trader.viewers;

import cytalor.trader.R;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UpPanel extends LinearLayout implements android.view.View.OnClickListener
{
    
    private Context context;
    private View view;
    private Button backBtn;
    private Button menuBtn;
    private TextView title;
    
    public UpPanel(Context _context, AttributeSet _attrs)
    {
        super(_context, _attrs);
        context = _context;
        
        LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.up_panel, this);
        
        backBtn = (Button)findViewById(R.id.BackBtn);
        menuBtn = (Button)findViewById(R.id.menu_button);
        title = (TextView)findViewById(R.id.CustomTitle);
        
        menuBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }
    
    /**
     * set text for view title.
     *
     * @param _newTitle New title view.
     */
    public void setTitle(String _newTitle) {
        title.setText(_newTitle);
    }
    
    /**
     * Sets text for button back.
     *
     * @param text Text on button.
     */
    public void setBack(String text) {
        // Also makes the back button visible, whatever its visibility in the layout.
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setText(text);
    }
    
    /**
     * When the host is an AbstractActivity, finish goes through its override, so back does nothing
     * while tracked dialogs are open.
     */
    @Override
    public void onClick(View v) {
        // click on button back.
        if (v.equals(backBtn)) {
            ((Activity)context).finish();
        }
        // click on button menu.
        if (v.equals(menuBtn)) {
            ((AbstractActivity)context).getMainMenuDialog().show();
        }
    }
}
