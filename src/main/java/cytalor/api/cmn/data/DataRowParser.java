/*
 * Parses an XML string with SAX and passes each element's name and attributes to a Data object,
 * which builds its own state from them. parseData stores the target, builds a parser factory, runs
 * the parse with this object as handler, and then throws any server or conversion error recorded
 * during the callbacks. When withException is true, an "error" element becomes an
 * ApiServerException. When it is false, that element goes to the Data object like any other. Every
 * callback takes the element name from qName, or from localName when qName is empty.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** A core SAX parser that passes elements to a Data object.
 * It has two constructors: one that raises an exception when the
 * server sends an error element and another one that can be set
 * to pass error elements on to the data object instead.
 *
 */
public class DataRowParser extends DefaultHandler {
    /**
     * Target of every callback. It is set by parseData, so it must be assigned before parsing
     * starts.
     */
    private Data _data;
    /**
     * Last attribute conversion failure seen during a parse. A later failure replaces an earlier
     * one, and parsing carries on in between.
     */
    private ApiParseException _parseException;
    /**
     * Built from an "error" element when withException is true, and thrown only after the whole
     * document has been read.
     */
    private ApiServerException _serverException;
    /**
     * Passed into each ApiServerException.
     */
    private URL _url = null; 
    private Logger _logger = null;
    /**
     * Chooses whether an "error" element raises an exception or is handed to the Data object.
     */
    private boolean withException;
    
    public DataRowParser(URL url, Logger logger, boolean withException){
        _url = url;
        _logger = logger;
        this.withException = withException;
    }
    
    /**
     * Defaults to raising an exception when the server sends an error element.
     */
    public DataRowParser(URL url, Logger logger){
        this(url, logger, true);
    }

    /**
     * Runs the parse to the end, including endDocument, before any recorded error is thrown, so
     * the Data object has seen every element even when an error occurred.
     */
    void parseData(Data data, String parseString) throws ApiParseException, ApiServerException{
        _data = data;
        try {
            // The factory keeps its default settings apart from the features below, so it is not
            // namespace aware and element names arrive in qName.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // no external entities or DTDs are resolved
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser sp = spf.newSAXParser();
            // The input is read from memory through a StringReader, so an IOException here would
            // come only from the parser itself.
            InputSource source = new InputSource(new StringReader(parseString));
            sp.parse(source, this);
        } catch (IOException e) {
            _logger.warning(e.getMessage());
            // The third argument is the caught exception's hash code. The second argument is the
            // whole input string, so the caller can see what failed to parse.
            throw new ApiParseException(e.getMessage(), parseString, e.hashCode());
        } catch (SAXException e) {
            _logger.warning(e.getMessage());
            throw new ApiParseException(e.getMessage(), parseString, e.hashCode());
        } catch (ParserConfigurationException e) {
            _logger.warning(e.getMessage());
            throw new ApiParseException(e.getMessage(), parseString, e.hashCode());
        }
        // A server error wins over a conversion error when both were recorded.
        if (_serverException != null) {
            throw _serverException;
        }
        if (_parseException != null) {
            throw _parseException;
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        String name = "";
        // With the default non-namespace-aware parser, qName holds the name and localName may be
        // empty, which is why qName is checked first.
        if (!qName.equals("")) name = qName;
        else name = localName;

        // Example: with withException true, <error message="x" code="5"/> gives an
        // ApiServerException with message "x", details "", code 5 and this parser's URL. The same
        // element is not passed to the Data object.
        if (name.equals("error") && withException) {
            _serverException = new ApiServerException(
                XMLUtil.getString(attributes, "", "message"), 
                XMLUtil.getString(attributes, "", "details"),
                XMLUtil.getInt(attributes, 0, "code"), _url);
        } else {
            try {
                _data.parseAttributes(name, attributes);
            } catch (ApiConvertException e) {
                _logger.warning(e.getMessage());
                // The recorded text is the element name, then ": ", then the attributes as
                // formatted by Data.attrToStr.
                _parseException = new ApiParseException(e.getMessage(), name + ": " + Data.attrToStr(attributes), e.hashCode());
            }
        }
    }

    public void endDocument() {
        _data.endDocument();
    }

    public void endElement(String uri, String localName, String qName) 
    {
        String name = "";
        if (!qName.equals("")) name = qName;
        else name = localName;

        // The resolved name is passed as the qName argument, so Data subclasses can compare
        // against it directly.
        _data.endElement(uri, localName, name);
    }
}
