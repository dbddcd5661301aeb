/*
 * Numeric field with increment and decrement buttons that keeps a value rounded HALF_UP to
 * precision decimal places and shows it as text formatted by the current Stringable. Typed text is
 * committed only when getValue or an editor action reads it, and that notifies the ChangeListener
 * if the number changed. Button clicks move by step within min and max, but setValue and typed
 * input are not clamped, which isValid reports. Every text update is posted through the context
 * cast to Activity, so the context must be one.
 */
package cytalor.trader.viewers.widgets;

import cytalor.trader.R;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 *	TextboxLayout is UI component for numeric input with increment and decrement buttons.
 */
public class TextboxLayout extends LinearLayout  implements View.OnClickListener, TextView.OnEditorActionListener {

	public interface ChangeListener{
		public void valueChaged(TextboxLayout TextboxLayout);
	}
	
	private double value = 0;
	private double step  = 1;
	
	private double min = -Double.MAX_VALUE;
	private double max = Double.MAX_VALUE;
	
	private View view;
	private ImageButton incBtn;
	private ImageButton decBtn;
	private TextView text;
	private ChangeListener listener;
	private int precision = 0;

	private Context context;
	private int id;
	/**
	 * Set by any click and by committed typed input, and never reset here. It is volatile so reads
	 * from other threads see the latest write.
	 */
	private volatile boolean touched = false;




    public TextboxLayout(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		init();
	}
	// the context must be an Activity, value updates are posted to its UI thread
    public void setContext(Context c){
        context = c;
    }

	// get the id
	public int getId(){
		return id;
	}

	// set the id
	public void setId(int id){
		this.id = id;
	}
	
	public boolean isTouched(){
		return touched;
	}
	
	public void setListener(ChangeListener l){
		listener = l;
	}
	
	private void init(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.inc_dec, this);
		incBtn = (ImageButton) view.findViewById(R.id.inc);
		decBtn = (ImageButton) view.findViewById(R.id.dec);
		text = (TextView) view.findViewById(R.id.value);
		incBtn.setOnClickListener(this);
		decBtn.setOnClickListener(this);
		text.setOnClickListener(this);
		text.setOnEditorActionListener(this);

		TYPE = new ToDouble();	
		text.setText(TYPE.toString(value));
	}
	
	
	
	/**
	 * @param _step the step to set
	 */
	public void setStep(double _step) {
		this.step = _step;
	}
	public void setMin(double _min) {
		// Rounded to the precision in effect now, so setPrecision should come first; with
		// precision 0, 99.6 becomes 100.
		min = BigDecimal.valueOf(_min).setScale(precision, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * @param _max the max to set
	 */
	public void setMax(double _max) {
		max = BigDecimal.valueOf(_max).setScale(precision, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * @return the max
	 */
	public double getMax() {
		return this.max;
	}
	/**
	 * @return the min
	 */
	public double getMin() {
		return min;
	}
	
	/**
	 * @param val the val to set
	 */
	public void setValue(double val) {
		// Skips an unchanged value and, unlike typed input, never notifies the listener.
		if(val!=value)
			setValueInt(val);		
	}

	/**
	 * @return the val
	 */
	public double getValue(){
		// Parses the current text and commits it if different. Unparsable text is ignored and the
		// last committed value is returned.
		try{
			double newValue = Double.valueOf(text.getText().toString());
			if(newValue!=value){
				setValueInt(newValue);

				if(listener!=null){
					listener.valueChaged(this);
				}
			}			
		}catch (NumberFormatException e){}
		return value;
	}
	
	public boolean isValid(){
		return !(value < min || value > max) ;
	}
	

	private interface Stringable{
		String toString(Number n);
	}
	private Stringable TYPE;
	
	public void setInputType(Class<?> type){
		if(Integer.class == type) {
			TYPE = new ToInt();
			text.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			TYPE = new ToDouble();
			text.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
		}
	}

	
	private class ToDouble implements Stringable{
		@Override
		public String toString(Number n) {
			// setScale without a rounding mode expects n already at precision scale, as
			// setValueInt leaves value.
			return BigDecimal.valueOf(n.doubleValue()).setScale(precision).toString();
		}
		
	}
	
	private class ToInt implements Stringable{
		@Override
		public String toString(Number n) {
			return String.valueOf(n.intValue());
		}
		
	}

	@Override
	public void onClick(View v) {
		touched = true;
		double oldValue = getValue();
		if(v.equals(incBtn)){
			// A step that would pass the bound is skipped, not clamped: with max 99 and step 2, 97
			// goes to 99 but 98 stays 98.
			if(step+oldValue<=max) {
				setValueInt(step+oldValue);				
			}
		}

		if(v.equals(decBtn)){
			if (oldValue - step>=min) {
				setValueInt(oldValue - step);
			}
		}
		// Only the buttons notify here, and only if the value moved; a click on the text itself
		// just marks touched.
		if(!v.equals(text) &&
			listener!=null && oldValue != getValue()){
					listener.valueChaged(this);
		}

	}

	private void setValueInt(double val){
		value = BigDecimal.valueOf(val).setScale(precision, RoundingMode.HALF_UP).doubleValue();
        // Copied to a final local so the posted runnable shows this value even if value changes
        // before it runs.
        final Double value_ = value;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text.setText(TYPE.toString(value_));
            }
        });
	}

	public void setValueByOtherFieldChanged(double val) {
		// Always writes the value, even when unchanged, and never fires the listener.
		setValueInt(val);
	}

	@Override
	public void setEnabled(boolean enabled) {

		incBtn.setEnabled(enabled);
		decBtn.setEnabled(enabled);
		text.setEnabled(enabled);
	}

	public void setPrecision(int i) {
		precision = i;
		// Replaces any input type set by setInputType, so whichever of the two is called last
		// decides.
		if (precision > 0) {
			text.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
		} else {
			text.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	public int getPrecision() {
		return precision;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		try{
			if(text.getText().length()>0){
				double newValue = Double.valueOf(text.getText().toString());
				// A value typed and committed counts as the user's edit, like a click.
				touched = true;
				if(newValue != value){
					setValueInt(newValue);
					if(listener!=null){
						listener.valueChaged(this);
					}
				}
			}			
		}catch (NumberFormatException e){
			Toast.makeText(context,getResources().getString(R.string.Wrong_Rate), 1).show();;
		}
		// Returns false so the editor action is not reported as handled.
		return false;
	}

	public void setColor(int color) {
		text.setTextColor(context.getResources().getColor(color));		
		
	}

	public void setLength(int len) {
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(len);
		// Replaces any filters already on the text with this single length limit.
		text.setFilters(FilterArray);
		
	}

	/**
	 * @return the step
	 */
	public Double getStep() {
		return step;
	}
}
