package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;

import org.xml.sax.Attributes;

/**
 * Base class for objects that kept by ApiDataContainer
 */
public class DataRow
        extends Data {

    /**
     * These start as null, or as an empty action, and keep that value when absent.
     */
    private String _id = null;
    private String _messageAction = "";
    private String _btid = null;
    private final String _idName;

    public DataRow() {
        // Subclasses whose id attribute has another name use the other constructor.
        _idName = "id"; //default id name
    }

    public DataRow(String idName) {
        _idName = idName;
    }

    /**
     * Parse events from ApiDataContainer.
     * Called for every event (element) read from server
     * @param name        name of tag being readed
     * @param atts        attributes of tag being readed
     */
    public void parseAttributes(String name, Attributes atts)
            throws ApiConvertException {
        // Each field's current value is passed as the default argument, so a later message without
        // the attribute keeps the earlier value.
        _id = XMLUtil.getString(atts, _id, _idName);
        _messageAction = XMLUtil.getString(atts, _messageAction, "act");
        // The update sequence is read from the "scn" attribute.
        _btid = XMLUtil.getString(atts, _btid, "scn");
    }

    /**
     * Returns record's id
     */
    public String getID() {
        return _id;
    }


    /**
     * Changes current id
     */
    public void setID(String id) {
        _id = id;
    }

    /**
     * Returns internal update tracking parameter
     */
    public String getBtid() {
        return _btid;
    }

    /**
     * Returns message action
     * ("U" for update, "D" for delete etc.)
     */
    public String getMessageAction() {
        return _messageAction;
    }
}
