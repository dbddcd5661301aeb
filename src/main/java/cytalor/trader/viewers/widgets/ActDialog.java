/*
 * Builds themed dialogs with an optional title, a message, up to three buttons and an optional
 * content view. Builder only records settings until create runs. create inflates dialog_layout and
 * applies the settings, hiding any part that was not supplied. Each button listener is wrapped so
 * it calls the caller's listener, if there is one, and then dismisses the dialog. The wrappers
 * find that dialog through Builder's _dialog field, which create sets.
 */
package cytalor.trader.viewers.widgets;

import cytalor.trader.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.create, which also sets the content view that
     * setMessage depends on.
     */
    private ActDialog(Context context) {
        super(context, R.style.ActDialogTheme);
    }

    /**
     * Changes the message on a dialog that is already built; passing null hides the message view
     * instead of clearing its text.
     */
    public void setMessage(final String message) {
        TextView msgText = (TextView) findViewById(R.id.Message);
        if (message != null) {
            msgText.setVisibility(View.VISIBLE);
            msgText.setText(message);
        } else {
            msgText.setVisibility(View.GONE);
        }
    }

    public static class Builder {

        /**
         * Overwritten by each create call, and the button wrappers read it at click time, so they
         * dismiss the dialog built most recently.
         */
        private ActDialog _dialog;

        private CharSequence message;
        private CharSequence posText;
        private CharSequence negText;
        private CharSequence neuText;
        private CharSequence title;

        private View.OnClickListener posListener;
        private View.OnClickListener negListener;
        private View.OnClickListener neuListener;
        /**
         * Defaults to false, so dialogs cannot be cancelled unless setCancelable(true) is called.
         */
        private boolean isCancelable;

        private View view;
        /**
         * -1 means no layout resource; when a resource is set it takes precedence over view.
         */
        private int viewRes = -1;

        private final Context _context;

        public Builder(Context c) {
            _context = c;
        }

        /**
         * Each call builds a new dialog; the setters may be called in any order before this.
         */
        public ActDialog create() {
            _dialog = new ActDialog(_context);
            _dialog.setContentView(R.layout.dialog_layout);
            _dialog.setCancelable(this.isCancelable);
            if (title != null) {
                _dialog.setTitle(title);
            }
            TextView msgText = (TextView) _dialog.findViewById(R.id.Message);
            if (message != null) {
                msgText.setText(message);
            } else {
                msgText.setVisibility(View.GONE);
            }
            Button posBtn = (Button) _dialog.findViewById(R.id.PosBtn);
            Button negBtn = (Button) _dialog.findViewById(R.id.NegBtn);
            Button neuBtn = (Button) _dialog.findViewById(R.id.NeuBtn);
            LinearLayout viewLayout = (LinearLayout) _dialog.findViewById(R.id.ViewLayout);
            // A button is shown only when its text is non-empty. Any button without text is
            // hidden, together with its listener.
            if (posText != null && posText.length() > 0) {
                posBtn.setText(posText);
                posBtn.setOnClickListener(posListener);
            } else {
                posBtn.setVisibility(View.GONE);
            }
            if (negText != null && negText.length() > 0) {
                negBtn.setText(negText);
                negBtn.setOnClickListener(negListener);
            } else {
                negBtn.setVisibility(View.GONE);
            }
            if (neuText != null && neuText.length() > 0) {
                neuBtn.setText(neuText);
                neuBtn.setOnClickListener(neuListener);
            } else {
                neuBtn.setVisibility(View.GONE);
            }
            // Example: with both setView(R.layout.x) and setView(someView) called, only the
            // resource is inflated into viewLayout. With neither, the whole area is hidden.
            if (viewRes != -1) {
                View.inflate(_context, viewRes, viewLayout);
            } else if (view != null) {
                viewLayout.addView(view);
            } else {
                viewLayout.setVisibility(View.GONE);
            }

            return _dialog;
        }

        public Builder setCancelable(final boolean cancelable) {
            this.isCancelable = cancelable;
            return this;
        }

        public Builder setMessage(CharSequence msg) {
            this.message = msg;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = _context.getString(messageId);
            return this;
        }

        /**
         * The caller's listener may be null; the wrapper then only dismisses. The listener runs
         * before dismiss.
         */
        public Builder setNegativeButton(int textId, final View.OnClickListener listener) {
            this.negText = _context.getString(textId);
            this.negListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    _dialog.dismiss();
                }
            };
            return this;
        }

        public Builder setNeutralButton(int textId, final View.OnClickListener listener) {
            this.neuText = _context.getString(textId);
            this.neuListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    _dialog.dismiss();
                }
            };
            return this;
        }

        public Builder setPositiveButton(int textId, final View.OnClickListener listener) {
            this.posText = _context.getString(textId);
            this.posListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    _dialog.dismiss();
                }
            };
            return this;
        }

        public Builder setTitle(CharSequence cs) {
            this.title = cs;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = _context.getString(titleId);
            return this;
        }

        public Builder setView(int res) {
            this.viewRes = res;
            return this;
        }

        public Builder setView(View v) {
            this.view = v;
            return this;
        }

        /**
         * Returns the same dialog create just stored, now showing.
         */
        public ActDialog show() {
            create().show();
            return _dialog;
        }

        @SuppressWarnings("unused")
        private Builder setIcon(int iconId) {
            return null;
        }

        @SuppressWarnings("unused")
        private Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return null;
        }

        @SuppressWarnings("unused")
        private Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return null;
        }
    }
}
