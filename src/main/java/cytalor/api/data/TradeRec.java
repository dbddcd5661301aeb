/*
 * Holds one trade read from server XML attributes and keeps its profit/loss and break-even point
 * current as rates and messages arrive. parseAttributes fills the fields, then resolves the pair
 * and account from the shared ApiDataContainer. addTrade and removeTrade link the trade to its
 * account and, for a managed trade, to the group trade whose side, open rate, open time and pair
 * it reads through getGroupOrCurrTrade. Rate ticks and messages call setNeedUpdate, which only
 * marks the inner CalculatedFields cache dirty, so figures are recomputed on the next read. The
 * on*Message handlers parse a message, change the container's trade list and fire notifier events,
 * handing listeners a cloned snapshot where they need the prior or closed state.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRow;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.cmn.data.LotRecList;
import cytalor.api.cmn.data.Util;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.LotList;
import cytalor.api.interfaces.Order;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.Trade;
import cytalor.api.interfaces.TradeList;
import cytalor.trader.GuiUtils;

import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.xml.sax.Attributes;

class TradeRec extends DataRow implements Trade, DataRowListener
{

	private String comment;
	private boolean isClosed;
	private String openID;
	private PairRec pair = null;
	private AccountRec _account = null;

	private String accountID = "";

	private double amount = 0.0;

	private int buySell = 0;

	private double openRate = 0.0;

	private Date tradeTime = null;

	private double commission = 0.0;

	private double fee = 0.0;

	private double premium = 0.0;

	private String parentOrderID = "";

	private String groupID = "";

	private double closeRate = 0.0;

	private String pairID = "";

	private String pairName = "";

	private Date closeTime = null;

	private String closeOrderID = "";

	private String parentTradeID = "";

	private String clientTag = "";

	private String reason = null;

	private double openCharge = 0.0;

	private double asfFee = 0.0;

	private double futInterest = 0.0;

	private double crossRate = -1.0;

	private double ntn_open_cross_rate = 0.0;

	private double ntn_close_cross_rate = 0.0;

	private int lotSize = 0;

	private double pairMult = 0.0;

	private Date forwardTime = null;

	private double lot = 0.0;

	private String managedTradeId = null;

	private String newManagedTradeId = null;

	/**
	 * Set from the net_pl or net_pnl attribute, but CalculatedFields has no field of its own for
	 * net P/L and overwrites this one on every recalculation.
	 */
	private double netProfitLoss = 0.0;

	/**
	 * The stop order to close the trade position automatically when price
	 * reaches the stop value
	 */
	public OrderRec stopOrder = null;

	/**
	 * The limit order to close the trade position automatically when price
	 * reaches the limit value
	 */
	public OrderRec limitOrder = null;

	/**
	 * Non-null marks this record as a managed trade; getBuySell, getOpenRate, getOpenTime,
	 * getParentOrderID and getPairID then read from this group trade.
	 */
	TradeRec groupTrade = null;

	/**
	 * Created on first use and only for group trades; for any other trade it stays null, so
	 * getManagedTrades returns null.
	 */
	private TradeRecList managedTrades = null;

	private double closedAmount = 0.0;

	/**
	 * Created on first use; cloneObj clears it on the copy so the copy gets its own cache, which
	 * starts out dirty.
	 */
	private CalculatedFields _calcFields = null;

	private final ApiDataContainer	_apiData;

	public TradeRec(ApiDataContainer apiData)
	{
		super("trade_id");
		_apiData = apiData;
	}

	public void setClosed()
	{
		this.isClosed = true;
	}

	private TradeRecList getManagedTradeRecList()
	{
		if (managedTrades == null && isGroupTrade())
			managedTrades = new TradeRecList();
		return managedTrades;
	}

	@Override
	public void parseAttributes(String qName, Attributes atts) throws ApiConvertException
	{
		if (qName.equals("trade"))
		{
			super.parseAttributes(qName, atts);
			this.accountID = XMLUtil.getString(atts, accountID, "acct_id");
			this.commission = XMLUtil.getDouble(atts, commission, "comm");
			this.fee = XMLUtil.getDouble(atts, fee, "comm2");
			this.premium = XMLUtil.getDouble(atts, premium, "interest");
			this.openRate = XMLUtil.getDouble(atts, openRate, "open_rate");
			this.tradeTime = XMLUtil.getDate(atts, tradeTime, "open_time");
			this.parentOrderID = XMLUtil.getString(atts, parentOrderID, "opnordr_prnt_id");
			this.parentTradeID = XMLUtil.getString(atts, parentTradeID, "parent_trade_id");
			this.clientTag = XMLUtil.getString(atts, clientTag, "client_tag");
			this.closeRate = XMLUtil.getDouble(atts, closeRate, "close_rate");
			this.pairID = XMLUtil.getString(atts, pairID, "instrmt_id");
			this.pairName = XMLUtil.getString(atts, pairName, "pair_name");
			this.closeTime = XMLUtil.getDate(atts, closeTime, "close_time");
			this.closeOrderID = XMLUtil.getString(atts, closeOrderID, "close_order");
			// Both attribute names feed netProfitLoss; the second read gets the first read's
			// result as its fallback argument.
			this.netProfitLoss = XMLUtil.getDouble(atts, netProfitLoss, "net_pl");
			this.netProfitLoss = XMLUtil.getDouble(atts, netProfitLoss, "net_pnl");
			this.reason = XMLUtil.getString(atts, reason, "cond_type");
			this.buySell = XMLUtil.getBuySell(atts, buySell, "sb");
			this.openCharge = XMLUtil.getDouble(atts, openCharge, "open_charge");
			this.asfFee = XMLUtil.getDouble(atts, asfFee, "pair_comm");
			this.futInterest = XMLUtil.getDouble(atts, futInterest, "futures_interest");
			// Unlike its neighbours, this read passes the constant -1 as fallback rather than the
			// field's current value.
			this.crossRate = XMLUtil.getDouble(atts, -1d, "cross_rate");
			this.lotSize = XMLUtil.getInt(atts, lotSize, "lot_size");
			this.ntn_open_cross_rate = XMLUtil.getDouble(atts, ntn_open_cross_rate, "ntn_open_cross_rate");
			this.ntn_close_cross_rate = XMLUtil.getDouble(atts, ntn_close_cross_rate, "ntn_close_cross_rate");
			// The managed trade IDs use null as fallback instead of their previous values;
			// onFieldChangeMessage relies on them to find the managed trade and its replacement
			// ID.
			this.managedTradeId = XMLUtil.getString(atts, null, "managed_trade_id");
			this.newManagedTradeId = XMLUtil.getString(atts, null, "new_managed_trade_id");
			this.forwardTime = XMLUtil.getShortDate(atts, forwardTime, "forward_dt");
			this.lot = XMLUtil.getDouble(atts, lot, "lot_count");
			this.openID = XMLUtil.getString(atts, openID, "open_id");
			this.comment = XMLUtil.getString(atts, comment, "comment");
			this.closedAmount = XMLUtil.getDouble(atts, closedAmount, "close_amount");
			// Order matters: setAmount reads group_id, which isGroupTrade and setAccount depend
			// on, and it uses pair, which setPair resolves only afterwards, so lot derivation
			// needs a pair found on an earlier parse.
			setAmount(atts);
			setPair();
			setAccount();
		}
	}

	/**
	 * For a group trade whose message action is "A", amounts add up: rows of 1000 and 2000 give
	 * 3000. Otherwise the amount is replaced, and whichever of lot or amount is missing is derived
	 * from the other through the pair's lot size.
	 */
	private void setAmount(Attributes atts)
	{
		groupID = XMLUtil.getString(atts, groupID, "group_id");
		// group trades accumulate the amounts of added rows
		if (isGroupTrade() && getMessageAction().equals("A"))
			amount += XMLUtil.getDouble(atts, (double) 0, "amount");
		else
		{
			amount = XMLUtil.getDouble(atts, amount, "amount");
			if (lot == 0 && amount > 0 && pair != null)
			{
				lotSize = (int)pair.getLotSize();
				// Amount 25000 with lot size 10000 gives 2.5, rounded to 3 lots; the reverse
				// branch turns 2 lots into an amount of 20000.
				lot = (int)Math.round(amount / lotSize);
			}
			else
				if (lot > 0 && amount == 0 && pair != null)
					amount = lot * pair.getLotSize();
		}
	}

	private void setAccount()
	{
		// Resolved only once: the account ID is preferred, and without it the group ID prefixed
		// with "m" is used as the account key.
		if (_apiData != null &&	_account == null &&	(!Util.isEmptyString(this.accountID) || !Util.isEmptyString(this.groupID)))
		{
			if (!Util.isEmptyString(this.accountID))
				_account = _apiData.getAccounts().getAccountRec(this.accountID);
			else if (!Util.isEmptyString(this.groupID))
				_account = _apiData.getAccounts().getAccountRec("m" + this.groupID);
		}
	}

	private void setPair()
	{
		if (_apiData != null &&	pair == null &&	!Util.isEmptyString(this.getPairID()))
			pair = _apiData.getPairs().getPairRec(this.getPairID());
	}

	public String getAccountID()
	{
		return accountID;
	}

	public int getAccountType()
	{
		AccountRec acct = _apiData.getAccounts().getAccountRec(this.accountID);
		return acct.getAccountType();
	}

	public double getAmount()
	{
		return this.amount;
	}

	public String getAmountString()
	{
		return moneyToString(this.getAmount());
	}

	public int getBuySell()
	{
		return this.getGroupOrCurrTrade().buySell;
	}

	public double getOpenRate()
	{
		return this.getGroupOrCurrTrade().openRate;
	}

	public String getOpenRateString()
	{
		return pair == null ? Double.toString(openRate) : pair.rateToString(this.getOpenRate());
	}

	public double getCloseRate()
	{
		return this.closeRate;
	}

	public String getCloseRateString()
	{
		return pair == null ? Double.toString(closeRate) : pair.rateToString(getCloseRate());
	}

	public Date getOpenTime()
	{
		return this.getGroupOrCurrTrade().tradeTime;
	}

	public double getCommission()
	{
		return this.commission;
	}

	public double getFee()
	{
		return this.fee;
	}

	public double getNfaFee()
	{
		return this.asfFee;
	}

	public double getPremium()
	{
		return this.premium;
	}

	public String getMoneyOwner()
	{
		AccountRec acct = _apiData.getAccounts().getAccountRec(this.accountID);
		return acct.getMoneyOwner();
	}

	public String getParentOrderID()
	{
		return this.getGroupOrCurrTrade().parentOrderID;
	}

	public String getGroupID()
	{
		return groupID;
	}

	public Pair getPair()
	{
		return getPairRec();
	}

	public PairRec getPairRec()
	{
		return this.pair;
	}

	public Date getCloseTime()
	{
		return this.closeTime;
	}

	public String getCloseOrderID()
	{
		return this.closeOrderID;
	}

	/**
	 * For a managed trade the orders are looked up by the group trade's ID, so all members of a
	 * group share the group's stop and limit orders.
	 */
	private void setStopLinitOrders()
	{
		if (_apiData != null)
		{
			this.stopOrder = _apiData.getOrders().getStopLimitOrder(this.getGroupOrCurrTrade().getID(), 7);
			this.limitOrder = _apiData.getOrders().getStopLimitOrder(this.getGroupOrCurrTrade().getID(), 8);
		}
	}

	private TradeRec getGroupOrCurrTrade()
	{
		return groupTrade != null ? groupTrade : this;
	}

	/**
	 * A managed trade joins its group's list; the group is marked dirty only for message-driven
	 * adds. Group trades themselves are never reported to the account, only plain trades.
	 */
	void addTrade(boolean isMessage)
	{
		setStopLinitOrders();
		if (isManagedTrade())
		{
			groupTrade.getManagedTradeRecList().addRow(this);
			if (isMessage)
				groupTrade.setNeedUpdate();
		}
		if (!isGroupTrade() && getAccountRec() != null)
			getAccountRec().newTrade(this, isMessage);
	}

	/**
	 * Removing a group trade also removes each managed trade that has an account from that account
	 * and from the container, then empties the group's list.
	 */
	void removeTrade()
	{
		if (isManagedTrade())
		{
			groupTrade.getManagedTradeRecList().removeRow(this.getID());
			groupTrade.setNeedUpdate();
		}
		if (isGroupTrade())
		{
			if (_apiData != null)
			{
				Enumeration<?> enumeration = this.getManagedTrades().getEnumeration();
				while (enumeration.hasMoreElements())
				{
					TradeRec trade = (TradeRec) enumeration.nextElement();
					if (trade.getAccountRec() != null)
					{
						trade.getAccountRec().removeTrade(trade);
						_apiData.getTrades().removeRow(trade);
					}
				}
				this.getManagedTradeRecList().clearData();
			}
		}
		else
			if (!isGroupTrade() && getAccountRec() != null)
				getAccountRec().removeTrade(this);
	}

	private void updateRelatedData()
	{
		if (!isGroupTrade() && getAccountRec() != null)
			getAccountRec().updateTrade();
	}

	/**
	 * Marks the cached figures dirty, asks the account to update and, for a group, cascades to
	 * every managed trade; it reads the field directly, so no list is created for a trade that has
	 * none.
	 */
	public void setNeedUpdate()
	{
		this.getCalcFields().setNeedUpdate(true);
		if (getAccountRec() != null)
			getAccountRec().update();
		if (managedTrades != null && isGroupTrade())
		{
			Enumeration<TradeRec> trades = managedTrades.getEnumeration();
			while (trades.hasMoreElements())
			{
				TradeRec trade = trades.nextElement();
				trade.setNeedUpdate();
			}
		}
	}

	/**
	 * Reacts only to a rate change of the trade's own pair or of that pair's cross pair; any other
	 * pair is ignored.
	 */
	void newRate(Pair newPair)
	{
		if (!getPairID().equals(newPair.getID()))
		{
			Pair crossPair = _apiData.getPairs().getCrossPair(getPairID());
			if (crossPair == null || !crossPair.getID().equals(newPair.getID()))
				return;
		}
		setNeedUpdate();
	}

	synchronized void update()
	{
		getCalcFields().update();
	}

	public double getCloseNotionalCrossRate()
	{
		return ntn_close_cross_rate;
	}

	public double getOpenNotionalCrossRate()
	{
		return ntn_open_cross_rate;
	}

	public String getComments()
	{
		return this.comment;
	}

	private CalculatedFields getCalcFields()
	{
		if (_calcFields == null)
			_calcFields = new CalculatedFields();
		return _calcFields;
	}

	public synchronized double getGrossProfitLoss()
	{
		return this.getCalcFields().getGrossProfitLoss();
	}

	public synchronized double getProfitLoss()
	{
		return this.getCalcFields().getProfitLoss();
	}

	public synchronized double getNetProfitLoss()
	{
		return this.getCalcFields().getNetProfitLoss();
	}

	public synchronized double getBEP()
	{
		return this.getCalcFields().getBEP();
	}

	public String getPairID()
	{
		return this.getGroupOrCurrTrade().pairID;
	}

	/**
	 * A record whose message action is "D" keeps its stored close rate; otherwise the pair's
	 * current close rate for the trade's side is used.
	 */
	public double getCurCloseRate()
	{
		return pair == null || this.getMessageAction().equals("D") ? this.closeRate : pair
				.getCloseRate(this.getBuySell());
	}

	public String getCurCloseRateString()
	{
		return pair == null ? Double.toString(getCurCloseRate()) : pair.rateToString(getCurCloseRate());
	}

	public boolean isGroupTrade()
	{
		return !Util.isEmptyString(groupID);
	}

	public boolean isManagedTrade()
	{
		return groupTrade != null;
	}

	public String getParentGroupTradeId()
	{
		return groupTrade == null ? null : groupTrade.getID();
	}

	public String getClientTag()
	{
		return clientTag;
	}

	/**
	 * -1 means no limit order; the string forms return null for that value or when the pair is
	 * unknown.
	 */
	public double getLimitRate()
	{
		return limitOrder != null ? limitOrder.getRate() : -1;
	}

	public String getLimitRateString()
	{
		double rate = getLimitRate();
		return pair == null || rate == -1 ? null : pair.rateToString(rate);
	}

	public double getStopRate()
	{
		return stopOrder != null ? stopOrder.getRate() : -1;
	}

	public String getStopRateString()
	{
		double rate = getStopRate();
		return pair == null || rate == -1 ? null : pair.rateToString(rate);
	}

	public Double getTrailDistance()
	{
		return stopOrder != null ? stopOrder.getTrailDistance() : -1;
	}

	public String getParentTradeID()
	{
		return this.parentTradeID;
	}

	/**
	 * With a known pair the count is not rounded: 25000 over a lot size of 10000 gives 2.5,
	 * whereas the stored lot from setAmount would be 3.
	 */
	public Double getLotCount()
	{
		return pair == null ? lot : this.getAmount() / pair.getLotSize();
	}

	/**
	 * A plain trade yields one entry for its own account; a group yields one per managed trade.
	 * ApiRestrictedException is swallowed, so the affected entry is left out.
	 */
	public LotList getLots()
	{
		LotRecList lots = new LotRecList();
		if (!isGroupTrade())
		{
			try
			{
				lots.setLots(this.getAccountID(), this.getLotCount());
			}
			catch (ApiRestrictedException e)
			{
				// lots not updated
			}
		}
		else
		{
			Enumeration<?> enumeration = this.getManagedTrades().getEnumeration();
			while (enumeration.hasMoreElements())
			{
				TradeRec trade = (TradeRec) enumeration.nextElement();
				try
				{
					lots.setLots(trade.getAccountID(), trade.getLotCount());
				}
				catch (ApiRestrictedException e)
				{
					// lots not updated
				}
			}
		}
		return lots;
	}

	/**
	 * A non-blank parsed pair name wins; otherwise the resolved pair's name is used, or null when
	 * neither exists.
	 */
	public String getPairName()
	{
		return (pairName != null && !pairName.trim().isEmpty()) ? pairName : getPair() != null
				? getPair().getName() : null;
	}

	public String getReason()
	{
		return reason;
	}

	/**
	 * For a group, the managed trade list is cloned too and each cloned member's groupTrade is
	 * pointed at the new copy, so group reads through the clone stay within the snapshot.
	 */
	public Trade cloneObj()
	{
		TradeRec newTrade = (TradeRec) this.cloneData();
		newTrade._calcFields = null;
		if (this.isGroupTrade())
		{
			newTrade.managedTrades = (TradeRecList) getManagedTradeRecList().cloneRowListData();
			Enumeration enumeration = newTrade.managedTrades.getEnumeration();
			while (enumeration.hasMoreElements())
				((TradeRec) enumeration.nextElement()).groupTrade = newTrade;
		}
		return newTrade;
	}

	public double getOpenCharge()
	{
		return openCharge;
	}

	public String getOpenChargeString()
	{
		return moneyToString(getOpenCharge());
	}

	AccountRec getAccountRec()
	{
		return _account;
	}

	/**
	 * Returns null without a data container; otherwise formats with the rules' visible currency
	 * decimal digits.
	 */
	private String moneyToString(double money)
	{
		return _apiData == null ? null : Util.rateToString(money, _apiData.getRules()
				.getVisibleCurrencyDecimalDigits());
	}

	public String getNetProfitLossString()
	{
		return moneyToString(getNetProfitLoss());
	}

	public String getCommissionString()
	{
		return moneyToString(getCommission());
	}

	public String getGrossProfitLossString()
	{
		return moneyToString(getGrossProfitLoss());
	}

	public String getPremiumString()
	{
		return moneyToString(getPremium());
	}

	public TradeList getManagedTrades()
	{
		return getManagedTradeRecList();
	}

	public Trade getGroupTrade()
	{
		return groupTrade;
	}

	/**
	 * Looks up the trade named by managed_trade_id in the container; null when the ID is empty or
	 * there is no container.
	 */
	private TradeRec getManagedTradeRec()
	{
		return (_apiData != null && !Util.isEmptyString(managedTradeId)) ? _apiData.getTrades().getTradeRec(
				managedTradeId) : null;
	}

	private String getNewManagedTradeID()
	{
		return this.newManagedTradeId;
	}

	/**
	 * Subtracts the charges carried by the trade that continues after a partial close, leaving
	 * this record only the closed part's share: an open charge of 10 minus 6 leaves 4.
	 */
	public synchronized void partialCloseCommission(TradeRec newTrade)
	{
		openCharge -= newTrade.openCharge;
		asfFee -= newTrade.asfFee;
		fee -= newTrade.fee;
		futInterest -= newTrade.futInterest;
		premium -= newTrade.premium;
	}

	/**
	 * Works on a clone, so the live record is removed while listeners get a closed snapshot. The
	 * clone's cache starts dirty, so update computes final figures after the remaining trade's
	 * charges, if a trade names this one as parent, are subtracted.
	 */
	public synchronized void onDeleteMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException
	{
		if (_apiData != null)
		{
			TradeRec oldTrade = (TradeRec) this.cloneObj();
			oldTrade.parseMessage(_apiData, message);
			oldTrade.setClosed();
			TradeRec trade = (TradeRec) _apiData.getTrades().getTradeByParentTrade(oldTrade.getID());
			if (trade != null)
				oldTrade.partialCloseCommission(trade);
			oldTrade.update();
			_apiData.getTrades().removeTrade(this);
			_apiData.getNotifier().fireDeleteTrade(oldTrade);
		}
	}

	/**
	 * Only group trades react. After parsing, either the named managed trade was closed or
	 * replaced, or no managed trade is named; in each case the group is deleted once its amount
	 * reaches 0.
	 */
	public synchronized void onFieldChangeMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException
	{
		if (isGroupTrade())
		{
			Trade oldTrade = this.cloneObj();
			this.parseMessage(_apiData, message);
			this.setNeedUpdate();
			TradeRec managedTrade = getManagedTradeRec();
			if (managedTrade != null)
			{
				if (_apiData != null)
				{
					String newManagedTradeID = getNewManagedTradeID();
					if (Util.isEmptyString(newManagedTradeID))
					{
						// Managed trade closed
						_apiData.getTrades().removeTrade(managedTrade);
						_apiData.getNotifier().fireDeleteTrade(managedTrade);
						if (this.getAmount() == 0)
						{
							// Nothing left in the group
							_apiData.getTrades().removeTrade(this);
							_apiData.getNotifier().fireDeleteTrade(this);
						}
						else
							_apiData.getNotifier().fireUpdateTrade(this, oldTrade);
					}
					else
					{
						// Managed trade replaced by a new one with the reduced amount
						TradeRec newManagedTrade = (TradeRec) managedTrade.cloneObj();
						newManagedTrade.setID(newManagedTradeID);
						// The managed trade shrinks by the group's drop: group 5000 to 3000 and
						// managed trade 4000 gives a new managed trade of 2000 under the new ID.
						newManagedTrade.amount -= (oldTrade.getAmount() - this.amount);
						_apiData.getTrades().removeTrade(managedTrade);
						_apiData.getTrades().addTrade(newManagedTrade, true);
						_apiData.getNotifier().fireUpdateTrade(this, oldTrade);
					}
				}
			}
			else
			{
				// With no managed trade named, a non-zero group has its member list emptied and
				// refilled from the data provider.
				if (this.getAmount() == 0)
				{
					// Nothing left in the group
					_apiData.getTrades().removeTrade(this);
					_apiData.getNotifier().fireDeleteTrade(this);
				}
				else
				{
					// Reload the managed trades of the group
					this.getManagedTradeRecList().clearData();
					loadManagedTrades();
					_apiData.getNotifier().fireUpdateTrade(this, oldTrade);
				}
			}
		}
	}

	/**
	 * The trade is added to the container before its managed trades are loaded, and listeners are
	 * notified only after both steps.
	 */
	public synchronized void onInsertMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException
	{
		if (_apiData != null)
		{
			this.parseMessage(_apiData, message);
			this.setNeedUpdate();
			_apiData.getTrades().addTrade(this, true);
			loadManagedTrades();
			_apiData.getNotifier().fireNewTrade(this);
		}
	}

	/**
	 * The snapshot is taken before parsing so listeners receive both the old and the new state.
	 */
	public synchronized void onUpdateMessage(MessageInterface message) 
		throws ApiServerException, ApiParseException, ApiConnectException
	{
		if (_apiData != null)
		{
			Trade oldTrade = this.cloneObj();
			this.parseMessage(_apiData, message);
			this.setNeedUpdate();
			_apiData.getNotifier().fireUpdateTrade(this, oldTrade);
		}
	}

	private void loadManagedTrades() 
		throws ApiServerException, ApiParseException, ApiConnectException
	{
		if (_apiData != null && isGroupTrade())
			_apiData.getDataProvider().loadManagedTrades(this.getID(), _apiData.getTrades());
	}

	public Order getLimitOrder()
	{
		return this.limitOrder;
	}

	public Order getStopOrder()
	{
		return this.stopOrder;
	}

	/**
	 * Falls back to this record's own ID when no open_id was parsed.
	 */
	public String getOriginalTradeID()
	{
		return this.openID != null ? this.openID : this.getID();
	}

	public double getPointSize()
	{
		return pair != null ? pair.getPrecision() : pairMult;
	}

	public int getLotSize()
	{
		return lotSize;
	}

	public Date getForwardTime()
	{
		return forwardTime;
	}

	public double getClosedAmount()
	{
		return closedAmount;
	}

	/**
	 * Shows lots in the pair's trade-step format when the rules count in lots, otherwise the
	 * amount rebuilt as lot count times lot size.
	 */
	public String getStringAmount()
	{
		return _apiData == null ? null : _apiData.getRules().isSytemInLots() 
				? GuiUtils.lotsToString(getLotCount(), getPair().getTradeStepFormat())
					: GuiUtils.amountToString(getLotCount() * getPair().getLotSize());
	}
	
	/**
	 * Uses floating-point remainder: 2500 with a trade step of 1000 leaves 500, so the result is
	 * false.
	 */
	public boolean isMultipleByTradeStep()
	{
		return getAmount() % getPair().getTradeStep() == 0;
	}	
	
	/**
	 * Caches profit/loss and break-even point for the enclosing trade. needUpdate, guarded by the
	 * lock, says the cache is stale; isUpdate is true while doUpdate runs.
	 */
	private class CalculatedFields implements Cloneable
	{

		private Lock needUpdateLock = new ReentrantLock();
		private volatile boolean needUpdate = true;
		private volatile boolean isUpdate = false;

		private double profitLoss = 0.0;
		private double grossProfitLoss = 0.0;
		private double BEP = 0;

		public void setNeedUpdate(boolean needUpdate)
		{
			this.needUpdateLock.lock();
			try
			{
				// clear requests arriving while an update runs are ignored
				if (needUpdate || !this.isUpdate)
					this.needUpdate = needUpdate;
			}
			finally
			{
				this.needUpdateLock.unlock();
			}
		}

		public boolean getNeedUpdate()
		{
			this.needUpdateLock.lock();
			try
			{
				return this.needUpdate;
			}
			finally
			{
				this.needUpdateLock.unlock();
			}
		}

		/**
		 * The flag is cleared before recalculating, so a dirty mark that arrives during doUpdate
		 * is kept and triggers another recalculation on the next read.
		 */
		void update()
		{
			if (this.getNeedUpdate())
			{
				this.setNeedUpdate(false);
				this.doUpdate();
			}
		}

		public synchronized double getGrossProfitLoss()
		{
			this.update();
			return grossProfitLoss;
		}

		public synchronized double getProfitLoss()
		{
			this.update();
			return profitLoss;
		}

		public synchronized double getNetProfitLoss()
		{
			this.update();
			return netProfitLoss;
		}

		public synchronized double getBEP()
		{
			this.update();
			return BEP;
		}

		/**
		 * Gross 100 with commission 2, fee 1, pair commission 0.5, open charge 1.5, premium 3 and
		 * futures interest 0 gives 100 - 5 + 3 = 98.
		 */
		private double calculateNetPL(double pl)
		{
			return (pl - (commission + fee + asfFee + openCharge)) + premium + futInterest;
		}

		/**
		 * Without a container or pair it returns early and the previous values stay in place,
		 * although the dirty flag has already been cleared.
		 */
		private synchronized void doUpdate()
		{
			isUpdate = true;
			PairRec pair = getPairRec();
			try
			{
				if (_apiData == null || pair == null)
					return;
				if (isGroupTrade())
				{
					profitLoss = 0.0;
					grossProfitLoss = 0.0;
					netProfitLoss = 0.0;
					BEP = 0.0;
					double totalAmount = 0.0;
					Enumeration<?> enumeration = getManagedTrades().getEnumeration();
					while (enumeration.hasMoreElements())
					{
						TradeRec trade = (TradeRec) enumeration.nextElement();
						trade.update();
						profitLoss += trade.getProfitLoss();
						grossProfitLoss += trade.getGrossProfitLoss();
						netProfitLoss += trade.getNetProfitLoss();
						// The group break-even point is weighted by amount: 1000 at 1.10 and 3000
						// at 1.20 give (1100 + 3600) / 4000 = 1.175; an empty group stays at 0.
						BEP += trade.getBEP() * trade.getAmount();
						totalAmount += trade.getAmount();
					}
					if (totalAmount != 0)
						BEP /= totalAmount;
				}
				else
				{
					this.calculateCloseCharge();
					this.calculate();
				}
			}
			finally
			{
				isUpdate = false;
			}
		}

		private void calculateCloseCharge()
		{
			AccountRec acct = _apiData.getAccounts().getAccountRec(accountID);
			double d = acct.getCloseMarkup() * TradeRec.this.pair.getMultiplier();
		}

		/**
		 * When the pair's profit recalculation rate is 0 nothing is recomputed and the account is
		 * not told to update.
		 */
		private void calculate()
		{
			double closeRate = getCurCloseRate();
			double profitRecalcRate = TradeRec.this.pair.getProfitRecalcRate(closeRate, crossRate);
			if (profitRecalcRate != 0)
			{
				// Sign is -1 per true condition: a first-currency contract or buySell 1; both
				// together give +1.
				int profitSign = (pair.isFirstCurContract() ? -1 : 1) * (getBuySell() == 1 ? -1 : 1);

				// Open 1.2000, close 1.2050, multiplier 0.0001, amount 20000, lot size 10000 and
				// sign -1 give -50 * 2 * -1 = 100.
				this.profitLoss = (getOpenRate() - closeRate) / TradeRec.this.pair.getMultiplier()
						* (((double) getAmount()) / TradeRec.this.pair.getLotSize()) * profitSign;

				double profit = getAmount()
						* (pair.isFirstCurContract() ? getOpenRate() - closeRate : 1 / closeRate
								- 1 / getOpenRate());
				this.grossProfitLoss = profit * profitRecalcRate * profitSign;
				netProfitLoss = calculateNetPL(this.grossProfitLoss);
				// Solves net P/L back to a rate. Rounding at precision 0.0001 turns 1.20037 into
				// 1.2003 when buySell is 0 and into 1.2004 otherwise.
				BEP = profitSign * netProfitLoss / profitRecalcRate / getAmount() + closeRate;
				// round the break-even point to the pair precision, down for buy and up for sell
				BEP = (getBuySell() == 0 ? Math.floor(BEP * (1 / pair.getPrecision()))
						: Math.ceil(BEP * (1 / pair.getPrecision())))
						/ (1 / pair.getPrecision());
				updateRelatedData();
			}
		}
	}

}
