/*
 * Error report carrying an integer code, a message and separate detail text.
 */
package cytalor.api.interfaces;

public interface ErrorData {
	int getCode();

	String getMessage();

	String getDetails();
}
