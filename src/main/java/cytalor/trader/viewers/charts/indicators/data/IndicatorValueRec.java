/*
 * Holds a fixed number of indicator output slots for one candle, such as a single average or the
 * upper and lower envelope lines. The size comes from the constructor used and never changes.
 * Slots may hold null or NaN, which the readers treat as no value.
 */
package cytalor.trader.viewers.charts.indicators.data;

import cytalor.trader.viewers.charts.indicators.interfaces.IndicatorValue;

public class IndicatorValueRec implements IndicatorValue {

    private Double[] values;

    /**
     * Every slot stays null until setValue fills it.
     */
    public IndicatorValueRec(int count) {
        values = new Double[count];
    }

    public IndicatorValueRec(Double val) {
        values = new Double[1];
        values[0] = val;
    }

    public IndicatorValueRec(Double val1, Double val2) {
        values = new Double[2];
        values[0] = val1;
        values[1] = val2;
    }

    public IndicatorValueRec(Double val1, Double val2, Double val3) {
        values = new Double[3];
        values[0] = val1;
        values[1] = val2;
        values[2] = val3;
    }

    public IndicatorValueRec(Double val1, Double val2, Double val3, Double val4, Double val5) {
        values = new Double[5];
        values[0] = val1;
        values[1] = val2;
        values[2] = val3;
        values[3] = val4;
        values[4] = val5;
    }


    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Double[] getValues() {
        // Returns the backing array itself, so writes into it change this record.
        return values;
    }

    @Override
    public void setValue(Double value, int index) throws ArrayIndexOutOfBoundsException {
        // An index at or past the end throws here; a negative index throws too, from the array
        // access.
        if (values.length <= index)
            throw new ArrayIndexOutOfBoundsException(index);

        values[index] = value;
    }

    @Override
    public Double getValue(int index) throws ArrayIndexOutOfBoundsException {
        if (values.length <= index)
            throw new ArrayIndexOutOfBoundsException(index);

        return values[index];
    }

    @Override
    public boolean isNull() {
        // Returns true when there are no slots or every slot is null or NaN: {null, NaN} gives
        // true and {NaN, 1.0} gives false.
        if (values != null) {
            for(int i = 0; i < values.length; i++) {
                if (values[i] != null && !Double.isNaN(values[i].doubleValue()))
                    return false;
            }
        }
        return true;
    }
}
