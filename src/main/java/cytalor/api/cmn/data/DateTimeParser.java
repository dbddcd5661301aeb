/*
 * Formats and parses dates with one shared SimpleDateFormat, taking a lock so that applying a
 * pattern and using it happen as one step. initParser stores the shift and builds a time zone from
 * it through Util.gmtZone, and initFormater puts that zone on the formatter, so initParser has to
 * run first. Once a custom zone is set, each parse, format and date call makes it the JVM default
 * zone if it is not already.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DateTimeParser {

    public static final String GMT = "GMT";
    private TimeZone SystemTimeZone = null;			// The time zone with offset from the GMT time
    TimeZone CustomTimeZone = null; // default
    /**
     * SimpleDateFormat keeps mutable state, so without the lock one thread's applyPattern could
     * change the pattern another thread is parsing with.
     */
    private Lock lock = new ReentrantLock(); // for the shared formater
    /**
     * Also used by date() to convert the current time when no custom zone is set.
     */
    private int shift = 0;
    private SimpleDateFormat formater = new SimpleDateFormat();
    
    public void initParser(int shift) throws ApiConvertException {
    	this.shift = shift; 
        SystemTimeZone = Util.gmtZone(shift);    	
    }
    
    public void initFormater() {
    	formater.setTimeZone(SystemTimeZone);    	
    }    

    public void setTimeZone(TimeZone CustomTimeZone){
    	this.CustomTimeZone = CustomTimeZone;
    	initTimeZone();
    }

    public boolean isCustomized(){
    	return (CustomTimeZone != null);
    }
    
    private void initTimeZone(){
    	// This changes the default zone for the whole JVM, which affects every other date
    	// operation in the process.
    	if (isCustomized() && !TimeZone.getDefault().getID().equals(CustomTimeZone.getID()))
    		TimeZone.setDefault(CustomTimeZone);
    }
    
    public Date parse(String date, String pattern) throws ParseException{
    	lock.lock();
    	try {
    		initTimeZone();
    		formater.applyPattern(pattern);
    		return formater.parse(date);
    	} finally {
    		lock.unlock();
    	}
    }
    
    public String format(Date date, String pattern){
    	lock.lock();
    	try {
    	    	initTimeZone();
    	    	formater.applyPattern(pattern);
    	    	return formater.format(date);
    	} finally {
    		lock.unlock();
    	}
    }
    
    // Current date, converted to server time unless a custom time zone is set
    public Date date() throws ApiConvertException {
    	initTimeZone();
    	// With a custom zone, the current instant is returned as is. Otherwise Util converts it
    	// using the stored shift.
    	return isCustomized() ? new Date() : Util.convertLocalToServerTime(new Date(), shift);    			
    }
}
