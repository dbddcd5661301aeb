/*
 * Text message with an ID, sender, body and type, all as strings.
 */
package cytalor.api.interfaces;

public interface TextMessage {
	public String getID();

	public String getSender();

	public String getMessage();

	public String getType();
}
