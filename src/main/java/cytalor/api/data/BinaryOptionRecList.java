/*
 * Keeps a container's binary options as data rows keyed by "option_id". The rows are filled from
 * "option" XML and changed by the records' own message handlers through the package-level add and
 * remove methods. Options whose type is not binary are parsed and then dropped.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRowList;
import cytalor.api.cmn.data.DataRowListListener;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.BinaryOption;
import cytalor.api.interfaces.BinaryOptionList;

import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class BinaryOptionRecList extends DataRowList implements BinaryOptionList {
  private final Logger _logger = Logger.getLogger(BinaryOptionRecList.class.getName());

  // Used to dispatch Data Row events
  private DataRowListListener listener = new DataRowListListener() {
    // This must match the key that BinaryOptionRec passes to its DataRow constructor.
    public String getRecordIDName() {
      return "option_id";
    }

    // Each record made for an incoming message shares this list's container.
    public DataRowListener createDataRowListener(ApiDataContainer apiData) {
      return new BinaryOptionRec(apiData);
    }
  };

  private final ApiDataContainer _apiData;

  /**
   * Leaves the container null, so options this list parses resolve no pair; copies made by
   * createDataRowList are built this way.
   */
  public BinaryOptionRecList() {
    _apiData = null;
  }

  /**
   * <code>BinaryOptionRecList</code> constructor.
   */
  public BinaryOptionRecList(ApiDataContainer apiData) {
    super();
    _apiData = apiData;
  }

  @Override
  protected Logger getProcessMessageLogger() {
    return _logger;
  }

  /**
   * Transforms the xml representing an option into a BinaryOptionRec and adds it to this list
   * if it is a binary option.
   *
   * @param qName XML tag
   * @param atts  attributes for the xml tag.
   */
  public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
    if(qName.equals("option")) {
      // The option is parsed before the isBinary check because its type comes from the attributes.
      BinaryOptionRec option = new BinaryOptionRec(_apiData);
      option.parseAttributes(qName, atts);
      if (option.isBinary()) {
        addOption(option);
      }
    }
  }

  /**
   * Add and remove lock the list so they do not interleave with getBinaryOption.
   */
  synchronized void addOption(BinaryOptionRec option) {
    addRow(option);
  }

  synchronized void removeOption(BinaryOptionRec option) {
    removeRow(option);
  }

  void updateOption(BinaryOptionRec binaryOptionRec) {}

  @Override
  protected DataRowList createDataRowList() {
    return new BinaryOptionRecList();
  }

  public synchronized BinaryOption getBinaryOption(String id) {
    return getOrderRec(id);
  }

  private synchronized BinaryOptionRec getOrderRec(String id) {
    return (BinaryOptionRec) getRow(id);
  }

  protected DataRowListListener getDataRowListMessageListener() {
    return listener;
  }

  public BinaryOption getFirst() {
    return (BinaryOption) getFirstRec();
  }

  public BinaryOption getLast() {
    return (BinaryOption) getLastRec();
  }

  public BinaryOptionList cloneObj() {
    return (BinaryOptionList) cloneRowListData();
  }

}
