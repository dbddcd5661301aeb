/*
 * Builds one parameter element inside a given DOM document with the CommandsBuilder passed in, and
 * reports conversion, restriction or lookup failures through the declared checked exceptions.
 */
package cytalor.api.dispatch.interfaces;

import cytalor.api.data.CommandsBuilder;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiRestrictedException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface IParameterProvider {
    Element provide(Document eDocument, CommandsBuilder builder) throws ApiConvertException, ApiRestrictedException, ApiNotFoundException;
}
