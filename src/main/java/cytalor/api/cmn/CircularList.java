package cytalor.api.cmn;

import java.util.ArrayList;
import java.util.List;

/**
 * A window of at most limit items, oldest first: adding to a full list drops the oldest item.
 */
public class CircularList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    private final int limit;

    public CircularList(int limit) {
        super(Math.max(limit, 0));
        this.limit = limit;
    }

    @Override
    public boolean add(T item) {
        if (size() >= limit) {
            if (isEmpty()) {
                return false;
            }
            remove(0);
        }
        return super.add(item);
    }

    public int limit() {
        return limit;
    }

    public boolean isFull() {
        return size() == limit;
    }

    /**
     * The oldest item, or null when the list is empty.
     */
    public T first() {
        return isEmpty() ? null : get(0);
    }

    public List<T> items() {
        return this;
    }

    /**
     * Removes the count oldest items.
     */
    public void removeUntil(int count) {
        removeRange(0, Math.min(count, size()));
    }
}
