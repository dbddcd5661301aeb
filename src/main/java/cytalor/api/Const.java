/*
 * Holds the int codes shared across the API: line indices for technical indicator outputs, mode
 * and instrument-type codes, default indicator parameters, and codes for account, user, clearing,
 * order, transaction and option states, connection status, binary option types, proximity values
 * and compensation operations. Every field is a compile-time constant, so Java inlines its value
 * into each class that uses it; changing a value means recompiling those classes as well. Many
 * codes reuse 0 and 1, so a value only has meaning alongside the field or indicator it belongs to.
 */
package cytalor.api;

public interface Const {
	/**
	 * Indicator output indices. An indicator with one output uses 0. An indicator with several
	 * outputs numbers them from 0; for example, ADX main is 0, DI plus is 1 and DI minus is 2.
	 * This is why about twenty names here share the value 0.
	 */
	public final int  ACCELERATOR_DECELERATOR = 0;
	public final int  ADX = 0;
	public final int  ADX_DI_MINUS = 2;
	public final int  ADX_DI_PLUS = 1;
	public final int  ALIGATOR_JAW = 0;
	public final int  ALIGATOR_LIPS = 2;
	public final int  ALIGATOR_TEETH = 1;
	public final int  AVERAGE_TRUE_RANGE = 0;
	public final int  AWESOME_OSCILLATOR = 0;
	public final int  BOLLING_BANDS_BOTTOM = 2;
	public final int  BOLLING_BANDS_MIDDLE = 1;
	public final int  BOLLING_BANDS_TOP = 0;
	public final int  COMMODITY_CHANNEL_INDEX = 0;
	public final int  DE_MARKER = 0;
	/**
	 * The hex literals 0x0 and 0x1 are plain ints 0 and 1. DI_PLUS is 0 here, but ADX_DI_PLUS is
	 * 1, because ADX_DI_PLUS indexes into the three-line ADX output.
	 */
	public final int  DI_MINUS = 0x1;
	public final int  DI_PLUS = 0x0;
	public final int  DM_MINUS = 0x1;
	public final int  DM_PLUS = 0x0;
	public final int  EMA = 0;
	public final int  ENVELOPES_LOW = 1;
	public final int  ENVELOPES_UP = 0;
	/**
	 * FRACTALS_HIGH is 0 and FRACTALS_LOW is 1, written in hex.
	 */
	public final int  FRACTALS_HIGH = 0;
	public final int  FRACTALS_LOW = 0x1;
	public final int  GATOR_DOWN = 1;
	public final int  GATOR_UP = 0;
	/**
	 * The Ichimoku lines cover 0 to 4 but are declared out of order: TENKAN 0, KIJUN 1, SENKAU_UP
	 * 2, SENKAU_DOWN 3, CHINKAU 4.
	 */
	public final int  ICHIMOKU_CHINKAU = 4;
	public final int  ICHIMOKU_KIJUN = 1;
	public final int  ICHIMOKU_SENKAU_DOWN = 3;
	public final int  ICHIMOKU_SENKAU_UP = 2;
	public final int  ICHIMOKU_TENKAN = 0;
	public final int  MACD = 0;
	public final int  MACD_OSMA = 2;
	public final int  MACD_SIGNAL = 1;
	public final int  MOMENTUM = 0;
	public final int  MOVING_AVERAGE = 0;
	public final int  RSI = 0;
	public final int  SMA = 0;
	public final int  STANDARD_DEVIATION = 0;
	public final int  STOCHASTIC_D = 1;
	public final int  STOCHASTIC_K = 0;
	public final int  WILLIAMS_PERCENT_RANGE = 0;

	/**
	 * The two mode pairs use the same scheme, with fixed as 0 and percent as 1.
	 */
	public final int DA_FIXED_MODE 		= 0;
	public final int DA_PERCENT_MODE 	= 1;
	public final int MARGIN_FIXED 		= 0;
	public final int MARGIN_PERCENT 	= 1;
	/**
	 * Instrument pair types run from 0 to 4, and NA takes 0.
	 */
	public final int PAIR_TYPE_NA   	= 0;
	public final int PAIR_TYPE_FX   	= 1;
	public final int PAIR_TYPE_FUT  	= 2;
	public final int PAIR_TYPE_CFD   	= 3;
	public final int PAIR_TYPE_ETF	    = 4;
    /**
     * Comment types are listed out of numeric order: ORDER is 0, TRADE is 1, CLOSED_TRADE is 2.
     */
    public final int TRADE_COMMENTS_TYPE        = 1;
    public final int CLOSED_TRADE_COMMENTS_TYPE = 2;
    public final int ORDER_COMMENTS_TYPE        = 0;

	/**
	 * Default indicator parameters. All of them are ints, so the deviation defaults (2 for
	 * Bollinger, 10 for envelopes) can only be whole numbers.
	 */
	public final int DEFAULT_ACCELERATOR_DECELERATOR_BIG_PERIOD = 14;
    public final int DEFAULT_ACCELERATOR_DECELERATOR_SMALL_PERIOD = 5;
    public final int DEFAULT_ADX_PERIOD = 14;
    public final int DEFAULT_ALIGATOR_JAW_PERIOD = 13;
    public final int DEFAULT_ALIGATOR_JAW_SHIFT = 8;
    public final int DEFAULT_ALIGATOR_LIPS_PERIOD = 5;
    public final int DEFAULT_ALIGATOR_LIPS_SHIFT = 3;
    public final int DEFAULT_ALIGATOR_TEETH_PERIOD = 8;
    public final int DEFAULT_ALIGATOR_TEETH_SHIFT = 5;
    public final int DEFAULT_AVERAGE_TRUE_RANGE_PERIOD = 14;
    public final int DEFAULT_AWESOME_OSCILLATOR_BIG_PERIOD = 34;
    public final int DEFAULT_AWESOME_OSCILLATOR_SMALL_PERIOD = 5;
    public final int DEFAULT_BOLLING_BANDS_DEVIATION = 2;
    public final int DEFAULT_BOLLING_BANDS_PERIOD = 20;
    public final int DEFAULT_COMMODITY_CHANNEL_INDEX_PERIOD = 14;
    public final int DEFAULT_DE_MARKER_PERIOD = 14;
    public final int DEFAULT_ENVELOPES_DEVIATION = 10;
    public final int DEFAULT_ENVELOPES_PERIOD = 14;
    public final int DEFAULT_FRACTALS_PERIOD = 5;
    public final int DEFAULT_ICHIMOKU_KIJUN_PERIOD = 26;
    public final int DEFAULT_ICHIMOKU_SENKAU_DOWN_PERIOD = 52;
    public final int DEFAULT_ICHIMOKU_TENKAN_PERIOD = 9;
    public final int DEFAULT_MACD_LONGER_EMA_PERIOD = 26;
    public final int DEFAULT_MACD_SHORTER_EMA_PERIOD = 12;
    public final int DEFAULT_MACD_SIGNAL_PERIOD = 9;
    public final int DEFAULT_MOMENTUM_PERIOD = 14;
    /**
     * This default is 0, as are the standard deviation and Williams defaults; every other period
     * in this group is positive.
     */
    public final int DEFAULT_MOVING_AVERAGE_PERIOD = 0;
    public final int DEFAULT_RSI_PERIOD = 14;
    public final int DEFAULT_STANDARD_DEVIATION_PERIOD = 0;
    public final int DEFAULT_STOCHASTIC_AVERAGE_PERIOD = 3;
    public final int DEFAULT_STOCHASTIC_OBSERVATION_PERIOD = 5;
    public final int DEFAULT_WILLIAMS_PERCENT_RANGE_PERIOD = 0;

    /**
     * ACCOUNT_TYPE_GROUP is -1, below the 0 to 4 range of the other account types, so a check that
     * starts at 0 leaves it out.
     */
    public final int ACCOUNT_TYPE_GROUP                       = -1;
    public final int ACCOUNT_TYPE_TRADER                      =  0;
    public final int ACCOUNT_TYPE_TEST                        =  1;
    public final int ACCOUNT_TYPE_CLEARING                    =  2;
    public final int ACCOUNT_TYPE_BANKING                     =  3;
    public final int ACCOUNT_TYPE_DEALER                      =  4;
    /**
     * User types run from 0 to 7 with no gaps.
     */
    public final int USER_TYPE_CUSTOMER                       =  0;
    public final int USER_TYPE_TRADER                         =  1;
    public final int USER_TYPE_ADMINISTRATOR                  =  2;
    public final int USER_TYPE_DEALER                         =  3;
    public final int USER_TYPE_TR_ADMIN                       =  4;
    public final int USER_TYPE_SYSTEM                         =  5;
    public final int USER_TYPE_FEED                           =  6;
    public final int USER_TYPE_PERFORMER                      =  7;
    /**
     * User status codes run from 0 to 2.
     */
    public final int USER_STATUS_INACTIVE                     =  0;
    public final int USER_STATUS_ACTIVE                       =  1;
    public final int USER_STATUS_DEACTIVATED                  =  2;
    /**
     * Clearing states run from 0 to 6, and 0 means the account is not clearing.
     */
    public final int CLEARING_STATE_NOT_CLEARING              =  0;
    public final int CLEARING_STATE_NEW                       =  1;
    public final int CLEARING_STATE_SENDING                   =  2;
    public final int CLEARING_STATE_SENT                      =  3;
    public final int CLEARING_STATE_REJECTED                  =  4;
    public final int CLEARING_STATE_EXPIRED                   =  5;
    public final int CLEARING_STATE_FAILED                    =  6;

    /**
     * Time zone selection codes run from 0 to 2.
     */
    public final int TIME_ZONE_SYSTEM                         =  0;
    public final int TIME_ZONE_LOCAL                          =  1;
    public final int TIME_ZONE_CUSTOM                         =  2;

    /**
     * Buy/sell and put/call both use 0 and 1, so the field decides which meaning applies.
     */
    public final int BUYSELL_BUY                             =  0;
    public final int BUYSELL_SELL                            =  1;
    public final int OPTION_PUTCALL_PUT                      =  0;
    public final int OPTION_PUTCALL_CALL                     =  1;

    /**
     * Order types run from 0 to 14 with no gaps. The failed variants are INIT_FAILED 5,
     * ENTRY_FAILED 6, STOP_FAILED 12, LIMIT_FAILED 13 and MARGIN_FAILED 14.
     */
    public final int ORDER_TYPE_MARGIN                       =  0;
    public final int ORDER_TYPE_MINIMAL_EQUITY               =  1;
    public final int ORDER_TYPE_ENTRY_STOP                   =  2;
    public final int ORDER_TYPE_ENTRY_LIMIT                  =  3;
    public final int ORDER_TYPE_INIT                         =  4;
    public final int ORDER_TYPE_INIT_FAILED                  =  5;
    public final int ORDER_TYPE_ENTRY_FAILED                 =  6;
    public final int ORDER_TYPE_STOP                         =  7;
    public final int ORDER_TYPE_LIMIT                        =  8;
    public final int ORDER_TYPE_CLOSE                        =  9;
    public final int ORDER_TYPE_REJECT_INIT                  = 10;
    public final int ORDER_TYPE_REJECT_CLOSE                 = 11;
    public final int ORDER_TYPE_STOP_FAILED				     = 12;
    public final int ORDER_TYPE_LIMIT_FAILED				 = 13;
    public final int ORDER_TYPE_MARGIN_FAILED			     = 14;

    /**
     * NONE is -1, just outside the 0 to 16 range of the real transaction types.
     */
    public final int TRANSACTION_TYPE_NONE 					 = -1;
    public final int TRANSACTION_TYPE_ADJUSTMENT             =  0;
    public final int TRANSACTION_TYPE_DEPOSIT_WITHDRAW       =  1;
    public final int TRANSACTION_TYPE_OPTION_OPENED          =  2;
    public final int TRANSACTION_TYPE_OPTION_CLOSED          =  3;
    public final int TRANSACTION_TYPE_OPTION_EXPIRED         =  4;
    public final int TRANSACTION_TYPE_COMP                   =  5;
    public final int TRANSACTION_TYPE_PROFIT_LOSS            =  6;
    public final int TRANSACTION_TYPE_COMMISSION             =  7;
    public final int TRANSACTION_TYPE_FEE                    =  8;
    public final int TRANSACTION_TYPE_INTEREST               =  9;
    public final int TRANSACTION_TYPE_OVERNIGHT_FEE          = 10;
    public final int TRANSACTION_TYPE_PAIR_FEE               = 11;
    public final int TRANSACTION_TYPE_FUTURE                 = 12;
    public final int TRANSACTION_TYPE_DIVIDEND               = 13;
    public final int TRANSACTION_TYPE_FIXED_COST_OPEN        = 14;
    public final int TRANSACTION_TYPE_FIXED_COST_CLOSE       = 15;
    public final int TRANSACTION_TYPE_ZERO_ADJUST            = 16;


    /**
     * Option statuses are not declared in value order: EXPIRED2 is 5 but comes before DELETED,
     * which is 4.
     */
    public final int OPTION_STATUS_INIT		                  =  0;
    public final int OPTION_STATUS_OPENED	                  =  1;
    public final int OPTION_STATUS_REJECTED	                  =  2;
    public final int OPTION_STATUS_EXPIRED	                  =  3;
    public final int OPTION_STATUS_EXPIRED2                   =  5;
    public final int OPTION_STATUS_DELETED	                  =  4;

    /**
     * Interface fields are already static and final, so the explicit static on this and later
     * fields changes nothing.
     */
    public final static int STATUS_OFFLINE = 0;
    public final static int STATUS_ONLINE  = 1;
    public final static int STATUS_CONNECTING = 2;
    public final static int STATUS_LOADING_DATA = 3;
    public final static int STATUS_WAITING_FOR_CONNECTION = 4;

    /**
     * Binary option period types run from 0 to 3.
     */
    public final static int BIN_OPT_TYPE_INTRADAY = 0;
    public final static int BIN_OPT_TYPE_DAILY    = 1;
    public final static int BIN_OPT_TYPE_WEEKLY   = 2;
    public final static int BIN_OPT_TYPE_MONTHLY  = 3;

    /**
     * All three proximity values are negative, ordered MC (-100) below PENDING (-50) below FAILED
     * (-10).
     */
    public final static int PENDING_PROXIMITY = -50;
    public final static int FAILED_PROXIMITY = -10;
    public final static int MC_PROXIMITY = -100;

    /**
     * Compensation operation codes: open is 0 and close is 1.
     */
    public final static int COMPENSATION_OPERATION_OPEN = 0;
    public final static int COMPENSATION_OPERATION_CLOSE = 1;
}
