/*
 * Holds the distinct pair type names in a list that is re-sorted after each change so that FX
 * comes first, then FUT, then CFD. Every method synchronizes on the object, and the enumeration
 * walks a copy, so callers can iterate while the list changes.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.Data;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.PairTypesList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;

import org.xml.sax.Attributes;

public class PairTypesRecList extends Data implements PairTypesList {

    /**
     * Never returns 0: it gives -1 only when s1 is the higher-ranked of FX, FUT and CFD among the
     * two names and s2 differs from it, and 1 otherwise. For example, FX against FUT gives -1,
     * while FUT against FX gives 1.
     */
    private static final Comparator comparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1, s2 = (String) o2;
            int result = 1;
            if (s1.equals("FX") || s2.equals("FX")) {
                if (!s2.equals("FX"))
                    result = -1;
            } else if (s1.equals("FUT") || s2.equals("FUT")) {
                if (!s2.equals("FUT"))
                    result = -1;
            } else if (s1.equals("CFD") || s2.equals("CFD")) {
                if (!s2.equals("CFD"))
                    result = -1;
            }
            return result;
        }
    };

    private LinkedList<String> _data = new LinkedList<String>();

    @Override
    public synchronized int getCount() {
        return _data.size();
    }

    @Override
    public synchronized Enumeration<String> getEnumeration() {
        return Collections.enumeration(new LinkedList<String>(_data));
    }

    @Override
    public synchronized String getFirst() {
        // Throws NoSuchElementException when the list is empty, as getLast does.
        return _data.getFirst();
    }

    @Override
    public synchronized String getLast() {
        return _data.getLast();
    }

    public synchronized void clearData() {
        _data.clear();
    }

    @Override
    public synchronized boolean contains(String s) {
        return _data.contains(s);
    }

    @Override
    public synchronized void parseAttributes(String name, Attributes atts)
            throws ApiConvertException {
        // The list is replaced by what XMLUtil.getPairTypes returns for pair_type, then re-sorted.
        _data = XMLUtil.getPairTypes(atts, _data, "pair_type");
        Collections.sort(_data, comparator);
    }

    public synchronized void add(String pairType) {
        // Duplicates are ignored; each new name triggers a full re-sort.
        if (!_data.contains(pairType)) {
            _data.add(pairType);
            Collections.sort(_data, comparator);
        }
    }
}
