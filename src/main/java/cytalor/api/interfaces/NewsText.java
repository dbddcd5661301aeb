/*
 * Wraps a single text string returned by getText.
 */
package cytalor.api.interfaces;

public interface NewsText {
	public String getText();
}
