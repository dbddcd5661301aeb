/*
 * Keeps the list of account rows and maintains group account rows that collect managed accounts
 * sharing a group ID. Accounts parsed from XML are kept only when active and of type 0 or 1.
 * Adding or removing a managed account creates, updates or deletes its group row, and when driven
 * by messages the group row is recomputed and listeners are told through the data container's
 * notifier. For account updates, processGroupAccount compares the managed flag of the new and old
 * copies to decide whether the account joins or leaves a group.
 */
package cytalor.api.data;

import cytalor.api.cmn.data.DataRowList;
import cytalor.api.cmn.data.DataRowListListener;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiException;
import cytalor.api.exceptions.ApiNotFoundException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.AccountList;

import java.util.Enumeration;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

public class AccountRecList extends DataRowList implements AccountList {
    private final Logger _logger = Logger.getLogger( AccountRecList.class
        .getName() );
    /**
     * Rows are keyed by acct_id, and the base list creates each new row as an AccountRec bound to
     * this list's data container.
     */
    private DataRowListListener _listener = new DataRowListListener() {

        public String getRecordIDName() {
            return "acct_id";
        }

        public DataRowListener createDataRowListener( ApiDataContainer apiData ) {
            return new AccountRec( apiData );
        }
    };
    private final ApiDataContainer _apiData;

    /**
     * Leaves _apiData null; this is the form createDataRowList returns.
     */
    AccountRecList() {
        _apiData = null;
    }

    public AccountRecList( ApiDataContainer apiData ) {
        _apiData = apiData;
    }

    protected Logger getProcessMessageLogger() {
        return _logger;
    }

    public Account getAccount( String id ) {
        return getAccountRec( id );
    }

    public Account getAccount( int index ) {
        return ( Account )super.getRow( index );
    }

    AccountRec getAccountRec( String id ) {
        return ( AccountRec )getRow( id );
    }

    /**
     * Same lookup as getAccountRec, but a missing ID becomes ApiNotFoundException with the
     * ACCOUNT_NOT_FOUND code instead of null.
     */
    AccountRec tryGetAccountRec( String id ) throws ApiNotFoundException {
        AccountRec account = getAccountRec( id );

        if ( account == null ) {
            throw new ApiNotFoundException( "Account " + id + " was not found.",
                ApiException.ACCOUNT_NOT_FOUND );
        }

        return account;
    }

    /**
     * Only account elements are handled; other element names are ignored. Accounts are added with
     * isMessage false, so a group row may be created or joined, but the group is not recomputed
     * and no listener is notified.
     */
    public synchronized void parseAttributes( String qName, Attributes atts )
        throws ApiConvertException {
        if ( qName.equals( "account" ) ) {
            AccountRec account = new AccountRec( _apiData );
            account.parseAttributes( qName, atts );
            if ( ( account.getAccountType() == 0 || account
                .getAccountType() == 1 )
                && account.getActive() ) {
                addAccount( account, false );
            }
        }
    }

    protected DataRowListListener getDataRowListMessageListener() {
        return _listener;
    }

    /**
     * Linear scan for the first non-managed row whose group ID equals groupID; returns null when
     * none matches.
     */
    private synchronized AccountRec findGroupAccount( String groupID ) {
        Enumeration e = getEnumeration();
        AccountRec rec;

        while ( e.hasMoreElements() ) {
            rec = ( AccountRec )e.nextElement();

            if ( !rec.isManagedAccount() && rec.getGroupID().equals( groupID ) ) {
                return rec;
            }
        }

        return rec = null;
    }

    /**
     * Takes the new and old copies of one account. Losing managed status removes it from its
     * group; gaining it joins an existing group or creates one, with notifications in both cases.
     * When the flag does not change, nothing happens here.
     */
    public synchronized void processGroupAccount( AccountRec newManagedAccount,
        AccountRec oldManagedAccount ) {
        if ( oldManagedAccount.isManagedAccount()
            && !newManagedAccount.isManagedAccount() ) {
            deleteGroupAccount( newManagedAccount );
        } else if ( newManagedAccount.isManagedAccount()
            && !oldManagedAccount.isManagedAccount() ) {
            AccountRec groupAccount = extractGroupAccount( newManagedAccount );

            if ( groupAccount == null ) {
                createGroupAccount( newManagedAccount, true );
            } else {
                updateGroupAccount( newManagedAccount, groupAccount, true );
            }
        }
    }

    /**
     * With isMessage, a clone is taken before the member is attached, so listeners receive both
     * the earlier state and the recomputed group row; without it the member is only attached.
     */
    private synchronized void updateGroupAccount(
        AccountRec managedAccount, AccountRec groupAccount, boolean isMessage ) {
        Account oldGroupAccount = null;

        if ( isMessage ) {
            oldGroupAccount = groupAccount.cloneObj();
        }

        groupAccount.addManagedAccount( managedAccount );

        if ( isMessage ) {
            groupAccount.update();
            _apiData.getNotifier().fireUpdateAccount( groupAccount,
                oldGroupAccount );
        }
    }

    /**
     * Requires managedAccount.groupAccount to be set. When the group has no members left, its row
     * is removed and a delete is fired with the clone taken beforehand; otherwise the group is
     * recomputed and an update is fired.
     */
    private synchronized void deleteGroupAccount( AccountRec managedAccount ) {
        AccountRec groupAccount = managedAccount.groupAccount;
        Account oldGroupAccount = groupAccount
            .cloneObj();

        groupAccount.removeManagedAccount( managedAccount );

        if ( groupAccount.managedAccounts.getCount() == 0 ) {
            removeRow( groupAccount );
            _apiData.getNotifier().fireDeleteAccount( oldGroupAccount );
        } else {
            groupAccount.update();
            _apiData.getNotifier().fireUpdateAccount( groupAccount,
                oldGroupAccount );
        }
    }

    /**
     * The new group row joins the list even when isMessage is false; only the recompute and the
     * new-account event depend on the flag.
     */
    private synchronized void createGroupAccount(
        AccountRec managedAccount, boolean isMessage ) {
        AccountRec newGroupAccount = new AccountRec( _apiData );
        newGroupAccount.addManagedAccount( managedAccount );

        addRow( newGroupAccount );

        if ( isMessage ) {
            newGroupAccount.update();
            _apiData.getNotifier().fireNewAccount( newGroupAccount );
        }
    }

    /**
     * Prefers the group already linked on the account and falls back to scanning by its group ID.
     */
    private synchronized AccountRec
        extractGroupAccount( AccountRec managedAccount ) {
        return managedAccount.groupAccount != null ? managedAccount.groupAccount
            : findGroupAccount( managedAccount.getGroupID() );
    }

    /**
     * Non-managed accounts pass through without touching any group row.
     */
    private synchronized void createOrUpdateGroupAccount(
        AccountRec managedAccount, boolean isMessage ) {
        if ( managedAccount.isManagedAccount() ) {
            AccountRec groupAccount = extractGroupAccount( managedAccount );

            if ( groupAccount == null ) {
                createGroupAccount( managedAccount, isMessage );
            } else {
                updateGroupAccount( managedAccount, groupAccount, isMessage );
            }
        }
    }

    private synchronized void checkAndRemoveGroupAccount(
        AccountRec managedAccount ) {
        if ( managedAccount.isManagedAccount()
            && managedAccount.groupAccount != null ) {
            deleteGroupAccount( managedAccount );
        }
    }

    /**
     * Only flags each row as needing an update; nothing is recomputed here.
     */
    public synchronized void update() {
        Enumeration<AccountRec> enumeration = getEnumeration();

        while ( enumeration.hasMoreElements() ) {
            enumeration.nextElement().setNeedUpdate();
        }
    }

    /**
     * For a managed account, its group row is found or created and the account attached before the
     * account row itself is added.
     */
    synchronized void addAccount( AccountRec account, boolean isMessage ) {
        createOrUpdateGroupAccount( account, isMessage );

        addRow( account );
    }

    /**
     * The account leaves its group first, which may delete the group row, before its own row is
     * removed.
     */
    synchronized void removeAccount( AccountRec account ) {
        checkAndRemoveGroupAccount( account );

        removeRow( account );
    }

    protected DataRowList createDataRowList() {
        return new AccountRecList();
    }

    public Account getFirst() {
        return ( Account )getFirstRec();
    }
}
