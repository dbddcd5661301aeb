/*
 * Shows a help page whose text is a string resource chosen by the service's current help id.
 * onCreate sets up the layout and hides the menu button, and the text is filled in once the API
 * service connects, rendered from its HTML markup.
 */
package cytalor.trader.viewers.help;

import cytalor.api.interfaces.ApiListener;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class HelpView extends AbstractActivityTrading {

    private String text;
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.help, R.layout.custom_title, R.string.Help);
        chagingActivity = true;
        textView = (TextView) findViewById(R.id.Text);
        findViewById(R.id.menu_button).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onApiServiceConnected() {
        // The help id comes from the service, so the text can only be read here, after connection,
        // and not in onCreate.
        text = getResources().getString(getService().getCurHelpId());
        textView.setText(Html.fromHtml(this.text));
    }

    @Override
    protected ApiListener getApiListener() {
        return null;
    }
}
