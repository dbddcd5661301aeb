/*
 * Bottom bar view that inflates its layout into itself, switches between an online and an offline
 * connection icon through setStatus, and opens the help screen when its help button is clicked.
 * The click stores the hosting AbstractActivity's help id on the service before starting HelpView,
 * so the panel must sit in an AbstractActivity whose service is bound.
 */
package cytalor.trader.viewers;

import cytalor.trader.R;
import cytalor.trader.viewers.help.HelpView;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BottomPanel extends LinearLayout implements android.view.View.OnClickListener
{
    private Drawable msg;
    private Context context;
    private View view;
    private ImageView helpBtn;
    private ImageView statusIcon;
    private ImageView imageLogo;
    private Drawable online;
    private Drawable offline;
    
    public static final int STAUS_OFFLINE = 0;
    public static final int STAUS_ONLINE = 1;
    
    public BottomPanel(Context _context, AttributeSet _attrs)
    {
        super(_context, _attrs);
        context = _context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.bottom_panel, this);
        helpBtn = (ImageView) findViewById(R.id.HelpBtn);
        statusIcon = (ImageView) findViewById(R.id.StatusIcon);
        imageLogo = (ImageView) findViewById(R.id.ImageLogo);
        
        // Both icons are loaded once here, so setStatus only swaps drawables.
        online = getResources().getDrawable(R.drawable.connect);
        offline = getResources().getDrawable(R.drawable.disconnect);
        
        helpBtn.setOnClickListener(this);
    }
    
    /**
     * Change connected status.
     *
     * @param status The current status of connection.
     */
    public void setStatus(int status) {
        // Values other than the two constants leave the current icon unchanged.
        switch (status) {
            case STAUS_OFFLINE:
                statusIcon.setImageDrawable(offline);
                break;
            case STAUS_ONLINE:
                statusIcon.setImageDrawable(online);
                break;
            default:
                break;
        }
    }
    
    /**
     * Open the help view.
     *
     * @param v The view.
     */
    public void onClick(final View v) {

        // The cast requires the panel's context to be an AbstractActivity. Starting through that
        // activity marks the coming pause as a screen change, so no notification is posted.
        AbstractActivity activity = (AbstractActivity) context;
        activity.getService().setCurHelpId(activity.getHelpId());
        final Intent intent = new Intent();
        intent.setClass(context, HelpView.class);
        activity.startActivityForResult(intent, 0);
    }
}
