/*
 * Hands messages from one thread to another through a SynchronousQueue, which stores nothing:
 * addMessage blocks until another thread calls getMessage, and getMessage blocks until a message
 * is offered.
 */
package cytalor.api.cmn.messenger;

import java.util.concurrent.SynchronousQueue;

public class MessageQueue {

  private SynchronousQueue<MessageInterface> messages = new SynchronousQueue<MessageInterface>();

  public void addMessage(MessageInterface message) throws InterruptedException {
    messages.put(message);
  }

  MessageInterface getMessage() throws InterruptedException {
    return messages.take();
  }

  int size() {
    return messages.size();
  }

  public void clearData() {
    messages.clear();
  }
}
