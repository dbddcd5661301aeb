/*
 * Base for tree-shaped messages: a name plus a child list that is created on the first addChild.
 * Until then size returns 0 and iteration yields nothing. Changes to the list happen under a lock
 * that the subclass shares.
 */
package cytalor.api.cmn.messenger;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractMessage implements MessageInterface {

  protected List<MessageInterface> children;

  protected String name;

  /**
   * Also taken by Message's attribute methods; it is reentrant, so Message.clear can hold it and
   * call super.clear.
   */
  protected Lock lock = new ReentrantLock();

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void clear() {
    lock.lock();
    try {
      if (children != null) {
        children.clear();
      }
    } finally {
      lock.unlock();
    }
  }

  @Override
  public long size() {
    // Reads the list without the lock, unlike clear and addChild.
    return children == null ? 0 : children.size();
  }

  @Override
  public void addChild(MessageInterface child) {
    lock.lock();
    try {
      if (children == null) {
        children = new LinkedList<MessageInterface>();
      }
      children.add(child);
    } finally {
      lock.unlock();
    }
  }

  @Override
  public Iterator<MessageInterface> iterator() {
    // An empty iterator when no child was added, so a for-each over a childless message does nothing.
    return children == null ? Collections.<MessageInterface>emptyList().iterator() : children.iterator();
  }
}
