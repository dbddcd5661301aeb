/*
 * Base class for objects filled from server responses. Each parseMessage variant wraps its input
 * in a MessageReader and hands it to tryRead. XML text goes to a DataRowParser that calls back
 * into this object, while a prebuilt MessageInterface is walked element by element. Subclasses
 * supply parseAttributes, which receives each element name with its attributes; endElement and
 * endDocument are empty hooks. tryRead rethrows ordinary server errors unchanged and turns a
 * lost-connection error into ApiConnectException after informing the container.
 */
package cytalor.api.cmn.data;

import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.cmn.messenger.MessageReader;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

/**
 * Core class for loading and retrieving "user" objects
 * from ApiDataContainer via setXXX and getXXX methods.
 */
public abstract class Data
        implements Cloneable {

    /**
     * Both readers use this logger, and so does cloneData.
     */
    private final Logger _logger = Logger.getLogger(Data.class.getName());

    /**
     * Clones object.
     */
    public Data cloneData() {
        // Stays null if clone throws, because the exception is only logged at FINER. Object.clone
        // copies fields shallowly, so objects referenced by fields are shared with the copy.
        Data data = null;

        try {
            data = (Data) this.clone();
        } catch (CloneNotSupportedException e) {
            _logger.log(Level.FINER, e.getMessage());
        }

        return data;
    }
    
    
    /**
     * Parse end of "xml" document event from ApiDataContainer
     */
    public void endDocument() {
    }

    /**
     * Parse end of "xml" element event from ApiDataContainer
     */
    public void endElement(String uri, String localName, String qName) {
    }

    /**
     * Parses server response
     */
    public void parseMessage(ApiDataContainer apiData, String xmlData) throws ApiServerException,
            ApiParseException, ApiConnectException {
        // Passes a null URL, and the two-argument reader sets withException to true.
        parseMessage(apiData, xmlData, null);
    }

    /**
     * Parses server response
     * @param xmlData string contains XML representation
     * @param url URL to where data were sent
     */
    public void parseMessage(ApiDataContainer apiData, String xmlData, URL url)
            throws ApiServerException, ApiParseException, ApiConnectException {
        // The two-argument XmlMessageReader constructor sets withException to true.
        tryRead(apiData, new XmlMessageReader(xmlData, url));
    }


    /**
     * Parses server response
     * @param xmlData string contains XML representation
     * @param url URL to where data were sent
     */
    public void parseMessage(ApiDataContainer apiData, String xmlData, URL url, boolean withException)
    throws ApiServerException, ApiParseException, ApiConnectException {
        // withException is handed straight to DataRowParser, and that class decides what it
        // changes.
        tryRead(apiData, new XmlMessageReader(xmlData, url, withException));
    }

    /**
     * Parses server response
    */
    public void parseMessage(ApiDataContainer apiData, MessageInterface message)
    throws ApiServerException, ApiParseException, ApiConnectException {
        // Used for messages that have already been split into named elements with attributes.
        tryRead(apiData, new DefaultMessageReader(message));
    }

    void tryRead(ApiDataContainer apiData, MessageReader reader) throws ApiServerException, 
    ApiParseException, ApiConnectException {
        try {
            reader.read();
        } catch (ApiServerException ex) {
            // Only lost-connection errors are converted; every other server error reaches the
            // caller unchanged.
            if (!ex.isConnectionLost()) {
                throw ex;
            }
            if (ex.isPortChangedError()) {
                // On a port-change error the container's stored connection properties are cleared
                // before it is notified.
                apiData.clearConnectionProperties();
            }
            // connectionLost is skipped only when the status is 4 and the container is offline;
            // any other combination notifies it.
            if (apiData.getStatus() != 4 || !apiData.isOffline()) {
                apiData.connectionLost();
            }
            // The caller always gets a connection failure here, carrying the server's message and
            // details with the CONNECTION_FAILED code.
            throw new ApiConnectException(ex.getErrorMessage(), ex.getErrorDetails(),
                    ApiException.CONNECTION_FAILED);
        }
    }

    /**
     * Helper function for displaying XML attributes in following format:
     * attr_name1=attr_value1 ... attr_nameN=attr_valueN
     */
    static String attrToStr(Attributes attributes) {
        // Attributes a="1" and b="2" give "a=1 b=2 ", with a trailing space.
        StringBuffer res = new StringBuffer();

        for (int i = 0; i < attributes.getLength(); i++) {
            String name;
            // The qualified name is preferred, and the local name is used only when the qualified
            // name is empty.
            if (!attributes.getQName(i).equals("")) {
                name = attributes.getQName(i);
            } else {
                name = attributes.getLocalName(i);
            }
            res.append(name);
            res.append("=");
            res.append(attributes.getValue(i));
            res.append(" ");
        }

        return res.toString();
    }

    public abstract void parseAttributes(String name, Attributes atts)
            throws ApiConvertException;

    /**
     * An inner class, so read can pass the enclosing object to the parser as Data.this.
     */
    private class XmlMessageReader implements MessageReader {
        private DataRowParser dataParser = null;
        private String xmlData = null;

        XmlMessageReader(String xmlData, URL url, boolean withException) {
            dataParser = new DataRowParser(url, _logger, withException);
            this.xmlData = xmlData;
        }
        
        XmlMessageReader(String xmlData, URL url) {
            this(xmlData, url, true);
        }

        public void read() throws ApiServerException,
                ApiParseException, ApiConnectException {
            // The parser delivers element events to the enclosing Data object.
            dataParser.parseData(Data.this, xmlData);
        }
    }

    private class DefaultMessageReader implements MessageReader {
        private MessageInterface message = null;

        DefaultMessageReader(MessageInterface message) {
            this.message = message;
        }

        public void read() throws ApiServerException, ApiParseException, ApiConnectException {
            String messageName = message.getName();
            Attributes attributes = message.getAttributes();
            // An "error" message becomes ApiServerException with its message, details and code
            // (fallback 0), which tryRead may then convert.
            if (messageName.equals("error")) {
                throw new ApiServerException(XMLUtil.getString(attributes, "", "message"),
                        XMLUtil.getString(attributes, "", "details"), XMLUtil.getInt(attributes, 0, "code"), null);
            } else {
                try {
                    // The top element is parsed first and then each element the message iterates
                    // over, all through the same parseAttributes.
                    parseAttributes(messageName, attributes);
                    for (MessageInterface m : message) {
                        parseAttributes(m.getName(), m.getAttributes());
                    }
                } catch (ApiConvertException ex) {
                    _logger.warning(ex.getMessage());
                    // The details name the top element and list its attributes, for example
                    // "candle: id=5 ", and the converter exception's hashCode is used as the code.
                    throw new ApiParseException(ex.getMessage(),
                            messageName + ": " + attrToStr(attributes), ex.hashCode());
                }
            }
        }
    }
}
