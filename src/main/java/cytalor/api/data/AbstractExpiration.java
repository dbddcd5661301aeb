/*
 * Base for expiration rows parsed from XML attributes: it keeps an active flag, a stop value
 * counted in minutes and an expiration type, and answers whether bets are still open. The message
 * callbacks are empty, and the next expiration date and server string return null here.
 * isBetOpenNow depends on a subclass overriding getNextExpirationDate, since the base version
 * returns null and would throw.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRow;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.enums.BOExpirationType;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.Expiration;

import java.util.Date;

import org.xml.sax.Attributes;

public  abstract class AbstractExpiration extends
        DataRow implements Expiration, DataRowListener {
    /**
     * Milliseconds in one minute; isBetOpenNow uses it to turn stop into milliseconds.
     */
    public static final int ONE_MINUTE = 60 * 1000;
    
    private boolean isActive;
    private int stop;
    private BOExpirationType type;

    public void onUpdateMessage(MessageInterface message)
            throws ApiServerException, ApiParseException, ApiConnectException {

    }

    public void onDeleteMessage(MessageInterface message)
            throws ApiServerException, ApiParseException, ApiConnectException {

    }

    public void onInsertMessage(MessageInterface message)
            throws ApiServerException, ApiParseException, ApiConnectException {

    }

    public void onFieldChangeMessage(MessageInterface message)
            throws ApiServerException, ApiParseException, ApiConnectException {

    }

    public Date getNextExpirationDate() {
        return null;
    }
    
    public String getStringForServer() {
        return null;
    }

    /**
     * Reads active and stop before the base row parses the remaining attributes; type is never
     * read from XML and keeps whatever the constructor set.
     */
    public void parseAttributes(String name, Attributes atts)
            throws ApiConvertException {
        isActive = XMLUtil.getBoolean(atts, isActive, "active");
        stop = XMLUtil.getInteger(atts, stop, "stop");

        super.parseAttributes(name, atts);
    }

    public String getID() {
        return super.getID();
    }

    public void setID(String id) {
        super.setID(id);
    }

    public String getMessageAction() {
        return super.getMessageAction();
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public AbstractExpiration(boolean isActive, int stop,
            BOExpirationType type) {
        this.isActive = isActive;
        this.stop = stop;
        this.type = type;
    }
    
    public AbstractExpiration() {
        
    }

    public BOExpirationType getType() {
        return type;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * True only while strictly more than stop minutes remain before the next expiration. With stop
     * 5 the threshold is 300000 ms: an expiration 360000 ms away is open, while one exactly 300000
     * ms or 240000 ms away is closed.
     */
    public boolean isBetOpenNow() {
        return getNextExpirationDate().getTime()
                - System.currentTimeMillis() > stop * ONE_MINUTE;
    }
}
