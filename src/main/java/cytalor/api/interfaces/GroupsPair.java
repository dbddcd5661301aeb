/*
 * Entry of a pairs group naming one pair by ID, name and type string.
 */
package cytalor.api.interfaces;

public interface GroupsPair {
	public String getID();

	public String getName();

	public String getType();
}
