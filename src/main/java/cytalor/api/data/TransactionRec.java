/*
 * Holds one transaction read from an XML "account" element. The constructor passes "tr_id" to
 * DataRow, and parseAttributes then fills the fields from that element's attributes. The getters
 * return the stored values unchanged. Each read except the transaction type passes its field's
 * current value along with the attribute name.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRow;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.Transaction;

import java.util.Date;

import org.xml.sax.Attributes;

class TransactionRec extends DataRow
        implements Transaction
{
	private double balance = 0;
	private String accountID = "";
	private int transactionType = 0;
	private String transactionOrderID = "";
	private Date transactionTime = new Date();
	private double income = 0;
	
	
	public TransactionRec()
	{
		super("tr_id");
	}
	
	public void parseAttributes(String qName, Attributes atts) throws ApiConvertException
	{
        // Any other element name is ignored, so every field keeps its initial value.
        if ( qName.equals( "account" ) )
        {
			// The superclass parse runs before the field reads.
			super.parseAttributes(qName, atts);
        	balance = XMLUtil.getDouble(atts, balance, "balance");
			accountID = XMLUtil.getString(atts, accountID, "acct_id");
			transactionOrderID = XMLUtil.getString(atts, transactionOrderID, "order_id");
			transactionTime = XMLUtil.getDate(atts, transactionTime, "tr_time");
			income = XMLUtil.getDouble(atts, income, "income");
			// Unlike the other reads, no current value is passed here.
			transactionType = XMLUtil.getTrType(atts, "tr_type");
        }
	}

	public double getBalance()
	{
		return this.balance;
	}

	public String getTransactionID()
	{
		// The ID is kept by DataRow, not by a field of this class.
		return getID();
	}

	public String getAccountID()
	{
		return this.accountID;
	}

	public int getTransactionType()
	{
		return this.transactionType;
	}

	public double getIncome()
	{
		return this.income;
	}

	public String getTransactionOrderID()
	{
		return this.transactionOrderID;
	}

	public Date getTransactionTime()
	{
		// Returns the stored Date object itself, so a caller that changes it changes this record.
		return this.transactionTime;
	}


}
