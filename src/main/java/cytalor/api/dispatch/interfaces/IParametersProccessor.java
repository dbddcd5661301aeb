/*
 * Per-parameter step of command building: it receives the parameter element, the command's element
 * map, the parameter name, its configured value and an index, and reports failure through three
 * checked exceptions.
 */
package cytalor.api.dispatch.interfaces;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiRestrictedException;

import java.util.Map;

import org.w3c.dom.Element;

public interface IParametersProccessor {
    void doProccess(Element eParam, Map<String, Object> _commandElements, String parameterName, Object configValue, Integer index) throws ApiConvertException, ApiNotFoundException, ApiRestrictedException;
}
