/*
 * Read-only view of a trading account: balances, margins, charges, profit and loss, group
 * membership and managed sub-accounts. Several amounts come in both double and String forms. The
 * used and usable margin getters, numeric and String, may throw ApiConvertException. Values typed
 * Double or Boolean are wrapper types, so callers should allow for null.
 */
package cytalor.api.interfaces;

import cytalor.api.exceptions.ApiConvertException;

public interface Account
{
    int getOpenPositions();

    double getOpenCharge();

    double getCloseCharge();

    Double getConditionalDistance();

    double getCommission();

    double getOpenMarkup();

    double getCloseMarkup();

    String getID();

    String getMarginCall();

    String getMoneyOwner();

    Double getTraderRange();

    String getGroupID();

    double getProfitLoss();

    double getFee();

    String getCustID();

    double getBalance();

    String getBalanceString();

    double getEquity();

    String getEquityString();

    double getUsedMargin() throws ApiConvertException;

    double getUsableMargin() throws ApiConvertException;

    String getParentGroupAccountId();

    Double getIncome();

    PairTypesList getPairTypes();

    String getUsedMarginString() throws ApiConvertException;

    String getUsableMarginString() throws ApiConvertException;

    DefaultAmountInfo getDefaultAmount();

    String getTransactionID();

    int getTransactionType();

    double getPremium();

    String getProfitLossString();

    String getOpenChargeString();

    boolean isGroupAccount();

    boolean isUsePercentDA();

    Boolean getActive();

    /**
     * Returns the accounts this one manages as an AccountList, which allows lookup by index or by
     * id.
     */
    AccountList getManagedAccounts();

    boolean isManagedAccount();

    Account cloneObj();

    int getAccountType();

    String getNetProfitLossString();

    double getNetProfitLoss();
}
