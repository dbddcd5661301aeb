package cytalor.trader.viewers.charts.indicators.interfaces;

/**
 * Abstract indicator value
 */
public interface IndicatorValue {

    /**
     * Need to return true iff value has no real data
     * @return true iff it's NULL value
     */
    public boolean isNull();

    /**
     * Gets underlying values count
     * @return count of available fields
     */
    public int getCount();

    /**
     * Fields numerate from 0
     * @param $index index of field
     * @return index field value
     * @throws ArrayIndexOutOfBoundsException if index greater that count-1
     */
    public Double getValue ( int $index ) throws ArrayIndexOutOfBoundsException;

    /**
     * Gets values with inner type casting
     * @return real object
     */
    public Double[] getValues();

    /**
     * Update field value
     * @param $newValue new value from field
     * @param $index index of field
     * @throws ArrayIndexOutOfBoundsException if index greater that count-1
     */
    public void setValue ( Double $newValue, int $index ) throws ArrayIndexOutOfBoundsException;
}
