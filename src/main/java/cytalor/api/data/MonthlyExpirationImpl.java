/*
 * Monthly expiration that adds nothing to what AbstractExpiration provides.
 */
package cytalor.api.data;

public class MonthlyExpirationImpl extends AbstractExpiration {
}
