/*
 * One line-chart sample: a Date and a boxed Double rate that may be null.
 */
package cytalor.api.interfaces;

import java.util.Date;

public interface LineChartPoint {
	public Date getDate();

	public Double getRate();
}
