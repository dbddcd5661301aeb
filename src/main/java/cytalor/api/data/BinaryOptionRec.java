/*
 * Holds one option parsed from "option" XML attributes and keeps it in step with server insert,
 * update and delete messages. Each message handler parses into a record, changes the container's
 * option list, and then fires the matching notifier event, so listeners see the list already
 * changed. The pair is looked up by pairID in the shared ApiDataContainer, and the strike text,
 * lose payout, pair name and length all depend on that lookup. On delete, a copy receives the
 * final message, and its cost becomes the lose payout when the expiry rate did not pass the
 * strike.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRow;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.cmn.data.Util;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.enums.BOExpirationType;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.BinaryOption;
import cytalor.api.interfaces.Pair;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.Attributes;

public class BinaryOptionRec extends DataRow implements BinaryOption, DataRowListener {
  private static final String BINARY = "BINARY";
  private String pairID;
  private String pairName;
  private String accountID;
  private double cost;
  private double amount;
  private int status;
  private int buySell;
  private int callPut;
  private Date expirationDT;
  private Date openDT;
  private double strike;
  private String clientTag;
  private String moneyOwner;
  private String type;
  private double expRate;
  private BOExpirationType expPeriod;

  private ApiDataContainer _apiData = null;

  /**
   * Cost, strike and expRate start at -1 and expPeriod at null until attributes fill them. The
   * container must be non-null for the message handlers.
   */
  public BinaryOptionRec(ApiDataContainer apiData) {
    super("option_id");
    pairID = "";
    pairName = "";
    accountID = "";
    cost = -1.0D;
    amount = 0.0D;
    status = 0;
    buySell = 0;
    callPut = 0;
    expirationDT = null;
    openDT = null;
    strike = -1.0D;
    clientTag = "";
    moneyOwner = "";
    type = "";
    expRate = -1.0D;

    _apiData = apiData;
  }

  /**
   * Each read passes the field's current value as its fallback, so attributes missing from a later
   * message leave earlier values in place. Tags other than "option" are ignored.
   */
  public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
    if(qName.equals("option")) {
      super.parseAttributes(qName, atts);
      amount = XMLUtil.getDouble(atts, amount, "curr_cost");
      buySell = XMLUtil.getBuySell(atts, buySell, "sb");
      accountID = XMLUtil.getString(atts, accountID, "acct_id");
      clientTag = XMLUtil.getString(atts, clientTag, "client_tag");
      openDT = XMLUtil.getDate(atts, openDT, "time");
      expirationDT = XMLUtil.getDate(atts, expirationDT, "expiry");
      strike = XMLUtil.getDouble(atts, strike, "strike");
      cost = XMLUtil.getDouble(atts, cost, "cost");
      status = XMLUtil.getOptionStatus(atts, status, "status");
      pairID = XMLUtil.getString(atts, pairID, "instrmt_id");
      pairName = XMLUtil.getString(atts, pairName, "pair_name");
      moneyOwner = XMLUtil.getString(atts, moneyOwner, "owner");
      type = XMLUtil.getString(atts, type, "type");
      callPut = XMLUtil.getPutCall(atts, callPut, "call_put");
      // curr_spot is read first and then serves as the fallback for exp_rate, so exp_rate wins
      // when both are present.
      expRate = XMLUtil.getDouble(atts, expRate, "curr_spot");
      expRate = XMLUtil.getDouble(atts, expRate, "exp_rate");

      // An absent or empty exp_period keeps the previous expPeriod instead of replacing it.
      if(XMLUtil.getString(atts, "", "exp_period").length() != 0) {
        expPeriod = BOExpirationType.fromString(XMLUtil.getString(atts, null, "exp_period"));
      }
    }
  }

  public boolean isBinary() {
    return type.length() == 0 || type.equalsIgnoreCase(BINARY);
  }

  public String getMoneyOwner() {
    return moneyOwner;
  }

  public String getPairID() {
    return pairID;
  }

  public String getAccountID() {
    return accountID;
  }

  public double getCost() {
    return cost;
  }

  public void setCost(double c) {
    cost = c;
  }

  public double getAmount() {
    return amount;
  }

  public int getStatus() {
    return status;
  }

  public int getCallPut() {
    return callPut;
  }

  public Date getExpirationDT() {
    return expirationDT;
  }

  public double getStrike() {
    return strike;
  }

  public int getBuySell() {
    return buySell;
  }

  public Date getOpenDT() {
    return openDT;
  }

  public String getClientTag() {
    return clientTag;
  }

  public double getExpRate() {
    return expRate;
  }

  public Pair getPair() {
    return getPairRec();
  }

  public PairRec getPairRec() {
    // Returns null when there is no pair ID or no container, and logs the two conditions as
    // booleans.
    if (Util.isEmptyString(pairID) || _apiData == null) {
      Log.e("BinaryOptionRec.getPairRec()", Util.isEmptyString(pairID) + " || " + (_apiData == null));
      return null;
    }
    return _apiData.getPairs().getPairRec(pairID);
  }

  public String getStrikeString() {
    return getPair().rateToString(getStrike());
  }

  /**
   * Consolation payout times amount, e.g. 0.1 × 100 = 10. This needs a pair ID and a container so
   * that getPair finds a pair.
   */
  public double getLosePayout() {
    return getPair().getConsolationPayout() * getAmount();
  }

  public void onUpdateMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
    // The snapshot is taken before parsing so the update event carries both the new and the
    // previous state.
    BinaryOptionRec oldBinaryOption = (BinaryOptionRec) cloneObj();

    parseMessage(_apiData, message);

    _apiData.getBinaryOptions().updateOption(this);

    _apiData.getNotifier().fireUpdateBinaryOption(this, oldBinaryOption);
  }

  public void onInsertMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
    parseMessage(_apiData, message);

    // A non-binary option is still parsed but is neither stored in the list nor announced.
    if(isBinary()) {
      _apiData.getBinaryOptions().addOption(this);

      _apiData.getNotifier().fireNewBinaryOption(this);
    }
  }

  public void onDeleteMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
    // Status 1 becomes 3 on this record before the copy is made, so the copy starts from 3 unless
    // the delete message sets another status.
    if(status == 1) {
      status = 3;
    }
    BinaryOptionRec binaryOption = (BinaryOptionRec) cloneObj();
    // The message is parsed into the copy, not into this record, and the copy is what listeners
    // receive.
    binaryOption.parseMessage(_apiData, message);

    // A lost option gets the consolation payout as its cost
    if(binaryOption.getCallPut() == 1) {
      // When callPut is 1, the option counts as lost unless expRate is above strike, and a tie
      // also loses. For example, strike 1.2500 with expRate 1.2500 sets the cost to the lose
      // payout. Otherwise, it is lost unless expRate is below strike.
      if(!(binaryOption.getExpRate() > binaryOption.getStrike())) {
        binaryOption.setCost(binaryOption.getLosePayout());
      }
    } else {
      if(!(binaryOption.getExpRate() < binaryOption.getStrike())) {
        binaryOption.setCost(binaryOption.getLosePayout());
      }
    }

    // The list entry removed is this record, while the event carries the parsed copy with its
    // adjusted cost.
    _apiData.getBinaryOptions().removeOption(this);

    _apiData.getNotifier().fireDeleteBinaryOption(binaryOption);
  }

  public void onFieldChangeMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
  }

  public BinaryOption cloneObj() {
    return (BinaryOption) cloneData();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    // The Util conversions may throw ApiConvertException, in which case the text built up to that
    // point is returned.
    try {
      sb.append("[ [BinOption:").append(getID()).append("]")
              .append("[ Account=").append(getAccountID()).append("]")
              .append("[ Amount=").append(getAmount()).append("]")
              .append("[ BuySell=").append(Util.buySellToString(getBuySell())).append("]")
              .append("[ CallPut=").append(Util.putCallToString(getCallPut())).append("]")
              .append("[ Clienttag=").append(getClientTag()).append("]")
              .append("[ Cost=").append(getCost()).append("]")
              .append("[ Expiration=").append(Util.dateToString(getExpirationDT())).append("]")
              .append("[ Owner=").append(getMoneyOwner()).append("]")
              .append("[ OpenDT=").append(Util.dateToString(getOpenDT())).append("]")
              .append("[ PairID=").append(getPairID()).append("]")
              .append("[ Status=").append(Util.optionStatusToString(getStatus())).append("]")
              .append("[ Strike=").append(getStrike()).append("]]")
              .append("[ ExpRate=").append(getExpRate()).append("]]");
    } catch(ApiConvertException e) {
    }
    return sb.toString();
  }

  public String getLeftTillExpiration() {
    long difference = getExpirationDT().getTime() - new Date().getTime();
    // Whole days left; this becomes a quoted literal prefix in the pattern when at least a day
    // remains.
    long days = (difference / 1000) / (86400);
    long hours = (difference / 1000 - (86400 * days)) / 3600;
    long min = (difference / 1000 - (86400 * days) - 3600 * hours) / 60;
    SimpleDateFormat dateFormat;
    // The pattern depends on the time left: under 5 minutes shows seconds, under a day shows hours
    // and minutes, and otherwise days plus hours and minutes. For example, 125000 ms gives
    // 00:02:05 and 90061000 ms gives 1d 01:01.
    if(difference < 5 * 60 * 1000) {
      dateFormat = new SimpleDateFormat("HH:mm:ss");
    } else if(difference < 24 * 3600 * 1000) {
      dateFormat = new SimpleDateFormat("HH:mm");
    } else {
      dateFormat = new SimpleDateFormat("'" + days + "d' HH:mm");
    }
    // Formatting the difference as a date in GMT makes HH:mm:ss read as the time-of-day part of
    // the remaining duration.
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    // A past expiry is clamped after the pattern is chosen, so it always shows 00:00:00.
    if(difference < 0) {
      difference = 0;
    }
    return dateFormat.format(new Date(difference));
  }

  public BOExpirationType getExpPeriod() {
    return expPeriod;
  }

  /**
   * String.valueOf returns "null" while no exp_period has been parsed.
   */
  public String getExpPeriodString() {
    return String.valueOf(expPeriod);
  }

  /**
   * Prefers the pair_name attribute and falls back to the pair's short name, or to an empty string
   * when no pair resolves.
   */
  public String getPairName() {
    if (pairName.length() != 0) {
      return pairName;
    }
    Pair pair = getPairRec();
    return pair != null ? pair.getShortName() : "";
  }

  /**
   * Delegates to the pair's expiration schedule for expPeriod; for a weekly schedule such as
   * BinaryOptionWeekly this is 604800000 ms.
   */
  public long getLength() {
    return getPairRec().getBinaryOptionExpirationDate(expPeriod).getLength();
  }

}
