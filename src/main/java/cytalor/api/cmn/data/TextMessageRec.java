/*
 * Holds one text message read from a text element's from, value, type and id attributes. The
 * fields start as empty strings, and each parse passes "" as the default.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.TextMessage;

import org.xml.sax.Attributes;

public class TextMessageRec extends Data implements TextMessage {
    private String sender = "";
    private String message = "";
    private String type = "";
    private String id = "";

    @Override
    public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
        // Other element names are ignored, so only a text element overwrites all four fields.
        if (qName.equals("text")) {
            this.sender = XMLUtil.getString(atts, "", "from");
            this.message = XMLUtil.getString(atts, "", "value");
            this.type = XMLUtil.getString(atts, "", "type");
            this.id = XMLUtil.getString(atts, "", "id");
        }
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getID() {
        return id;
    }

}
