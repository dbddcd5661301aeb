/*
 * Contract for a named message node with SAX attributes and child messages; it is iterable over
 * its children, and addAttribute and removeAttribute return the message so that calls can be
 * chained.
 */
package cytalor.api.cmn.messenger;

import java.util.Iterator;

import org.xml.sax.Attributes;

public interface MessageInterface extends Iterable<MessageInterface> {


  public MessageInterface addAttribute(String name, String value);

  public MessageInterface removeAttribute(String name);

  public String getName();

  public void clear();

  public long size();

  public void addChild(MessageInterface child);

  public Iterator<MessageInterface> iterator();

  public void setAttributes(Attributes attributes);

  public Attributes getAttributes();

}
