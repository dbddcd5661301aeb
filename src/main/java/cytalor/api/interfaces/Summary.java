/*
 * Pairs a calculate step with getSummary, which returns a collection of SummaryByPairSide entries.
 */
package cytalor.api.interfaces;

import java.util.Collection;

public interface Summary {
	public void calculate();
	public Collection<SummaryByPairSide> getSummary();
}
