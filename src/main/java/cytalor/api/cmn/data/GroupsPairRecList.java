/*
 * Builds a list of GroupsPairRec rows: each "pair" element becomes a new row, and elements with
 * other names are ignored. Lookup by id casts the stored row back to GroupsPair.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.GroupsPair;
import cytalor.api.interfaces.GroupsPairList;

import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class GroupsPairRecList extends DataRowList implements GroupsPairList {

    public void parseAttributes(String name, Attributes atts)
            throws ApiConvertException  {   	
    	// A fresh record is made for each element, so two pair elements always give two separate
    	// records.
    	if(name.equals("pair")) {
            GroupsPairRec rec = new GroupsPairRec();
            rec.parseAttributes(name, atts);
	        addRow(rec);
    	}        
    }
	
    public GroupsPair getGroupsPair(String id){
        return (GroupsPair)getRow(id);        
    }

	@Override
	protected DataRowList createDataRowList() {
		return new GroupsPairRecList();
	}
	
	@Override
	protected Logger getProcessMessageLogger() {
		return null;
	}    
}
