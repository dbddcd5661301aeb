/*
 * Immutable holder of a default amount and the usePercentDA flag; getValue boxes the stored
 * double, so it never returns null.
 */
package cytalor.api.data;

import cytalor.api.interfaces.DefaultAmountInfo;

public class DefaultAmountInfoRec implements DefaultAmountInfo {

	private double value;
	private boolean usePercentDA;

	public DefaultAmountInfoRec(double value, boolean usePercentDA) {
		this.value = value;
		this.usePercentDA = usePercentDA;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public boolean usePercentDA() {
		return usePercentDA;
	}

}
