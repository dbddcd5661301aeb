/*
 * Converts between the short string codes used in API data and the integer codes kept in memory,
 * rounds and formats rates and money amounts, and reads and writes date and time strings. Every
 * code table is a static array whose index is the code, and all lookups go through stringToIndex,
 * indexToString and their Integer variants. In those lookups -1 or null stands for an absent
 * value, and an unknown value raises ApiConvertException. The rate helpers turn a multiplier into
 * a number of decimal digits, round half away from zero, and then format through BigDecimal. The
 * date helpers go through the parser from DateTimeParserFactory, and the parsing ones return a
 * default supplied by the caller when input is empty or fails to parse.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

public class Util {
    /**
     * Each table maps codes by position: the array index is the integer code and the element is
     * its string form. Reordering or inserting entries therefore changes the meaning of every code
     * already stored. This table is read only by statusToString.
     */
    private final static String[] STATUS_STR = {"STATUS_OFFLINE", "STATUS_ONLINE", "STATUS_CONNECTING",
            "STATUS_LOADING_DATA", "STATUS_WAITING_FOR_CONNECTION"};
    private final static String[] ACCOUNT_TYPE_STR = {"T", "TST", "C", "B", "D"};
    private final static String[] BUYSELL_STR = {"B", "S"};
    private final static String[] PUTCALL_STR = {"PUT", "CALL"};
    private final static String[] ACCOUNT_INTEREST_FLAG_STR = {"+", "-", "0", "N"};
    /**
     * booleanToString only ever writes index 0 or 1. The trailing empty string is never matched by
     * stringToIndex, because empty input returns -1 before the search starts; stringToBoolean maps
     * that case to false instead.
     */
    final static String[] BOOLEAN_STR = {"N", "Y", ""};
    private final static String[] USER_STATE_STR = {"I", "A", "D"};
    private final static String[] ACCOUNT_STATE_STR = {"C", "O"};
    private final static String[] ORDER_TYPE_STR = {"M", "ME", "ES", "EL", "I", "J", "F", "S", "L", "C", "R", "T", "s", "l", "m"};
    private final static String[] OPTION_STATUS_STR = {"I", "O", "R", "X", "D", "EX"};
    private final static String[] MAR_STATE_STR = {"SINGLE", "MARRIED"};

    private final static String[] TRANSACTION_TYPE_STR = {"ADJUSTMENT", "DEPOSIT_WITHDRAW", "OPTION_OPENED", "OPTION_CLOSED",
            "OPTION_EXPIRED", "COMP", "PROFIT_LOSS", "FEE", "FEE2", "INTEREST", "OVERNIGHT_FEE", "PAIR_FEE", "FUTURE", "DIVIDEND",
            "FIXED_COST_OPEN", "FIXED_COST_CLOSE", "ZERO_ADJUST"};

    /**
     * The empty entry at index 2 comes out of marginModeToString(2). An empty input string reads
     * back as -1, not 2, so the two directions do not round-trip for that entry.
     */
    private final static String[] MARGIN_MODE_STR = new String[]{"F", "%", ""};
    private final static String[] DA_MODE_STR = new String[]{"F", "P", ""};

    private final static String[] TIME_ZONE_MODE = new String[]{"system", "local", "custom"};

    private final static String[] SEX_STR = {"F", "M"};

    private final static String[] CUST_STATE_STR = {"I", "A", "D"};

    private final static String[] USER_TYPE_STR = new String[]{"CUSTOMER", "TRADER", "ADMINISTRATOR",
            "DEALER", "TR_ADMIN", "SYSTEM", "FEED", "PERFORMNER", "AFFILIATE"};

    /**
     * Index 0 is the empty string. clearingStateToString(0) returns "", while
     * stringToClearingState("") returns -1 rather than 0.
     */
    private final static String[] CLEARING_STATE_STR = new String[]{"", "NEW", "SENDING", "SENT", "REJECTED", "EXPIRED", "FAILED"};

    // Abbreviated clearing state names, tried when the full names don't match
    private final static String[] CLEARING_STATE_STR_ALT = new String[]{"", "NEW", "SE", "S", "R", "EXPIRED", "FAILED"};

    private final static String[] USER_ACCESS_MODE_STR = new String[]{"F", "R"};

    private final static String[] COMPENSATION_OPERATION_STR = new String[]{"O", "C"};

    final static String[] EMAIL_REPORT_STR = new String[]{"N", "H", "B"};

    private final static String[] PAIR_TYPE_STR = {"N/A", "FX", "FUT", "CFD", "ETF"};

    /**
     * Each thread gets its own SimpleDateFormat, because that class keeps parsing state and is not
     * thread-safe. convertLocalToServerTime changes this instance's zone on every call, so the
     * zone it holds between calls is whatever the last call left behind.
     */
    private static final ThreadLocal<SimpleDateFormat> timeZoneFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMddHHmmss");
        }
    };


    private static final String[] BINOPTTYPE_STR = {"I", "D", "W", "M"};

    /**
     * Linear search that returns the first index whose element equals value, compared
     * case-sensitively. Null or empty input returns -1 without searching, and a table entry of ""
     * can never be matched. For ORDER_TYPE_STR, "ES" gives 2 and "s" gives 12.
     */
    static int stringToIndex (final String[] anEnum, final String value, final String typeName) throws ApiConvertException{
        int res = -1;
        if (!isEmptyString(value)) {
            for(int i = 0; i < anEnum.length; i++){
                if(value.equals(anEnum[i])){
                    res = i;
                    return res;
                }
            }
            // Reached only for a non-empty value that appears nowhere in the table.
            throw new ApiConvertException("Unknown " + typeName + ": " + value + ".");
        }
        return res;
    }

    /**
     * Same lookup as stringToIndex, but empty or null input gives null instead of -1. Callers with
     * nullable fields use this form.
     */
    static Integer stringToIndexInteger (final String[] anEnum, final String value, final String typeName) throws ApiConvertException{
        Integer res = null;
        if (!isEmptyString(value)) {
            for(int i = 0; i < anEnum.length; i++){
                if(value.equals(anEnum[i])){
                    res = new Integer(i);
                    return res;
                }
            }
            throw new ApiConvertException("Unknown " + typeName + ": " + value + ".");
        }
        return res;
    }


    /**
     * Inverse of stringToIndexInteger: null maps to null, and an index past the end of the table
     * raises ApiConvertException naming typeName.
     */
    static String indexToString (final String[] anEnum, Integer value, final String typeName) throws ApiConvertException {
        String res;
        if(value == null){
            res = null;
        }else{
            if(value > (anEnum.length - 1)){
                throw new ApiConvertException ("Unknown value for " + typeName + ": " + value + ".");
            }else{
                res = anEnum[value];
            }
        }
        return res;
    }

    /**
     * Primitive counterpart of the lookup above, where -1 plays the role of null. This mirrors the
     * -1 that stringToIndex returns for empty input, so an empty string read in comes out as null.
     */
    static String indexToString (final String[] anEnum, int value, final String typeName) throws ApiConvertException {
        String res;
        if(value == -1){
            res = null;
        }else{
            if(value >  (anEnum.length - 1)){
                throw new ApiConvertException ("Unknown value for " + typeName + ": " + value + ".");
            }else{
                res = anEnum[value];
            }
        }
        return res;
    }

    /**
     * Strict Y/N parse: "N" and "" give false, "Y" gives true, and anything else, including
     * lowercase, throws. Unlike stringToBoolean, it never returns null.
     */
    static Boolean stringToBooleanYN (final String value) throws ApiConvertException{
        Boolean res = null;
        if(value.equals(BOOLEAN_STR[0])){
            res = Boolean.FALSE;
        }else if(value.equals(BOOLEAN_STR[1])){
            res = Boolean.TRUE;
        }else if(value.equals(BOOLEAN_STR[2])){
            res = Boolean.FALSE;
        }else{
            throw new ApiConvertException ("Unknown Boolean: " + value + ".");
        }
        return res;
    }

    /**
     * Builds a Boolean from any two-entry table: index 0 means false and index 1 means true. With
     * ACCOUNT_STATE_STR, "C" gives false, "O" gives true, "" gives false, null gives null, and "X"
     * throws from stringToIndex. Index 2 matters only for tables with a third entry.
     */
    private static Boolean stringToBoolean (final String[] anEnum, final String value, final String typeName) throws ApiConvertException {
        Boolean res = null;
        int ind = stringToIndex(anEnum, value, typeName);

        // an empty string means false, null means unknown
        if((ind == 0) || (ind == 2) || ((ind == -1) && (value != null))){
            res = Boolean.FALSE;
        }else if(ind == 1){
            res = Boolean.TRUE;
        }
        return res;
    }

    /**
     * Writes anEnum[0] for false and anEnum[1] for true, and passes null through. The table
     * therefore needs at least two entries.
     */
    static String booleanToString (final String[] anEnum, final Boolean value) {
        String res;

        if (value == null)  res = null;
        else if(!value.booleanValue()){
            res = anEnum[0];
        }else{
            res = anEnum[1];
        }

        return res;
    }

    public static String booleanToString (final Boolean value) {
        return booleanToString(BOOLEAN_STR, value);
    }

    public static String booleanToString (final boolean value) {
        return booleanToString(BOOLEAN_STR, Boolean.valueOf(value));
    }

    /**
     * Never throws. A code past the end of STATUS_STR returns a readable message instead of a
     * status name; statusToString(7), for example, gives "Unknown status: 7.".
     */
    public static String statusToString (final int value) {
        return (STATUS_STR.length > value) ? STATUS_STR[value] : "Unknown status: " + value + ".";
    }

    static int stringToCustState (final String value) throws ApiConvertException {
        return stringToIndex(USER_STATE_STR, value, "customer state");
    }

    static Integer stringToCustStateInteger (final String value) throws ApiConvertException {
        return stringToIndexInteger(USER_STATE_STR, value, "customer state");
    }

    public static String custStateToString (final int value) throws ApiConvertException {
        return indexToString(USER_STATE_STR, value, "customer state");
    }

    public static String custStateToString (final Integer value) throws ApiConvertException {
        return indexToString(USER_STATE_STR, value, "customer state");
    }


    static Boolean stringToBoolean (final String value) throws ApiConvertException {
        return stringToBoolean(BOOLEAN_STR, value, "boolean");
    }

    static int stringToMaritalState (final String value) throws ApiConvertException {
        return stringToIndex (MAR_STATE_STR, value, "marital state");
    }

    static Integer stringToMaritalStateInteger (final String value) throws ApiConvertException {
        return stringToIndexInteger (MAR_STATE_STR, value, "marital state");
    }

    public static String maritalStateToString (final int value) throws ApiConvertException {
        return indexToString (MAR_STATE_STR, value, "marital state");
    }

    public static String maritalStateToString (final Integer value) throws ApiConvertException {
        return indexToString (MAR_STATE_STR, value, "marital state");
    }

    static int stringToSex (final String value) throws ApiConvertException {
        return stringToIndex(SEX_STR, value, "sex");
    }

    static Integer stringToSexInteger (final String value) throws ApiConvertException {
        return stringToIndexInteger(SEX_STR, value, "sex");
    }

    public static String sexToString (final int value) throws ApiConvertException {
        return indexToString(SEX_STR, value, "sex");
    }

    public static String sexToString (final Integer value) throws ApiConvertException {
        return indexToString(SEX_STR, value, "sex");
    }

    static int stringToUserType(final String value) throws ApiConvertException {
        return stringToIndex(USER_TYPE_STR, value,"user type");
    }

    static int stringToAccountType (final String value) throws ApiConvertException{
        return stringToIndex(ACCOUNT_TYPE_STR, value, "account type");
    }

    static Integer stringToAccountTypeInteger (final String value) throws ApiConvertException{
        return stringToIndexInteger(ACCOUNT_TYPE_STR, value, "account type");
    }

    public static String accountTypeToString (final Integer value) throws ApiConvertException{
        return indexToString(ACCOUNT_TYPE_STR, value, "account type");
    }

    public static String accountTypeToString (final int value) throws ApiConvertException{
        return indexToString(ACCOUNT_TYPE_STR, value, "account type");
    }


    static Integer stringToTransactionTypeInteger (final String value) throws ApiConvertException{
        return stringToIndexInteger(TRANSACTION_TYPE_STR, value, "transaction type");
    }

    static int stringToTransactionType (final String value) throws ApiConvertException{
        int res = stringToIndex(TRANSACTION_TYPE_STR, value,"transaction type");
        if(res == -1){
            res  =  -1;
        }
        return res;
    }


    static String transactionTypeToString (final int value) throws ApiConvertException{
        return indexToString(TRANSACTION_TYPE_STR, value,"transaction type");
    }

    static String transactionTypeToString (final Integer value) throws ApiConvertException{
        return indexToString(TRANSACTION_TYPE_STR, value,"transaction type");
    }

    /**
     * Open/closed state read as a Boolean: "O" gives true, "C" gives false, empty gives false and
     * null gives null. accountStateToString writes it back as "O" or "C".
     */
    static Boolean stringToAccountState (final String value) throws ApiConvertException {
        return stringToBoolean (ACCOUNT_STATE_STR, value, "account state");
    }

    static String accountStateToString (final Boolean value) {
        return booleanToString(ACCOUNT_STATE_STR, value);
    }

    public static String boolYNToString(final boolean value) {
        return BOOLEAN_STR[value ? 1 : 0];
    }

    static int stringToBuySell (final String value) throws ApiConvertException {
        return stringToIndex(BUYSELL_STR, value, "buy/sell type");
    }

    public static String buySellToString (final Integer value) throws ApiConvertException {
        return indexToString(BUYSELL_STR, value, "byu/sell type");
    }

    public static String putCallToString (final Integer value) throws ApiConvertException {
        return indexToString(PUTCALL_STR, value, "put/call type");
    }

    public static String putCallToString (final int value) throws ApiConvertException {
        return indexToString(PUTCALL_STR, value, "put/call type");
    }

    static int stringToPutCall (final String value) throws ApiConvertException {
        return stringToIndex(PUTCALL_STR, value, "put/call type");
    }



    public static String buySellToString (final int value) throws ApiConvertException {
        return indexToString(BUYSELL_STR, value, "byu/sell type");
    }

    static int stringToOrderType(final String value) throws ApiConvertException{
        return stringToIndex(ORDER_TYPE_STR, value, "order type");
    }

    static int stringToOptionStatus(final String value) throws ApiConvertException{
        return stringToIndex(OPTION_STATUS_STR, value, "option type");
    }

    static int stringToCustomerStatus(final String value) throws ApiConvertException{
        return stringToIndex(CUST_STATE_STR, value, "customer status");
    }

    static int stringToMarginMode(final String value)  throws ApiConvertException{
        return stringToIndex(MARGIN_MODE_STR, value, "Margin mode");
    }
    static String marginModeToString(final int value) throws ApiConvertException{
        return  indexToString(MARGIN_MODE_STR, value, "Margin mode" );
    }

    static int stringToDAMode(final String value)  throws ApiConvertException{
        return stringToIndex(DA_MODE_STR, value, "DA mode");
    }
    static String DAModeToString(final int value) throws ApiConvertException{
        return  indexToString(DA_MODE_STR, value, "DA mode" );
    }

    static int stringToTimeZoneMode(final String value)  throws ApiConvertException{
        return stringToIndex(TIME_ZONE_MODE, value, "TimeZone mode");
    }
    static String timeZoneModeToString(final int value) throws ApiConvertException{
        return  indexToString(TIME_ZONE_MODE, value, "TimeZone mode" );
    }


    static Integer stringToCustomerStatusInteger (final String value) throws ApiConvertException{
        return stringToIndexInteger(CUST_STATE_STR, value, "customer status");
    }

    static String customerStatusToString(final int value) throws ApiConvertException{
        return indexToString(CUST_STATE_STR, value, "customer status");
    }

    static String customerStatusToString(final Integer value) throws ApiConvertException{
        return indexToString(CUST_STATE_STR, value, "customer status");
    }

    public static String userTypeToString(final Integer value) throws ApiConvertException {
        return indexToString(USER_TYPE_STR, value, "user type");
    }

    public static String userTypeToString(final int value) throws ApiConvertException {
        return indexToString(USER_TYPE_STR, value, "user type");
    }


    /**
     * Tries the full names first and then the short forms, so "SENDING" and "SE" both give 2, and
     * "S" gives 3. The first failure is discarded, and only an exception from the short-form table
     * reaches the caller. Empty input returns -1 from the first lookup without falling back.
     */
    static int stringToClearingState (final String value) throws ApiConvertException{
        int res;
        try{
            res = stringToIndex(CLEARING_STATE_STR, value, "clearing state");
        }catch(ApiConvertException e){
            res = stringToIndex(CLEARING_STATE_STR_ALT, value, "clearing state");
        }

        return res;
    }

    /**
     * Nullable twin of stringToClearingState with the same two-table fallback; null or empty input
     * gives null.
     */
    static Integer stringToClearingStateInteger (final String value) throws ApiConvertException{
        Integer res;
        try{
            res = stringToIndexInteger(CLEARING_STATE_STR, value, "clearing state");
        }catch(ApiConvertException e){
            res = stringToIndexInteger(CLEARING_STATE_STR_ALT, value, "clearing state");
        }

        return res;
    }


    /**
     * Always writes the full names, so a code read from a short form such as "SE" comes back as
     * "SENDING".
     */
    public static String clearingStateToString (final int value) throws ApiConvertException {
        return indexToString(CLEARING_STATE_STR, value, "clearing state");
    }

    public static String clearingStateToString (final Integer value) throws ApiConvertException {
        return indexToString(CLEARING_STATE_STR, value, "clearing state");
    }

    static int stringToCompensationOperation(final String value) throws ApiConvertException {
        return stringToIndex(COMPENSATION_OPERATION_STR, value, "compensation operation");
    }

    static Integer stringToCompensationOperationInteger (final String value) throws ApiConvertException {
        return stringToIndexInteger(COMPENSATION_OPERATION_STR, value, "compensation operation");
    }


    static String compensationOperationToString (final Integer value) throws ApiConvertException{
        return indexToString (COMPENSATION_OPERATION_STR, value, "compensation operation");
    }

    static String compensationOperationToString (final int value) throws ApiConvertException{
        return indexToString (COMPENSATION_OPERATION_STR, value, "compensation operation");
    }


    public static String orderTypeToString (final Integer value) throws ApiConvertException{
        return indexToString(ORDER_TYPE_STR, value, "order type");
    }

    public static String optionStatusToString (final Integer value) throws ApiConvertException {
        return indexToString(OPTION_STATUS_STR, value, "option type");
    }

    public static String optionStatusToString (final int value) throws ApiConvertException {
        return indexToString(OPTION_STATUS_STR, value, "option type");
    }

    public static String orderTypeToString (final int value) throws ApiConvertException {
        return indexToString(ORDER_TYPE_STR, value, "order type");
    }

    /**
     * Decimal places implied by a tick multiplier: 0.0001 gives log10 of -4, negated to 4. A
     * multiplier of 10 or more would give a negative count, which Math.max clamps to 0. For 0.001,
     * rounding the negated log absorbs the floating-point error and returns exactly 3.
     */
    public static int getRateDigits (final double multiplier){
        return Math.max((int)(Math.round(-log10(multiplier))), 0);
    }

    public static int getRateDigits (final Double multiplier){
        return getRateDigits(multiplier.doubleValue());
    }

    /**
     * roundRate removes the floating-point noise first. new BigDecimal(double) then keeps the
     * exact binary value, and setScale pins the result to exactly digits places, so trailing zeros
     * show: rate 1.5 with 4 digits gives "1.5000".
     */
    private static BigDecimal rateToBigDecimal (final double rate, final int digits) {
        return new BigDecimal (roundRate(rate, digits)).setScale(digits, BigDecimal.ROUND_HALF_UP);
    }

    private static BigDecimal rateToBigDecimal (final double rate, final double multiplier){
        return rateToBigDecimal(rate, getRateDigits(multiplier));
    }

    private static BigDecimal rateToBigDecimal (final double rate, final Double multiplier){
        return rateToBigDecimal(rate, getRateDigits(multiplier));
    }

    public static String rateToString (final double rate, final double multiplier) {
        return rateToBigDecimal(rate, multiplier).toString();
    }

    public static String rateToString (final double rate, final int decimalDigits) {
        return rateToBigDecimal(rate, decimalDigits).toString();
    }

    /**
     * Rounds both rates to the multiplier's digits before subtracting, so differences below one
     * tick compare as equal. With 0.0001, 1.23451 and 1.23449 both round to 1.2345 and the result
     * is 0. Otherwise the result is -1 or 1.
     */
    public static int cmpRates (final double rate1, final double rate2, final double multiplier){
        return (int)(signum(roundRate(rate1, multiplier) - roundRate(rate2, multiplier)));
    }

    public static String rateToString (final double rate, final Double multiplier){
        return rateToBigDecimal(rate, multiplier).toString();
    }

    /**
     * Rounds half away from zero on the magnitude and then puts the sign back. For -1.23456 and 4
     * digits, 12345.6 plus 0.5 floors to 12346, giving -1.2346. A zero rate returns 0 because
     * signum(0) is 0.
     */
    public static double roundRate (final double rate, final int digits) {
        long div = (long)(Math.pow(10, digits));
        return Math.floor(Math.abs(rate) * div + 0.5) / div * signum(rate);
    }

    public static double roundRate (final double rate, final double multiplier){
        return roundRate(rate, getRateDigits(multiplier));
    }

    static double roundRate (final double rate, final Double multiplier){
        return roundRate(rate, multiplier.doubleValue());
    }


    /**
     * Four decimal places, the same precision that moneyToString(double) prints through its 0.0001
     * multiplier.
     */
    static double roundMoney (final double money) {
        return roundRate(money, 4);
    }

    /**
     * Always four decimals: 12.345678 gives "12.3457", and 3 gives "3.0000".
     */
    public static String moneyToString (final double money){
        return rateToBigDecimal(money, 0.0001).toString();
    }

    /**
     * Change of base through natural logs. Zero gives negative infinity and negative input gives
     * NaN.
     */
    static double log10(double x) {
        return Math.log(x) / Math.log(10.0);
    }

    /**
     * Returns -1, 0 or 1 as a double. Both 0.0 and -0.0 give 0, and NaN falls through to 1, since
     * both comparisons are false.
     */
    public static double signum (final double x){
        return (x < 0 ? -1 : (x == 0 ? 0 : 1));
    }

    public static int signum (final int x){
        return (x < 0 ? -1 : (x == 0 ? 0 : 1));
    }

    static int stringToUserAccessMode(final String value) throws ApiConvertException {
        return stringToIndex(USER_ACCESS_MODE_STR, value, "user access mode");
    }

    static Integer stringToUserAccessModeInteger(final String value) throws ApiConvertException {
        return stringToIndexInteger(USER_ACCESS_MODE_STR, value, "user access mode");
    }

    public static String userAccessModeToString(final int value) throws ApiConvertException {
        return indexToString(USER_ACCESS_MODE_STR, value, "user access mode");
    }

    public static String userAccessModeToString (final Integer value) throws ApiConvertException{
        return indexToString (USER_ACCESS_MODE_STR, value, "user access mode");
    }

    static int stringToEmailReport(final String value) throws ApiConvertException {
        return stringToIndex(EMAIL_REPORT_STR, value, "email report");
    }

    static Integer stringToEmailReportInteger(final String value) throws ApiConvertException {
        return stringToIndexInteger(EMAIL_REPORT_STR, value, "email report");
    }

    public static String emailReportToString(final int value) throws ApiConvertException {
        return indexToString(EMAIL_REPORT_STR, value, "email report");
    }

    public static String emailReportToString(final Integer value) throws ApiConvertException {
        return indexToString(EMAIL_REPORT_STR, value, "email report");
    }

    static int stringToAccountInterestFlag(final String value) throws ApiConvertException {
        return stringToIndex(ACCOUNT_INTEREST_FLAG_STR, value, "account interest flag");
    }

    static Integer stringToAccountInterestFlagInteger (final String value) throws ApiConvertException {
        return stringToIndexInteger (ACCOUNT_INTEREST_FLAG_STR, value, "account interest flag");
    }

    public static String accountInterestFlagToString (final int value) throws ApiConvertException {
        return indexToString (ACCOUNT_INTEREST_FLAG_STR, value, "account interest flag");
    }

    public static String accountInterestFlagToString (final Integer value) throws ApiConvertException {
        return indexToString (ACCOUNT_INTEREST_FLAG_STR, value, "account interest flag");
    }

    /**
     * Fixed-point text in US format, so the decimal mark is '.' and there is no grouping. 1234.5
     * with 2 digits gives "1234.50". NumberFormat rounds HALF_EVEN by default, unlike roundRate.
     */
    public static String moneyToString(final double amount, final int digits) {
        // -0.0 == 0 is true, so negative zero is replaced by 0 and never prints as "-0.00".
        double d= (amount == 0)?0:amount;
        NumberFormat MoneyFormat=NumberFormat.getInstance(Locale.US);
        MoneyFormat.setMaximumFractionDigits(digits);
        MoneyFormat.setMinimumFractionDigits(digits);
        MoneyFormat.setGroupingUsed(false);
        return MoneyFormat.format(d);
    }

    public static boolean isEmptyString(final String arg){
        return ((arg == null) || arg.equals(""));
    }

    /**
     * Orders unsigned digit strings without leading zeros as numbers: the longer string is larger,
     * so "9" is less than "10". Strings of equal length use compareTo, whose result can be any
     * int, not just -1, 0 or 1.
     */
    public static int cmpStringsAsNums (final String arg1, final String arg2){
        int lenDiff = arg1.length() - arg2.length();
        return (lenDiff != 0) ? signum(lenDiff) : arg1.compareTo(arg2);
    }

    /**
     * If either id is null or empty, the result is 1, as though arg1 were larger, whatever the
     * other value is.
     */
    public static int cmpBtids(final String arg1, final String arg2){
        return (isEmptyString(arg1) || isEmptyString(arg2)) ? 1 : cmpStringsAsNums(arg1, arg2);
    }

    /**
     * Null-safe: a null date gives null. Otherwise it delegates to the factory's parser with the
     * fourteen-digit pattern that stringToDateLong reads back.
     */
    public static String dateToString (final  java.util.Date value){
        return (value == null) ? null : DateTimeParserFactory.getDateTimeParser().format(value, "yyyyMMddHHmmss");
    }

    public static String expDateToString (final  java.util.Date value){
        return (value == null) ? null : DateTimeParserFactory.getDateTimeParser().format(value, "yyyyMMddHHmm");
    }

    public static String dateShortToString (final java.util.Date value){
        return (value == null) ? null : DateTimeParserFactory.getDateTimeParser().format(value, "yyyyMMdd");
    }

    /**
     * defValue is overwritten only by a successful parse. Empty input or a ParseException returns
     * the caller's default unchanged.
     */
    public static java.util.Date stringToDateShort (final String value, java.util.Date defValue){
        if(!isEmptyString(value)){
            try{
                defValue = DateTimeParserFactory.getDateTimeParser().parse(value, "yyyyMMdd");
            }catch(ParseException e){}
        }
        return defValue;
    }

    public static java.util.Date stringToDateLong (final String value, java.util.Date defValue){
        if(!isEmptyString(value)){
            try{
                defValue = DateTimeParserFactory.getDateTimeParser().parse(value, "yyyyMMddHHmmss");
            }catch(ParseException e){
            }
        }
        return defValue;
    }


    /**
     * Turns an "HH:mm" time into today's date at that time through converTimeString2LongString. It
     * catches every Exception, so any failure returns defValue.
     */
    public static java.util.Date sringTimeToDateLong (final String value, java.util.Date defValue){
        if(!isEmptyString(value)){
            try{
                converTimeString2LongString(value);
                defValue = DateTimeParserFactory.getDateTimeParser().parse(converTimeString2LongString(value), "yyyyMMddHHmmss");
            }catch(Exception e){
            }
        }
        return defValue;
    }

    /**
     * Answers whether the current time falls outside the open period. If close comes before open,
     * it is night strictly between close and open. If open comes before close, it is night before
     * open or after close. Equal dates give false. With open 09:00 and close 17:00 on the same
     * day, a time of 18:00 gives true.
     */
    public static boolean isNight(Date close,Date open) throws ApiConvertException  {
        Date now=DateTimeParserFactory.getDateTimeParser().date();

        return    ( (close.before(open)  &&(close.before(now))&&(open.after(now)))
                || ( (open.before(close) ) &&   ((open.after(now))|| (close.before(now)))) );
    }

    // Builds a "yyyyMMddHHmmss" string from today's date and a "HH:mm" time
    public static String converTimeString2LongString(String time) throws ApiConvertException{
        Date date  = DateTimeParserFactory.getDateTimeParser().date();
        // Dropping the colon and appending seconds needs an "HH:mm" input: "09:30" becomes today's
        // "yyyyMMdd" followed by "093000". Input that already has seconds would produce too many
        // digits to parse.
        String s = time.replace(":", "");
        return DateTimeParserFactory.getDateTimeParser().format(date, "yyyyMMdd")+s+"00";
    }

    /**
     * The zone of a whole-hour offset from GMT. The sign is spelled out, since "GMT3" is no zone id
     * and falls back to GMT: 3 gives GMT+3 and -5 gives GMT-5.
     */
    public static TimeZone gmtZone(final int hours) {
        return TimeZone.getTimeZone("GMT" + (hours >= 0 ? "+" : "") + hours);
    }

    /**
     * Re-reads the wall-clock time of the given moment in the GMT offset zone as a local time.
     */
    public static Date convertLocalToServerTime(final Date time, final int offset)throws ApiConvertException{
        try{
            // Formats the moment as wall-clock text in the GMT offset zone, then parses that text
            // in the JVM default zone. With offset 3 and a UTC default zone, 12:00 UTC becomes the
            // text 15:00 and is read back as 15:00 UTC.
            final TimeZone SystemTimeZone = gmtZone(offset);
            final TimeZone LocalTimeZone = TimeZone.getDefault();
            timeZoneFormater.get().setTimeZone(SystemTimeZone);
            final String timeString = timeZoneFormater.get().format(time);
            // The zone must be switched between format and parse. Without the switch the text
            // would be read back in the offset zone and give the same moment unchanged.
            timeZoneFormater.get().setTimeZone(LocalTimeZone);
            return timeZoneFormater.get().parse(timeString);
        }catch (ParseException e){
            throw new ApiConvertException(e.getMessage());
        }
    }

    // Converts an "HHmmss" string to milliseconds
    public static long convertTimeString2Long(String time, long defValue){
        try{
            // Reads hours, minutes and seconds from fixed positions: "013005" gives 3600000 +
            // 1800000 + 5000 = 5405000 ms. The input needs at least six characters, and only a
            // NumberFormatException falls back to defValue.
            defValue =  Integer.parseInt(time.substring(0, 2)) * 60 * 60 * 1000
                    +  Integer.parseInt(time.substring(2, 4)) * 60 * 1000
                    + Integer.parseInt(time.substring(4, 6))*1000;
        } catch(NumberFormatException e){

        }
        return defValue;

    }

    /*
     * On the same day the event is due once the current time reaches timeForEvent after the last event.
     * Otherwise the last event is compared with the same time one day earlier.
    */
    public static boolean isNeedEvent(Date lastEventTime, Date timeForEvent, Date currentTime){
        boolean result = false;
        GregorianCalendar eventCalendar = new GregorianCalendar();
        eventCalendar.setTime(timeForEvent);
        GregorianCalendar lastEventCalendar = new GregorianCalendar();
        lastEventCalendar.setTime(lastEventTime);
        // Only the day of the month is compared, so the 10th of two different months counts as the
        // same day. The calendars use the default zone.
        if (eventCalendar.get(Calendar.DAY_OF_MONTH)==lastEventCalendar.get(Calendar.DAY_OF_MONTH)) {
            if ((lastEventTime.compareTo(timeForEvent) < 0) && (currentTime.compareTo(timeForEvent) >= 0)) {
                result = true;
            }
        } else {
            // Moves the check point back one day. With timeForEvent at 08:00 on the 10th and the
            // last event at 07:00 on the 9th, lastPointTime is 08:00 on the 9th. The last event is
            // before it, so the result is true even if the current time is still before 08:00.
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(timeForEvent);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            Date lastPointTime = calendar.getTime();

            if ((lastEventTime.compareTo(lastPointTime) < 0) || ((lastEventTime.compareTo(lastPointTime) >= 0) && (currentTime.compareTo(timeForEvent) >= 0))) {
                result = true;
            }
        }
        return result;
    }

    /**
    * Method for splitting string to values and putting them into List of strings, the delimiter is ',' char
     * @param value String for splitting
     * @return LinkedList with string values
     */
    public static LinkedList<String> parseCommaString(String value){
        LinkedList<String> values = new LinkedList<String>();
        int startPos = 0;
        int commaIndex = 0;
        do{
            // Each pass takes the text up to the next comma and steps past it. The final pass
            // takes the rest once no comma is left. Pieces are trimmed, and empty ones are kept:
            // "a, b,,c" gives a, b, "" and c, "a," gives a and "", and "" gives a single "".
            commaIndex = value.indexOf(",", startPos);
            if(commaIndex == -1){
                values.add(value.substring(startPos).trim());
            }else{
                values.add(value.substring(startPos, commaIndex).trim());
            }
            startPos = commaIndex + 1;
        }while(commaIndex != -1);
        return values;
    }

}
