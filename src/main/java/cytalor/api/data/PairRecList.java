/*
 * Keeps the collection of PairRec rows, fills it from XML pair elements and their child elements,
 * and offers lookups by id, by currency pair and for cross rates. preProcess reloads pair data
 * through the container's data provider into a temporary list and copies only the close-day sell
 * rate onto existing pairs. Parsing, currency-pair lookups and row changes run under the inherited
 * lock, and getNotionalCrossRate synchronizes on the object instead. addPair, removePair and
 * updatePair each finish by passing the pair to the container's trade list.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRowList;
import cytalor.api.cmn.data.DataRowListListener;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.cmn.data.DateTimeParserFactory;
import cytalor.api.cmn.data.Util;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.Pair;
import cytalor.api.interfaces.PairList;

import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class PairRecList extends DataRowList implements PairList {

    final private Logger _logger = Logger.getLogger(
            PairRecList.class.getName());
    /**
     * Time of the last pair reload; preProcess checks it against the close-day time to decide
     * whether to reload.
     */
    private Date lastLoad = null;
    private DataRowListListener _listener = new DataRowListListener() {
        @Override
        public String getRecordIDName() {
            return "instrmt_id";
        }

        @Override
        public DataRowListener createDataRowListener(ApiDataContainer apiData) {
            return new PairRec(apiData);
        }
    };
    private final ApiDataContainer _apiData;
    /**
     * Id of the pair the latest parsed element referred to, carried between parseAttributes calls.
     */
    String lastPairId;

    public PairRecList() {
        _apiData = null;
    }

    public PairRecList(ApiDataContainer api) {
        _apiData = api;
    }

    @Override
    protected Logger getProcessMessageLogger() {
        return _logger;
    }

    @Override
    public Pair getPair(String id) {
        return getPairRec(id);
    }

    @Override
    public Pair getPair(int index) {
        return (Pair) getRow(index);
    }

    @Override
    public Pair getPair(String cur1, String cur2) {
        return getPairRec(cur1, cur2);
    }

    public PairRec getPairRec(String id) {
        return (PairRec) getRow(id);
    }

    @Override
    protected void preProcess(ApiDataContainer apiData) throws ApiServerException, ApiParseException, ApiConnectException {
        try {
            // Returns early unless Util.isNeedEvent, given the last load, the rules' close-day
            // time and the parser's current date, calls for a reload.
            if (!Util.isNeedEvent(lastLoad, apiData.getRules().getCloseDayTime(),
                    DateTimeParserFactory.getDateTimeParser().date()))
                return;
            // The reload goes into a separate list, filled without holding this list's lock, so
            // existing PairRec objects keep their identity.
            PairRecList pairs = new PairRecList(apiData);

            apiData.getDataProvider().loadPairs(pairs);

            lock.lock();
            try {

                Enumeration<PairRec> enumeration = pairs.getEnumeration();
                while (enumeration.hasMoreElements()) {
                    PairRec pairData = enumeration.nextElement();
                    // Only pairs already present are touched, and only their close-day sell rate;
                    // pairs that are new in the reload are not added.
                    PairRec pair = getPairRec(pairData.getID());
                    if (pair != null) {
                        pair.setCloseDaySellRate(pairData.getCloseDaySellRate());
                    }
                }
            } finally {
                // Sits in finally, so the reload time is recorded even if copying throws; a null
                // date leaves lastLoad unchanged.
                Date date = pairs.getLastLoad();
                if (date != null)
                    setLastLoad(date);
                lock.unlock();
            }
        } catch (ApiConvertException e) {
            // Conversion failures reach callers as ApiParseException with the same message.
            throw new ApiParseException(e.getMessage());
        }
    }

    public PairRec tryGetPairRec(String id) throws ApiNotFoundException, ApiRestrictedException {
        lock.lock();
        try {
            // Feed status must be 1 before the lookup; otherwise the request is refused as not
            // online.
            if (_apiData.getFeedStatus() != 1)
                throw new ApiRestrictedException("Can not execute request while status is not Online.", ApiException.CAN_NOT_EXECUTE_NOT_ONLINE_STATE);
            PairRec pair = getPairRec(id);
            if (pair == null)
                throw new ApiNotFoundException("Pair " + id + " was not found.", ApiException.PAIR_NOT_FOUND);
            return pair;
        } finally {
            lock.unlock();
        }
    }

    private PairRec getPairRec(String cur1, String cur2) {
        lock.lock();
        try {
            String pairName;
            Enumeration pairs = getEnumeration();
            while (pairs.hasMoreElements()) {
                PairRec rec = (PairRec) pairs.nextElement();
                pairName = rec.getCur1() + rec.getCur2();
                // Matches the joined codes in either order, so EUR and USD find a pair whose
                // currencies join to EURUSD or USDEUR; the first match wins.
                if (pairName.equals(cur1 + cur2) || pairName.equals(cur2 + cur1))
                    return rec;
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {
        lock.lock();
        try {
            if (qName.equals("pair")) {
                PairRec pair = new PairRec(_apiData);
                pair.parseAttributes(qName, atts);
                addRow(pair);
                // Remembered so that later child elements can be attributed to this pair.
                lastPairId = pair.getID();
            } else if (qName.equals("break_interval")) {
                // Each child element reads instrmt_id, handing lastPairId to XMLUtil.getString
                // with it, and the result becomes the new lastPairId that routes the element.
                lastPairId = XMLUtil.getString(atts, lastPairId, "instrmt_id");
                _apiData.getBreakIntervals().setPairId(lastPairId);
                _apiData.getBreakIntervals().parseAttributes(qName, atts);
            } else if (qName.equals("bets_expiration")) {
                // Only updates lastPairId; nothing else is parsed from this element.
                lastPairId = XMLUtil.getString(atts, lastPairId, "instrmt_id");
            } else if (qName.equals("intraday") ||
                    qName.equals("daily") ||
                    qName.equals("weekly") ||
                    qName.equals("monthly")) {
                lastPairId = XMLUtil.getString(atts, lastPairId, "instrmt_id");
                PairRec pair = getPairRec(lastPairId);
                // Chart-period and office elements are parsed by the PairRec itself, which must
                // already be in the list.
                pair.parseAttributes(qName, atts);
            } else if (qName.equals("office")) {
                lastPairId = XMLUtil.getString(atts, lastPairId, "instrmt_id");
                PairRec pair = getPairRec(lastPairId);
                pair.parseAttributes(qName, atts);
            }
        } finally {
            lock.unlock();
        }
    }

    private void updateData(Pair pair) {
        lock.lock();
        try {
            if (_apiData == null) return;
            // Each row change ends by passing the pair to the trade list's newRate; a list without
            // a container skips this step.
            _apiData.getTrades().newRate(pair);
        } finally {
            lock.unlock();
        }
    }

    public void setLastLoad(Date lastLoad) {
        this.lastLoad = lastLoad;
    }

    public Date getLastLoad() {
        return lastLoad;
    }

    double getCrossRate(String cur, String baseCur) {
        lock.lock();
        try {
            PairRec pair = getPairRec(cur, baseCur);
            if (pair == null)
                return 0;
            // The rate is used as is when cur is the contract currency and inverted otherwise, so
            // a recalc rate of 1.25 becomes 0.8; with no pair the result is 0.
            if (pair.getCurContract().equals(cur))
                return pair.getCrossRecalcRate();
            return 1.0 / pair.getCrossRecalcRate();
        } finally {
            lock.unlock();
        }
    }

    public Pair getCrossPair(String pairId) {
        lock.lock();
        try {
            PairRec pair = getPairRec(pairId);
            String baseCurrency = _apiData.getRules().getBaseCurrency();
            // Looks up the pair built from the given pair's first currency and the rules' base
            // currency.
            return getPairRec(pair.getCur1(), baseCurrency);
        } finally {
            lock.unlock();
        }
    }

    synchronized double getNotionalCrossRate(String cur, String baseCur) {
        PairRec pair = getPairRec(cur, baseCur);
        if (pair == null) {
            return 1.0 / getPairRec(baseCur, cur).getCrossRecalcRate();
        }
        // Unlike getCrossRate, the rate is returned without checking which side is the contract
        // currency.
        return pair.getCrossRecalcRate();
    }

    void addPair(PairRec pair) {
        lock.lock();
        try {
            addRow(pair);
            updateData(pair);
        } finally {
            lock.unlock();
        }
    }

    void removePair(PairRec pair) {
        lock.lock();
        try {
            removeRow(pair);
            updateData(pair);
        } finally {
            lock.unlock();
        }
    }

    void updatePair(PairRec pair) {
        lock.lock();
        try {
            updateData(pair);
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected cytalor.api.cmn.data.DataRowListListener getDataRowListMessageListener() {
        return _listener;
    }

    @Override
    public PairList cloneObj() {
        return (PairList) cloneRowListData();
    }

    @Override
    protected cytalor.api.cmn.data.DataRowList createDataRowList() {
        return new PairRecList();
    }

    @Override
    public int getMaxTradeStepFormat() {
        Enumeration<?> pairs = getEnumeration();
        int ret = _apiData.getRules().getTradeStepDecimals();
        while (pairs.hasMoreElements()) {
            PairRec pair = (PairRec) pairs.nextElement();
            // Returns the smallest of the rules' trade step decimals and every pair's precision;
            // for example, rules at 2 with pairs at 1 and 0 give 0.
            ret = Math.min(ret, pair.getTradeStepPrecision());
        }
        return ret;
    }
}
