/*
 * One price tick: an ID, a primitive double rate and a Date.
 */
package cytalor.api.interfaces;

import java.util.Date;

public interface Tick {
	public String getID();

	public double getRate();

	public Date getTime();
}
