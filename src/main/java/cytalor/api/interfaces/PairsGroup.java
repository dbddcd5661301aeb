/*
 * Named pair group that can have a parent group and lists its pairs as a GroupsPairList.
 */
package cytalor.api.interfaces;

public interface PairsGroup {
	public String getID();

	public String getName();

	public PairsGroup getParent();

	public GroupsPairList getPairsList();
}
