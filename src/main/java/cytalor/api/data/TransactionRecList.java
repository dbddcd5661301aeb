/*
 * Builds a list of transaction records from parsed XML. Each "account" element passed to
 * parseAttributes becomes a new TransactionRec, which is filled from the attributes and then added
 * as a row. Lookups by ID or index cast the stored row to Transaction. The synchronized methods
 * all share this list's lock.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRowList;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.Transaction;
import cytalor.api.interfaces.TransactionList;

import java.util.logging.Logger;

import org.xml.sax.Attributes;

class TransactionRecList extends DataRowList
        implements TransactionList
{
	public synchronized Transaction getTransaction(String id)
	{
		return (Transaction)getRow(id);
	}

	public synchronized Transaction getTransaction(int index)
	{
		return (Transaction)super.getRow(index);
	}
	
	public synchronized void parseAttributes(String qName, Attributes atts) throws ApiConvertException
	{
		// Any other element name adds no row.
		if ( qName.equals( "account" ) )
		{
			TransactionRec transaction = new TransactionRec();
			// The row is parsed before addRow, so it is complete when it joins the list.
			transaction.parseAttributes(qName, atts);
			addRow(transaction);
		}
	}


    protected Logger getProcessMessageLogger()
    {
        return null;
    }
    
    protected DataRowList createDataRowList()
    {
        // Returns a new TransactionRecList, so lists made here keep this subtype.
        return new TransactionRecList();
    }

}
