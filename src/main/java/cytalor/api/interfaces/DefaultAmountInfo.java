/*
 * Default amount as a boxed Double, which may be null, together with the usePercentDA flag.
 */
package cytalor.api.interfaces;

public interface DefaultAmountInfo {
	public Double getValue();

	public boolean usePercentDA();
}
