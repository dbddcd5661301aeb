/*
 * Shows one labelled value row by inflating a name/value layout, setting the fixed label and
 * filling the value from getField, first in the constructor and again on each update. A subclass's
 * getField runs during construction, before that subclass's own fields are initialised.
 */
package cytalor.trader.viewers.cmn;

import cytalor.trader.R;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public abstract class AbstractFieldData {
    private final TextView _fieldValue;

    private final View _view;

    public AbstractFieldData(Context ctx, String name) {
        _view = View.inflate(ctx, R.layout.field_viewer, null);
        ((TextView) _view.findViewById(R.id.Name)).setText(name);
        _fieldValue = (TextView)_view.findViewById(R.id.Value);
        update();
    }
    
    public View getView() {
        return _view;
    }

    public void update() {
        _fieldValue.setText(getField());
    }
    
    public abstract String getField();
    
}
