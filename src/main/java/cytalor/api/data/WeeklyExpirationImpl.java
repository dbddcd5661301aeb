/*
 * Adds nothing to AbstractExpiration; it only gives that class a concrete form.
 */
package cytalor.api.data;

public class WeeklyExpirationImpl extends AbstractExpiration {
}
