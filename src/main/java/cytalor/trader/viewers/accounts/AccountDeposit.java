/*
 * Activity that shows the deposit portal's login page in a WebView with zoom controls and
 * JavaScript enabled, and keeps every link the user follows inside that same WebView.
 */
package cytalor.trader.viewers.accounts;

import cytalor.api.interfaces.ApiListener;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AccountDeposit extends AbstractActivityTrading {

	public WebView webView;
	
	@Override
	protected ApiListener getApiListener() {
		// Supplies no API listener for this screen.
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.account_deposit, R.layout.custom_title, R.string.accounts);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new DepositWebViewClient());
		openUrl();
	}
	
	public void openUrl() {
		webView.loadUrl("https://deposit-portal.example:9099/login.jsp");
	}
	
	public class DepositWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
	}
}
