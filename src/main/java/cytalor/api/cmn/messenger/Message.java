/*
 * Concrete message: a name plus SAX attributes, with attribute edits done under the shared lock.
 * addAttribute replaces a value if the name exists and appends it otherwise, and removeAttribute
 * removes only an existing name; both return the message for chaining. toString renders the tree
 * as XML-like text.
 */
package cytalor.api.cmn.messenger;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class Message extends AbstractMessage {

  private Attributes attributes;

  public Message(String name) {
    super();
    this.name = name;
    attributes = new AttributesImpl();
  }

  public Message(String name, Attributes attributes) {
    super();
    this.name = name;
    this.attributes = attributes;
  }

  public MessageInterface addAttribute(String name, String value) {
    lock.lock();
    try {
      // The cast requires an AttributesImpl, which both constructors supply; after setAttributes
      // with any other Attributes type it throws ClassCastException.
      AttributesImpl attbs = (AttributesImpl) attributes;
      int index = attributes.getIndex(name);
      if (index == -1) {
        // Adds with an empty namespace URI and the name as both local and qualified name, so the
        // next getIndex(name) finds it. For example, two calls of addAttribute("act","U") leave
        // one act attribute.
        attbs.addAttribute("", name, name, "CDATA", value);
      } else {
        attbs.setAttribute(index, "", name, name, "CDATA", value);
      }
    } finally {
      lock.unlock();
    }
    return this;
  }

  public void clear() {
    lock.lock();
    try {
      AttributesImpl attbs = (AttributesImpl) attributes;
      attbs.clear();
      // Works under the held lock because the lock is reentrant.
      super.clear();
    } finally {
      lock.unlock();
    }
  }

  public Attributes getAttributes() {
    lock.lock();
    try {
      // Returns the object itself, so the caller reads it after the lock is released.
      return attributes;
    } finally {
      lock.unlock();
    }
  }

  public MessageInterface removeAttribute(String name) {
    lock.lock();
    try {
      AttributesImpl attbs = (AttributesImpl) attributes;
      int index = attributes.getIndex(name);
      if (index > -1) {
        attbs.removeAttribute(index);
      }
    } finally {
      lock.unlock();
    }
    return this;
  }

  public void setAttributes(Attributes data) {
    lock.lock();
    try {
      attributes = data;
    } finally {
      lock.unlock();
    }
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("<").append(name).append(" ");
    // Values are written as they are, without escaping quotes or angle brackets.
    for (int i = 0; i < attributes.getLength(); i++) {
      String name;
      if (!attributes.getQName(i).equals("")) {
        name = attributes.getQName(i);
      } else {
        name = attributes.getLocalName(i);
      }
      builder.append(name).append("='").append(attributes.getValue(i)).append("' ");
    }
    // A message that never had a child is closed with />; after clear the list is empty but not
    // null, so open and close tags are written. For example, new
    // Message("error").addAttribute("code","-1") gives <error code='-1'  />.
    if (children != null) {
      builder.append(">");
      for (MessageInterface message : children) {
        builder.append(message.toString());
      }
      // The loop's local name went out of scope, so this is the message's own name.
      builder.append("</").append(name).append(">");
    } else {
      builder.append(" />");
    }
    return builder.toString();
  }

}
