/*
 * A message whose parse reads only the "reason" attribute, whatever the element name is. An empty
 * string is passed as the fallback, so getReason starts out as "".
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;

import org.xml.sax.Attributes;

public class ChangePasswordMessage extends Data {

    private String reason = "";

    @Override
    public void parseAttributes(String name, Attributes atts)
    throws ApiConvertException {
         reason = XMLUtil.getString(atts, "", "reason");
     }

    /**
     * Returns a reason why password change may be required
     */
    public String getReason() {
        return reason;
    }

}
