/*
 * Creates one shared DateTimeParser on first request and returns that same instance afterwards.
 * Both methods take DateTimeLock, and because it is a ReentrantLock, create can lock it again
 * while getDateTimeParser already holds it.
 */
package cytalor.api.cmn.data;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DateTimeParserFactory {

	private static DateTimeParser parser = null;	
    public static Lock DateTimeLock = new ReentrantLock();

    private static void create(){
    	DateTimeLock.lock();
    	try {
	    	if(parser == null)
	    		parser = new DateTimeParser();
    	} finally {
    		DateTimeLock.unlock();
    	}
    }
    
	public static DateTimeParser getDateTimeParser(){
    	DateTimeLock.lock();
    	try {
	    	create();
	    	return parser;
    	} finally {
    		DateTimeLock.unlock();
    	}
	}
}
