package cytalor.api.cmn.data;

import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Base class for keeping lists of DataRow objects.
 * Locking is used to prevent the data of being corrupted
 * by concurrent access.
 */
public abstract class DataRowList
        extends Data {
    /**
     * Protects rows. Subclasses may take it too; ReentrantLock lets a holder call these methods
     * again.
     */
    protected Lock lock = new ReentrantLock();
    private final Comparator comp = new Comparator() {
        public int compare(Object o1, Object o2) {
            // Keys are ordered as numbers through Util.cmpStringsAsNums. A null key compares equal
            // to every key, so ids are expected to be non-null.
            return (o1 != null && o2 != null) ? Util.cmpStringsAsNums((String) o1, (String) o2) : 0;
        }
    };
    private final TreeMap rows = new TreeMap(comp);

    /**
     * Create a clone of object
     */
    public DataRowList cloneRowListData() {
        lock.lock();
        try {
            // Rows are cloned shallowly into a new list of the same concrete type, so both lists'
            // rows share field values.
            DataRowList res = createDataRowList();
            for (Enumeration en = getEnumeration(); en.hasMoreElements();) {
                DataRow data = (DataRow) ((DataRow) en.nextElement()).cloneData();
                res.addRow(data);
            }
            return res;
        } finally {
            lock.unlock();
        }
    }

    abstract protected DataRowList createDataRowList();

    /**
     * clear data
     */
    public void clearData() {
        lock.lock();
        try {
            rows.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Add new record to the container
     */
    public void addRow(DataRow data) {
        addRow(data.getID(), data);
    }

    /**
     * Add new record to the container with specified id
     */
    public void addRow(String id, Object data) {
        lock.lock();
        try {
            // Same id replaces the existing row.
            rows.put(id, data);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Get record with specified id
     */
    public DataRow getRow(String id) {
        lock.lock();
        try {
            return (DataRow) rows.get(id);
        } finally {
            lock.unlock();
        }
    }


    /**
     * Get record with specified ordinal number
     */
    public DataRow getRow(int index) {
        lock.lock();
        try {
            if (0 <= index && index < rows.size()) {
                // Copies all values to an array on each call, so each call costs O(n). The order
                // is ascending key order.
                return (DataRow) (DataRow) rows.values().toArray()[index];
            } else {
                return null;
            }
        } finally {
            lock.unlock();
        }
    }


    /**
     * Find record with specified id
     * @param id id of the record sought for
     * @return specified object from the container or null if it doesn't contain one
     */
    public DataRow findRow(String id) {
        return getRow(id);
    }


    /**
     * Removes record with specified id from the container
     * @param id id of the record to be deleted
     */
    public void removeRow(String id) {
        lock.lock();
        try {
            rows.remove(id);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes specified object form the container
     * @param data object to be deleted
     */
    public void removeRow(DataRow data) {
        removeRow(data.getID());
    }

    /**
     * Returns the number of elements in container
     */
    public int getCount() {
        lock.lock();
        try {
            return rows.size();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns Enumeration for moving through the list of elements
     */
    public Enumeration getEnumeration() {
        lock.lock();
        try {
            // Returns a snapshot copy, which keeps its comparator. Iterating it needs no lock and
            // ignores later changes.
            return Collections.enumeration(Collections.unmodifiableSortedMap(new TreeMap(rows)).values());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the live map without locking; callers must hold lock while using it.
     */
    public TreeMap getRows() {
        return rows;
    }
    /**
     * Get first record from list
     */
    public DataRow getFirstRec() {
        // Reads under lock.
        lock.lock();
        try {
            return (DataRow) (rows.isEmpty() ? null : rows.get(rows.firstKey()));
        } finally {
            lock.unlock();
        }
    }


    /**
     * Get last record from list
     */
    public DataRow getLastRec() {
        lock.lock();
        try {
            return (DataRow) (rows.isEmpty() ? null : rows.get(rows.lastKey()));
        } finally {
            lock.unlock();
        }
    }

    
    protected DataRowListListener getDataRowListMessageListener() {
        return null;
    }

    protected void preProcess(ApiDataContainer apiData) throws ApiServerException, ApiParseException,
            ApiConnectException {

    }

    /**
     * Common mechanism for processing incoming messages.
     */
    private void doProcessMessage(ApiDataContainer apiData, MessageInterface message) throws ApiServerException,
            ApiParseException, ApiConnectException {
        // Runs before the list lock is taken.
        preProcess(apiData);
        // Lock order is the container's update lock, then this list's lock. Other code holding
        // both must keep that order to avoid deadlock.
        lock.lock();
        try {
            DataRowListListener listener = getDataRowListMessageListener();
            // Lists without a listener ignore incoming messages.
            if (listener == null) {
                return;
            }
            // A bare DataRow reads only id, act and scn, using the listener's id attribute name.
            DataRow msg = new DataRow(listener.getRecordIDName());
            msg.parseMessage(apiData, message);

            // Messages without an id are dropped.
            if (Util.isEmptyString(msg.getID())) {
                return;
            }

            DataRow originalRecord = getRow(msg.getID());
            // Stored rows must implement DataRowListener, or this cast fails.
            DataRowListener originalRecordListener = (DataRowListener) originalRecord;
            String messageAction = msg.getMessageAction();
            // Insert and update are handled alike: an unknown id creates a record, and a known one
            // is updated only if its scn is not older. Older updates are dropped.
            if (messageAction.equals("U") || messageAction.equals("I")) {
                if (originalRecord == null) {
                    DataRowListener recListener = listener.createDataRowListener(apiData);
                    recListener.onInsertMessage(message);
                    return;
                } else if (Util.cmpBtids(msg.getBtid(), originalRecord.getBtid()) >= 0) {
                    originalRecordListener.onUpdateMessage(message);
                    return;
                }
            } else if (messageAction.equals("A")
                    && originalRecord != null
                    && (Util.cmpBtids(msg.getBtid(), originalRecord.getBtid()) >= 0
                    || msg.getBtid().equals("0"))) {
                originalRecordListener.onFieldChangeMessage(message);
            } else if (messageAction.equals("D") && originalRecord != null) {
                originalRecordListener.onDeleteMessage(message);
            }
        } finally {
            lock.unlock();
        }
    }

    public void processMessage(ApiDataContainer apiData, MessageInterface message) throws ApiServerException,
            ApiParseException, ApiConnectException {
        String message_string = null;
        Logger logger = getProcessMessageLogger();
        // message.toString is built only when a logger is present.
        if (logger != null) {
            message_string = message.toString();
        }
        if (logger != null) {
            logger.info("processMessage start(" + message_string + ")");
        }

        Lock lockObject = apiData.getUpdateDataLockObject();
        lockObject.lock();
        try {
            doProcessMessage(apiData, message);
        } finally {
            lockObject.unlock();
        }
    }
    
    protected Logger getProcessMessageLogger() {
        return null;
    }
}
