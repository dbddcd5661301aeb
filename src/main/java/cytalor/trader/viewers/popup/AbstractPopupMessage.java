/*
 * Base for popup messages: each instance records its creation time and holds the trading activity
 * it acts on. The full text is that time plus the subclass's popup text. Subclasses supply that
 * text, say whether a click does anything, and perform the action.
 */
package cytalor.trader.viewers.popup;

import cytalor.api.interfaces.TextMessage;
import cytalor.trader.viewers.AbstractActivityTrading;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractPopupMessage implements TextMessage {
    /**
     * One formatter shared by all instances, so getMessage formats under a lock on it because
     * SimpleDateFormat keeps mutable state.
     */
    private static final SimpleDateFormat frmt = new SimpleDateFormat("HH:mm:ss");
    protected AbstractActivityTrading ctx;

    public Date getDate() {
        return date;
    }

    protected Date date;

    public AbstractPopupMessage(AbstractActivityTrading ctx) {
        this.ctx = ctx;
        date = new Date();
    }

    @Override
    public String getSender() {
        return null;
    }

    @Override
    public String getID() {
        return null;
    }

    @Override
    public String getMessage() {
        synchronized (frmt) {
            return frmt.format(date) + "\n" + getPopupMessage();
        }
    }

    /**
     * PopupFactory.toast calls this before showing, so the message acts on the activity that
     * displays it rather than the one it was built with.
     */
    public void setContext(AbstractActivityTrading context) {
        ctx = context;
    }

    public abstract void execute();

    public abstract String getPopupMessage();

    public abstract boolean isExecutable();
}
