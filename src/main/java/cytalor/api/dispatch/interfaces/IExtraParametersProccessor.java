/*
 * Step that adds extra content under a parent element of a DOM document, using the command's
 * element map and a data container.
 */
package cytalor.api.dispatch.interfaces;

import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiRestrictedException;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface IExtraParametersProccessor
{
    void doProccess(Document eDocument, Element eParent, Map<String, Object> _commandElements, ApiDataContainer dataContainer) throws ApiRestrictedException;
}
