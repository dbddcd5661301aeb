/*
 * Collection of accounts offering a count, an enumeration, the first item, and lookup by index or
 * by id.
 */
package cytalor.api.interfaces;

import java.util.Enumeration;

public interface AccountList {
    int getCount();

    Enumeration getEnumeration();

    Account getFirst();

    Account getAccount(int index);

    Account getAccount(String id);
}
