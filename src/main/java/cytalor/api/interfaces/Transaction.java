/*
 * Account transaction with its own ID, a separate transaction ID and order ID, an integer type,
 * balance, income and time.
 */
package cytalor.api.interfaces;

import java.util.Date;

public interface Transaction {
	public String getID();

	public String getAccountID();

	public int getTransactionType();

	public double getBalance();

	public double getIncome();

	public String getTransactionID();

	public String getTransactionOrderID();

	public Date getTransactionTime();
}
