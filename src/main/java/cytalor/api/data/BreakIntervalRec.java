/*
 * Holds one break interval keyed by "id", with begin and end times and a pair ID read from
 * "break_interval" XML. Its message handlers parse into the record, change the container's break
 * interval list, and then fire the matching notifier event. The update event also carries a copy
 * taken before parsing.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRow;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.BreakInterval;

import org.xml.sax.Attributes;

public class BreakIntervalRec extends DataRow implements BreakInterval, DataRowListener {
  private ApiDataContainer _apiData = null;
  private long begin;
  private long end;
  private String _pairId;

  /**
   * begin and end stay -1 until parsed. The container must be non-null for the message handlers.
   */
  public BreakIntervalRec(ApiDataContainer apiData) {
    super("id");
    begin = -1;
    end = -1;

    _apiData = apiData;
  }

  public BreakInterval cloneObj() {
    return (BreakInterval) cloneData();
  }

  public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
    if(qName.equals("break_interval")) {
      super.parseAttributes(qName, atts);
      begin = XMLUtil.getTime(atts, begin, "begin");
      end = XMLUtil.getTime(atts, end, "end");
      // The current pair ID is the fallback, so an ID set by the list before parsing survives when
      // instrmt_id is absent.
      _pairId = XMLUtil.getString(atts, _pairId, "instrmt_id");
    }
  }

  public long getBeginTime() {
    return begin;
  }

  public long getEndTime() {
    return end;
  }

  /**
   * The delete message is not parsed; the record is removed and announced with the values it
   * already holds.
   */
  public void onDeleteMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
    _apiData.getBreakIntervals().removeInterval(this);

    _apiData.getNotifier().fireDeleteBreakInterval(this);
  }

  public void onInsertMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
    parseMessage(_apiData, message);

    _apiData.getBreakIntervals().addInterval(this);

    _apiData.getNotifier().fireNewBreakInterval(this);
  }

  public void onUpdateMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
    BreakInterval old = cloneObj();

    parseMessage(_apiData, message);

    _apiData.getBreakIntervals().updateInterval(this);

    _apiData.getNotifier().fireUpdateBreakInterval(this, old);
  }

  public void onFieldChangeMessage(MessageInterface message) throws ApiServerException, ApiParseException, ApiConnectException {
    // no implementation
  }

  public String getPairID() {
    return _pairId;
  }

  public void setPairId(String pairId) {
    _pairId = pairId;
  }
}
