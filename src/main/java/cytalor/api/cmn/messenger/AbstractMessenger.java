/*
 * Reader thread linking a server connection to a data container. startMessenger connects and then
 * starts the thread; run parses the whole response with the nested MessageParser, which places
 * each finished message on the container's queue. The parser drops nop and messages elements, so
 * each child of a messages wrapper arrives as its own top-level message. If the stream ends while
 * the messenger is still running, an error message with code -1 is queued; a read or parse failure
 * stops the messenger and reports a lost connection.
 */
package cytalor.api.cmn.messenger;

import cytalor.api.cmn.connection.Session;
import cytalor.api.cmn.data.containers.AbstractDataContainer;
import cytalor.api.cmn.data.containers.DataContainerInterface;
import cytalor.api.exceptions.ApiConnectException;

import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstractMessenger extends MessageConnector implements MessengerInterface {

  protected AbstractDataContainer dataContainer;

  protected AbstractMessageParser parser;

  protected AbstractMessenger(String name, AbstractDataContainer dataContainer) {
    super(name);
    this.dataContainer = dataContainer;
    try {
      // If the parser cannot be built, the failure is only logged and parser stays null.
      parser = new MessageParser();
    } catch (ParserConfigurationException e) {
      getLogger().warning(e.getMessage());
    } catch (SAXException e) {
      getLogger().warning(e.getMessage());
    }

  }

  @Override
  public void startMessenger() throws ApiConnectException {
    lock.lock();
    try {
      // Connect comes first, so a connection failure throws before any reader thread starts.
      connect();
      start();
      getLogger().info("startMessenger()");
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void stopMessenger() {
    lock.lock();
    try {
      getLogger().info("stopMessenger()");
      stop();
    } finally {
      lock.unlock();
    }
  }

  protected void readMessages() throws IOException, SAXException {
    parser.parseMessages(getInputStream());
  }

  @Override
  public void run() {
    getLogger().info("httpReadThread.run");
    try {
      readMessages();
      // Skipped when the messenger was stopped, since the stream then ends on purpose.
      if (isRunning()) {
        try {
          // The end of the stream becomes an ordinary error message with code -1, which newMessage
          // parses and reports.
          dataContainer.addMessage(new Message("error").addAttribute("code", "-1"));
        } catch (InterruptedException e) {
          // An interrupt while handing this message over takes the same branch as an interrupted
          // read.
          throw new ClosedByInterruptException();
        }
      }
    } catch (ClosedByInterruptException ex) {
      getLogger().warning(ex.getMessage());
      stop();
    } catch (IOException ex) {
      getLogger().warning(ex.getMessage());
      setRunning(false);
      if (dataContainer.getStatus() != DataContainerInterface.RECONNECTION || !dataContainer.isOffline()) {
        dataContainer.connectionLost();
      }
    } catch (SAXException e) {
      getLogger().warning(e.getMessage());
      setRunning(false);
      if (dataContainer.getStatus() != DataContainerInterface.RECONNECTION || !dataContainer.isOffline()) {
        dataContainer.connectionLost();
      }
    }
    getLogger().info("httpReadThread.exit");
  }

  @Override
  protected String getUserAgent() {
    Session session = dataContainer.getSession();
    return session.getUserAgent();
  }

  protected abstract Logger getLogger();

  class MessageParser extends AbstractMessageParser {

    public MessageParser() throws ParserConfigurationException, SAXException {}

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      String name;
      if (!qName.equals("")) {
        name = qName;
      } else {
        name = localName;
      }
      // Passing name as qName means the base handler uses the already chosen name. For example,
      // <messages><pair/><pair/></messages> yields two separate pair messages.
      if (!name.equals("nop") && !name.equals("messages")) {
        super.endElement(uri, localName, name);
      }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      String name;
      if (!qName.equals("")) {
        name = qName;
      } else {
        name = localName;
      }

      if (!name.equals("nop") && !name.equals("messages")) {
        super.startElement(uri, localName, name, attributes);
      }
    }

    /**
     * A stream that closes normally while the container is online counts as a lost connection.
     */
    public void endDocument() {
      if (dataContainer.isOnline()) {
        dataContainer.connectionLost();
      }
    }

    @Override
    protected void addMessage(MessageInterface message) throws InterruptedException {
      if (getLogger().isLoggable(Level.INFO)) {}
      getLogger().info("MSG: " + message);
      // Blocks until the container's queue hands the message on.
      dataContainer.addMessage(message);
    }
  }
}
