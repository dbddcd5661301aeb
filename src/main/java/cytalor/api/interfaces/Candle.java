/*
 * One price bar: open, close, high and low values at a Date, keyed by ID.
 */
package cytalor.api.interfaces;

import java.util.Date;

public interface Candle {
	public String getID();

	public Date getTime();

	public double getOpen();

	public double getClose();

	public double getHigh();

	public double getLow();
}
