/*
 * Holds one order's state, read from the attributes of XML "order" elements, and reacts to insert,
 * update and delete row messages. parseAttributes fills the fields. The getters derive further
 * values, such as the trailing-adjusted rate, lot count, display type and proximity, by looking up
 * the order's pair through the shared ApiDataContainer. Each message handler parses into either
 * this record or a clone, then changes the container's order list, then fires an event on the
 * notifier, so listeners see the list already updated.
 */
package cytalor.api.data;

import cytalor.api.Const;
import cytalor.api.cmn.data.DataRow;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.cmn.data.Util;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.Order;
import cytalor.trader.GuiUtils;

import java.util.Date;

import org.xml.sax.Attributes;

public class OrderRec extends DataRow implements Order, DataRowListener {
    /**
     * May be null when the record comes from a list built without a container; getPairRec then
     * returns null.
     */
    private ApiDataContainer _apiData = null;

    private String accountID = "";
    private double amount = 0;
    private int buySell = 0;
    /**
     * -1 means no rate; getRate trails an order only when its rate is not -1.
     */
    private double rate = -1;
    private int bonus = 0;
    private Date orderTime = null;
    /**
     * Starts at 4, which getStringOrderType shows as "Market", until a cond_type attribute is
     * parsed.
     */
    private int orderType = 4;
    private String tradeID = "";
    private boolean condMeet = false;
    /**
     * -1 means no trail distance, so getRate skips trailing; getStringOrderType labels a type 7
     * order "TrStop" only when this is above 0.
     */
    private double trail = -1;
    private String pairName = "";
    private String clientTag = "";
    private String pairID = "";
    private String reason = null;
    private String btid = null;
    private String rejectMode = "";
    private String clearingState = "";
    private double sellRate = 0;
    private double buyRate = 0;
    private String openId = null;
    private Date forwardTime = null;
    /**
     * Never parsed from XML; only setTraderRange changes it from -1.
     */
    private double traderRange=-1;
    private String comment;

    public OrderRec(ApiDataContainer apiData) {
        // The key name order_id matches the record ID name that OrderRecList's row listener
        // reports.
        super("order_id");
        _apiData = apiData;
    }

    @Override
    public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
        // Attributes of any other element are ignored, so nested elements never overwrite order
        // fields.
        if (qName.equals("order")) {
            super.parseAttributes(qName, atts);

            // Every field is reassigned from its attribute, with the field's present value passed
            // to the XMLUtil getter alongside the attribute name.
            orderType = XMLUtil.getOrderType(atts, orderType, "cond_type");
            buySell = XMLUtil.getBuySell(atts, buySell, "sb");
            condMeet = XMLUtil.getBoolean(atts, condMeet, "cond_meet_flg");
            accountID = XMLUtil.getString(atts, accountID, "acct_id");
            amount = XMLUtil.getDouble(atts, amount, "amount");
            rate = XMLUtil.getDouble(atts, rate, "rate");
            bonus = XMLUtil.getInt(atts, bonus, "bonus");
            orderTime = XMLUtil.getDate(atts, orderTime, "time");
            tradeID = XMLUtil.getString(atts, tradeID, "trade_id");
            clientTag = XMLUtil.getString(atts, clientTag, "client_tag");
            pairID = XMLUtil.getString(atts, pairID, "instrmt_id");
            pairName = XMLUtil.getString(atts, pairName, "pair_name");
            reason = XMLUtil.getString(atts, reason, "reason");
            btid = XMLUtil.getString(atts, btid, "scn");
            rejectMode = XMLUtil.getString(atts, rejectMode, "reject_mode");
            clearingState = XMLUtil.getString(atts, clearingState, "clearing_state");
            sellRate = XMLUtil.getDouble(atts, sellRate, "sell_rate");
            buyRate = XMLUtil.getDouble(atts, buyRate, "buy_rate");
            comment = XMLUtil.getString(atts, comment, "comment");
            // forward_dt goes through the short-date getter, unlike the time attribute.
            forwardTime = XMLUtil.getShortDate(atts, forwardTime, "forward_dt");
            openId = XMLUtil.getString(atts, openId, "open_id");

            setTrailDistance(atts);
        }
    }

	@Override
    public Double getBuyRate() {
        return buyRate;
    }

	@Override
    public Double getSellRate() {
        return sellRate;
    }
	
	/**
	 * Gives the direction in which getRate offsets a trailing rate, taken from PairRec.getSide and
	 * flipped for type 7; with no pair it returns 0, which makes the offset collapse onto the
	 * current rate.
	 */
	private int getSide(){
        PairRec pair = getPairRec();
        if(pair == null){
            return 0;
        }else{
            int side = pair.getSide(orderType, buySell);
            if (orderType == 7)
                side = -side;
            return side;
        }
    }

	@Override
    public String getAccountID() {
        return accountID;
    }

	@Override
    public double getAmount() {
        return amount;
    }

	@Override
    public int getBuySell() {
        return buySell;
    }

    /*
     * Trailing orders not yet triggered are moved to stay within the trail distance of the current rate.
     */
	@Override
    public double getRate() {
        PairRec pair = getPairRec();
        if(pair == null){
        	return rate;
        }
        // Only orders of type 7, 2 or 3 that are not yet triggered and have both a trail and a
        // rate are moved; every other case returns the stored rate unchanged.
        if (trail != -1) {
            if ((orderType == 7
                    || orderType == 2
                    || orderType == 3)
                    && !condMeet
                    && rate != -1) {

                double curRate = pair.getOpenRate(buySell);
                // The trail is scaled by the pair multiplier into rate units.
                double _trailing = trail * pair.getMultiplier();
                // When the gap exceeds the trail, the rate field itself is overwritten, so later
                // calls and getRateString see the moved value. Example: trail 10, multiplier
                // 0.0001, current rate 1.2000, rate 1.1980 and side -1 give trailing 0.001 and gap
                // 0.002, so the new rate is 1.1990.
                if (Math.abs(rate - curRate) > _trailing) {
                    rate = getSide() * _trailing + curRate;
                }
            }
        }
        return rate;
    }

    /**
     * Compares with "N" ignoring case; the empty default gives false.
     */
    public boolean isRatedReject() {
        return rejectMode.equalsIgnoreCase("N");
    }

	@Override
    public String getRateString() {
        // Formats the trailing-adjusted rate through the pair, so it requires a resolvable pair.
        return getPair().rateToString(getRate());
    }

	@Override
    public boolean isClearingRejected() {
        return clearingState.equalsIgnoreCase("R");
    }

	@Override
    public Date getOrderTime() {
        return orderTime;
    }

	@Override
    public int getOrderType() {
        return orderType;
    }

	@Override
    public String getTradeID() {
        return tradeID;
    }

	@Override
    public boolean getCondMeet() {
        return condMeet;
    }

	@Override
    public String getClientTag() {
        return clientTag;
    }

	@Override
    public String getPairID() {
        return pairID;
    }

	@Override
    public cytalor.api.interfaces.Pair getPair() {
        return getPairRec();
    }
    
    /**
     * Resolves pairID through the container's pair list on each call; returns null when pairID is
     * empty or no container is set.
     */
    public PairRec getPairRec() {
        return (!Util.isEmptyString(pairID) && _apiData != null) ?
                _apiData.getPairs().getPairRec(pairID) :
                null;
    }

    private void setTrailDistance(Attributes atts) {
        // Uses XMLUtil.getEmptyDouble rather than getDouble for trail, passing the current trail
        // value.
        trail = XMLUtil.getEmptyDouble(atts, trail, "trail");
    }

	@Override
    public Double getTrailDistance() {
        return trail;
    }

	@Override
    public String getPairName() {
        return pairName;
    }

	@Override
    public String getReason() {
        return reason;
    }

	@Override
    public Order cloneObj() {
        return (Order) cloneData();
    }

	@Override
    public Double getLotCount() {
        cytalor.api.interfaces.Pair pair = getPair();
        // Example: amount 250000 with lot size 100000 gives 2.5; without a pair the result is 0.0.
        return (pair == null) ? 0.0 : (getAmount() / getPair().getLotSize());
    }    

	@Override
    public void onDeleteMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
        // The clone, not this record, receives the delete message; this record is removed from the
        // list before listeners get the clone.
        OrderRec oldOrder = (OrderRec) cloneObj();
        oldOrder.parseMessage(_apiData, message);
        _apiData.getOrders().removeOrder(this);
        _apiData.getNotifier().fireDeleteOrder(oldOrder);
    }

	@Override
    public void onFieldChangeMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
    }

	@Override
    public void onInsertMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
        // Fields are parsed before addOrder, so the stop/limit link to the trade uses the new
        // tradeID and type.
        parseMessage(_apiData, message);
        _apiData.getOrders().addOrder(this);
        _apiData.getNotifier().fireNewOrder(this);
    }

	@Override
    public void onUpdateMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
        // The snapshot is taken before parsing, so listeners get both the old values and the
        // updated record.
        Order oldOrder = (Order) cloneObj();
        parseMessage(_apiData, message);
        _apiData.getOrders().updateOrder(this);
        _apiData.getNotifier().fireUpdateOrder(this, oldOrder);
    }

	@Override
    public String getComments() {
        return comment;
    }

	@Override
    public String getStringOrderType() {
        String s;
        // Labels come straight from orderType; 7 is the only case that also reads trail, and
        // unknown codes give an empty string.
        switch (orderType) {
            case 0:
                s = "M.Call";
                break;
            case 1:
                s = "MinEq";
                break;
            case 2:
            case 3:
                s = "Entry";
                break;
            case 4:
                s = "Market";
                break;
            case 5:
                s = "Insuf.";
                break;
            case 6:
            case 12:
            case 13:
                s = "Failed";
                break;
            case 7:
                s = trail > 0 ? "TrStop" : "Stop";
                break;
            case 8:
                s = "Limit";
                break;
            case 9:
                s = "Close";
                break;
            case 10:
            case 11:
                s = "Rejected";
                break;
            default:
                s = "";
                break;

        }
        return s;
    }
    
    @Override
    public double getProximity() {
        // The checks run in this order, so types 0 and 1 win over condMeet, and any order with
        // condMeet set returns the pending value before the failed or rate-based checks.
        if (orderType == 0 || orderType == 1)
            return Const.MC_PROXIMITY;
        if (condMeet || orderType == 4 || orderType == 10 || orderType == 11 || orderType == 9)
            return Const.PENDING_PROXIMITY;
        if (orderType == 13 || orderType == 12 || orderType == 5 || orderType == 6)
            return Const.FAILED_PROXIMITY;
        if (orderType == 7 || orderType == 8 || orderType == 3 || orderType == 2) {
            // Measures the distance between the stored rate (not the trailing-adjusted getRate)
            // and the current buy rate when buySell is 0, else the sell rate, both divided by the
            // multiplier. Example: rate 1.2050, buy rate 1.2000 and multiplier 0.0001 give 50.
            double proxim = rate / getPairRec().getMultiplier();
            double curRate = (buySell == 0) ? getPairRec().getBuyRate() : getPairRec().getSellRate();
            curRate /= getPairRec().getMultiplier();
            return Math.abs(proxim-curRate);
        }
        return 0;
    }

	@Override
    public Date getForwardTime() {
        return forwardTime;
    }

	@Override
    public boolean isTimedReject() {
        // Only an exact "N" is excluded; any other value, including the empty default, counts as
        // timed.
        return !rejectMode.equals("N");
    }

	@Override
    public double getTraderRange() {
        return traderRange;
    }

	@Override
    public void setTraderRange(double traderRange) {
        this.traderRange = traderRange;
    }

	@Override
    public String getOpenId() {
        // Falls back to tradeID when no open_id was parsed.
        return openId != null ? openId : tradeID;
    }
    
	@Override
    public String getStringAmount() {
        String orderAmount;
        // In lots mode the lot count is shown with the pair's trade step format; otherwise the raw
        // amount is shown.
        if (_apiData.getRules().isSytemInLots())
            orderAmount = GuiUtils.lotsToString(getLotCount(), getPair().getTradeStepFormat());
        else
            orderAmount = GuiUtils.amountToString(getAmount());
        return orderAmount;
    }
}
