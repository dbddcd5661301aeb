/*
 * Dialog that shows one popup message. Tapping the main layout closes the dialog and then runs the
 * message's action. It also records when its window is detached, so the factory can skip
 * cancelling a dialog whose window is gone.
 */
package cytalor.trader.viewers.popup;

import cytalor.trader.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PopupDialog extends Dialog{
	private TextView message;
	private View image;
	/**
	 * Becomes true once the window is detached and is never reset.
	 */
	private boolean detached = false;
	private AbstractPopupMessage msg;

	public PopupDialog(Context context, int theme, AbstractPopupMessage msg) {
		super(context, theme);
		this.msg = msg;
	}

	/**
	 * The message view is only found in onCreate, so this must be called after the dialog has been
	 * shown.
	 */
	public void setText(String _message){
		message.setText(_message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);
		setCancelable(true);
		message = (TextView)findViewById(R.id.message);
		View layout = findViewById(R.id.layoutMain);
		image = findViewById(R.id.redirectImage);
		// The redirect image stays in the layout but is hidden for non-executable messages, so the
		// layout does not shift.
		image.setVisibility(msg.isExecutable()?View.VISIBLE:View.INVISIBLE);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the action runs, so a navigation started by
				// execute does not leave the popup on screen.
				PopupDialog.this.dismiss();
				msg.execute();
			}
		});
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	@Override
	public void onDetachedFromWindow() {
		detached = true;
		super.onDetachedFromWindow();
	}

	public boolean isDetached(){
		return detached;
	}
}
