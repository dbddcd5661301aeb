/*
 * Contract for turning a command into XML: one call builds a DOM element inside a supplied
 * document, and the other produces the commands as a single string.
 */
package cytalor.api.dispatch.interfaces;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiRestrictedException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ICommandBuilder {
    Element buildCommand(Document eDocument) throws ApiConvertException, ApiRestrictedException, ApiNotFoundException;

    String buildCommands() throws ApiConvertException, ApiRestrictedException, ApiNotFoundException;
}
