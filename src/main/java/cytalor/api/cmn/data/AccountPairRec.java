package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.AccountPair;

import org.xml.sax.Attributes;

/**
 * Charge settings of a pair for an account.
*/
public class AccountPairRec 
   extends Data
    implements AccountPair {

    /**
     * Ids default to an empty string when the attribute is absent; charges keep their current
     * value as the default.
     */
    private String pairId = ""; // Pair Id.
    private String accountId = ""; // Account Id.
    /**
     * Charges start at -1, not 0, until a message supplies them.
     */
    private double closeCharge = -1; // Close charge applied for the pair.
    private double openCharge = -1; // Open charge applied for the pair.
    private String use_pct_charge = ""; // Y/N, Use percent value for fixed charge

    /**
     * Parse event from ApiDataContainer
     */
    public void parseAttributes(String qName, Attributes atts)
       throws ApiConvertException {
        // Any other element name is ignored, so fields keep their previous values.
        if (qName.equals("account_pair")) {
            pairId = XMLUtil.getString(atts, "", "pair_id");
            accountId = XMLUtil.getString(atts, "", "acct_id");

            // Each field's current value is passed as the default argument, so a partial message
            // keeps values from earlier ones.
            closeCharge = XMLUtil.getDouble(atts, closeCharge, "close_charge");
            openCharge = XMLUtil.getDouble(atts, openCharge, "open_charge");
            use_pct_charge = XMLUtil.getString(atts, use_pct_charge, "use_pct_charge");
        }
    }

    /**
     * Returns Pair Id.
     */
    public String getPairId() {
        return pairId;
    }
    /**
     * Returns Account Id.
     */
    public String getAccountId() {
        return accountId;
    }
    /**
     * Returns Close charge for the pair
     */
    public double getCloseCharge() {
        return closeCharge;
    }
    /**
     * Returns Open charge for the pair
     */
    public double getOpenCharge() {
        return openCharge;
    }
    
    /**
     * Returns Y/N charge is a percent value
     */
    public String getUsePercentCharge() {
        return use_pct_charge;
    }
}
