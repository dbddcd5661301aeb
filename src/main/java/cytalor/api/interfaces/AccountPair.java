/*
 * Links an account id and a pair id, together with the close charge for that pairing.
 */
package cytalor.api.interfaces;

public interface AccountPair
{
    String getAccountId();
    String getPairId();
    double getCloseCharge();
}
