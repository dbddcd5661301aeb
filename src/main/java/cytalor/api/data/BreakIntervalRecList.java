/*
 * Keeps a container's break intervals as rows keyed by "id", built from "break_interval" XML. Each
 * parsed interval is stamped with the pair ID last given through setPairId. The records' message
 * handlers add, remove and update intervals through the package-level methods. Intervals can also
 * be found by exact begin and end times.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRowList;
import cytalor.api.cmn.data.DataRowListListener;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.BreakInterval;
import cytalor.api.interfaces.BreakIntervalList;

import java.util.Enumeration;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class BreakIntervalRecList extends DataRowList implements BreakIntervalList {
  private DataRowListListener _listener = new DataRowListListener() {
    public String getRecordIDName() {
      return "id";
    }

    public DataRowListener createDataRowListener(ApiDataContainer apiData) {
      return new BreakIntervalRec(apiData);
    }
  };

  private final ApiDataContainer _apiData;
  private boolean parseOnPairs;
  private String pairId;

  public BreakIntervalRecList(ApiDataContainer api) {
    _apiData = api;
  }

  /**
   * The copy shares the container but starts with no pair ID and with parseOnPairs false.
   */
  @Override
  protected DataRowList createDataRowList() {
    return new BreakIntervalRecList(_apiData);
  }

  @Override
  protected Logger getProcessMessageLogger() {
    return null;
  }

  /**
   * Transforms the xml representing a break interval into a BreakIntervalRec and adds it to
   * this list.
   *
   * @param qName xml tag
   * @param atts  attributes for the xml tag.
   */
  public synchronized void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
    if(qName.equals("break_interval")) {
      BreakIntervalRec breakInterval = new BreakIntervalRec(_apiData);
      // The pair ID is set before parsing so that an instrmt_id attribute, when present, replaces
      // it.
      breakInterval.setPairId(pairId);
      breakInterval.parseAttributes(qName, atts);
      addRow(breakInterval);
    }
  }

  private synchronized void updateData(BreakInterval interval) {
    if(_apiData == null) {
      return;
    }
  }

  protected DataRowListListener getDataRowListMessageListener() {
    return _listener;
  }

  synchronized void addInterval(BreakIntervalRec interval) {
    addRow(interval);
    updateData(interval);
  }

  synchronized void removeInterval(BreakIntervalRec interval) {
    removeRow(interval);
    updateData(interval);
  }

  synchronized void updateInterval(BreakIntervalRec interval) {
    updateData(interval);
  }

  public BreakIntervalList cloneObj() {
    return (BreakIntervalList) cloneRowListData();
  }

  public BreakInterval getBreakInterval(String id) {
    return getBreakIntervalRec(id);
  }

  private BreakInterval getBreakIntervalRec(String id) {
    return (BreakIntervalRec) getRow(id);
  }

  /**
   * Scans the rows under the row-table lock and returns the first interval whose begin and end
   * both equal the arguments, or null if none does.
   */
  public BreakInterval getBreakInterval(long start, long end) {
    synchronized(getRows()) {
      for(Enumeration intervals = getEnumeration(); intervals.hasMoreElements();) {
        BreakIntervalRec rec = (BreakIntervalRec) intervals.nextElement();
        if(rec.getBeginTime() == start && rec.getEndTime() == end) {
          return rec;
        }
      }
    }
    return null;
  }

  /**
   * Applies only to intervals parsed after the call; earlier ones keep their pair ID.
   */
  public void setPairId(String id) {
    pairId = id;
  }

  /**
   * This flag is only stored here and reported back by isParseOnPairs.
   */
  public void setParseOnPairs(boolean b) {
    parseOnPairs = b;
  }

  public boolean isParseOnPairs() {
    return parseOnPairs;
  }
}
