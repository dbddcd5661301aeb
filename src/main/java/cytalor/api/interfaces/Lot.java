/*
 * Lot count for a trade, with a setter taking a primitive double and a separate maximum accessor.
 */
package cytalor.api.interfaces;

public interface Lot {
	public String getID();

	public Double getLotCount();

	public String getTradeID();

	public void setLotCount(double lotCount);

	public double getMaxLotCount();
}
