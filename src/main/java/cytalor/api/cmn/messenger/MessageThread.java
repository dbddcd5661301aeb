/*
 * Runs a loop that takes messages from the data container's queue and passes each one back to the
 * container while it reports being online. The loop ends when the running flag is cleared or the
 * take from the queue is interrupted.
 */
package cytalor.api.cmn.messenger;

import cytalor.api.cmn.RunnableImpl;
import cytalor.api.cmn.data.containers.AbstractDataContainer;

import java.util.logging.Logger;

public class MessageThread extends RunnableImpl {
    private final Logger logger = Logger.getLogger( MessageThread.class.getName() );
    private final AbstractDataContainer _dataContainer;
    
    public MessageThread(AbstractDataContainer dataContainer, String name) {
        super(name);
        
        _dataContainer = dataContainer;
    }
    public void run() {
        logger.info("messageQueueThread.run");
        
        MessageQueue messageQueue = _dataContainer.getMessageQueue();
        while ( isRunning() ) {
            MessageInterface message = null;
            try {
                message = messageQueue.getMessage();
            } catch (InterruptedException e) {
                // On interruption the flag is cleared and the method returns at once, so the final
                // exit log line is not written.
                setRunning( false );
                return;
            }
                
            // The running flag is checked again because it may have been cleared while waiting; a
            // message taken while stopping or offline is dropped.
            if ( isRunning() && _dataContainer.isOnline() && message != null ) {
                _dataContainer.newMessage( message );
            }
            logger.finest("messageQueueThread.exit");
        }
        logger.info("messageQueueThread.exit");
    }
}
