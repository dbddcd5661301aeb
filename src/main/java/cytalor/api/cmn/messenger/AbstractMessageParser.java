/*
 * SAX handler that builds one Message tree per top-level element and passes each finished tree to
 * addMessage. startElement makes a Message, keeps the first one as root and pushes the previous
 * current node onto the stack; endElement pops the parent and attaches the finished child. When
 * the root's end tag arrives with an empty stack, the tree is handed on and root and cn are reset.
 * For example, for <pair><x/></pair> x is attached to pair, then pair is handed on.
 */
package cytalor.api.cmn.messenger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ClosedByInterruptException;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractMessageParser extends DefaultHandler {

  /**
   * cn is the element now open and root the top of the tree being built; both are null between
   * messages.
   */
  protected MessageInterface cn, root;

  private final SAXParserFactory spf = SAXParserFactory.newInstance();

  protected Logger logger = Logger.getLogger(AbstractMessageParser.class.getName());

  /**
   * Holds the ancestors of cn, nearest first.
   */
  protected LinkedList<MessageInterface> stack;

  private final SAXParser sp;

  public AbstractMessageParser() throws ParserConfigurationException, SAXException {
    stack = new LinkedList<MessageInterface>();
    // внешние сущности в потоке сервера не разрешаются
    try {
      // A failure to switch these features off is only logged; the parser is still created.
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException | SAXException e) {
      logger.warning(e.getMessage());
    }
    sp = spf.newSAXParser();
  }

  public void parseMessages(InputStream io) throws SAXException, IOException {
    try {
      sp.parse(io, this);
    } catch (SAXException e) {
      // An interrupted hand-over takes the messenger's interrupt path, not a lost connection.
      if (e.getException() instanceof InterruptedException) {
        throw new ClosedByInterruptException();
      }
      throw e;
    }
  }

  @Override
  public void characters(char[] ch, int start, int length) {
    String.valueOf(ch);
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    String name;
    if (!qName.equals("")) {
      name = qName;
    } else {
      name = localName;
    }
    // A nested element with the root's name reaches this line with a non-empty stack and is
    // treated as an ordinary child.
    if (name.equals(root.getName()) && stack.isEmpty()) {
      try {
        addMessage(root);
      } catch (InterruptedException e) {
        // Restores the interrupt flag and carries the exception out through SAX, which
        // parseMessages then recognises.
        Thread.currentThread().interrupt();
        throw new SAXException(e);
      } finally {
        // Reset even when the hand-over fails, so the next top-level element starts a new tree.
        root = cn = null;
      }
    } else if (!stack.isEmpty()) {
      try {
        MessageInterface last = cn;
        // The finished element becomes a child of the parent popped here, and that parent becomes
        // current again.
        cn = stack.removeFirst();
        if (cn != null) {
          cn.addChild(last);
        }
      } catch (Exception e) {
        logger.warning(e.getMessage());
      }
    }
  }

  protected abstract void addMessage(MessageInterface message) throws InterruptedException;

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    String name;
    if (!qName.equals("")) {
      name = qName;
    } else {
      name = localName;
    }
    MessageInterface message = new cytalor.api.cmn.messenger.Message(name, new AttributesImpl(attributes));
    if (root == null) {
      root = message;
    }
    if (cn != null) {
      stack.addFirst(cn);
    }
    cn = message;
  }
}
