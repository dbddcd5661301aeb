/*
 * Collects LineChartPointRec rows from "point" elements and ignores all other element names.
 * Lookup by id returns the point stored under its formatted date.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.LineChartList;
import cytalor.api.interfaces.LineChartPoint;

import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class LineChartRecList extends DataRowList implements LineChartList {

    public LineChartPoint getLineChartPoint(String id){
        return (LineChartPoint)getRow(id);        
    }

	@Override
	protected DataRowList createDataRowList() {
		return new LineChartRecList();
	}
	
	@Override
	protected Logger getProcessMessageLogger() {
		return null;
	}

	public void parseAttributes(String qName, Attributes atts)
			throws ApiConvertException {
		// Each point element is parsed into a new record before being added, so the record's id is
		// already set when addRow runs.
		if(qName.equals("point")) {
            LineChartPointRec point = new LineChartPointRec();
            point.parseAttributes(qName, atts);
	        addRow(point);
    	}        		
	} 
}
