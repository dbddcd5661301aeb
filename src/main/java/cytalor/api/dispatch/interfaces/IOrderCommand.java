/*
 * Setters shared by order commands: pair, range, lot count and client tag.
 */
package cytalor.api.dispatch.interfaces;

public interface IOrderCommand {
    void setPair(String pair);

    void setRange(Double range);

    void setBuySell(Integer lotsNumber);

    void setClientTag(String clientTag);
}
