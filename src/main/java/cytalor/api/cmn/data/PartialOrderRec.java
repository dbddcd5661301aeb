/*
 * Holds the fields of one "partial_order" element: ids, side, hedge flag, amounts, trade id, order
 * type and rate. Each field is read with its current value as the fallback, so an attribute that
 * is absent keeps the initial or previously parsed value.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.PartialOrder;

import org.xml.sax.Attributes;

public class PartialOrderRec extends Data implements PartialOrder {
    private String _order_id = "";
    /**
     * Read from the group_id attribute.
     */
    private String _group_id = "";
    private String _account_id = "";
    private String _pair_id = "";
    private int _buy_sell = 0;
    private boolean _is_hedged = false;
    private double _order_amount = 0;
    private double _requested_amount = 0;
    private double _amount = 0;
    private String _trade_id  = "";
    /**
     * Starts at 4 and stays 4 unless cond_type supplies a value.
     */
    private int _order_type = 4;
    private double _rate = 0;
    
	public String getID() {
		return _order_id;
	}
	public String getAccountID() {
		return _account_id;
	}
	public String getPairID() {
		return _pair_id;
	}
	public Pair getPair() {
		return null;
	}
	public int getBuySell() {
		return _buy_sell;
	}
	public boolean isHedged() {
		return _is_hedged;
	}
	public double getOrderAmount() {
		return _order_amount;
	}
	public double getRequestedAmount() {
		return _requested_amount;
	}
	public double getAmount() {
		return _amount;
	}
	public String getTradeID() {
		return _trade_id;
	}
	public int getOrderType() {
		return _order_type;
	}
	public double getRate() {
		return _rate;
	}
	
    public void parseAttributes(String name, Attributes atts)
	throws ApiConvertException  {
    	// Elements with any other name leave every field unchanged.
    	if (name.equals("partial_order")) {
            _order_id = XMLUtil.getString(atts, _order_id, "order_id");
            _group_id = XMLUtil.getString(atts, _group_id, "group_id");
            _account_id = XMLUtil.getString(atts, _account_id, "acct_id");
            // The pair id comes from the instrmt_id attribute.
            _pair_id = XMLUtil.getString(atts, _pair_id , "instrmt_id");
            // XMLUtil.getBuySell converts the sb attribute into the int form returned by
            // getBuySell.
            _buy_sell = XMLUtil.getBuySell(atts, _buy_sell, "sb");
            _is_hedged = XMLUtil.getBoolean(atts, _is_hedged, "hedge");
            _order_amount = XMLUtil.getDouble(atts, _order_amount, "order_amount");
            // The requested amount comes from req_amount, which is separate from both order_amount
            // and amount.
            _requested_amount = XMLUtil.getDouble(atts, _requested_amount, "req_amount");
            _amount = XMLUtil.getDouble(atts, _amount, "amount");
            _trade_id  = XMLUtil.getString(atts, _trade_id, "trade_id");
            // XMLUtil.getOrderType converts the cond_type attribute into the int order type.
            _order_type = XMLUtil.getOrderType(atts, _order_type, "cond_type");      
            _rate = XMLUtil.getDouble(atts, _rate, "rate");
        }
   	}
}
