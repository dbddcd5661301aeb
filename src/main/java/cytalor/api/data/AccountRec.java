package cytalor.api.data;

import cytalor.api.cmn.data.DataRow;
import cytalor.api.cmn.data.DataRowListener;
import cytalor.api.cmn.data.DateTimeParserFactory;
import cytalor.api.cmn.data.RulesRec;
import cytalor.api.cmn.data.Util;
import cytalor.api.cmn.data.XMLUtil;
import cytalor.api.cmn.messenger.MessageInterface;
import cytalor.api.data.containers.ApiDataContainer;
import cytalor.api.exceptions.ApiConnectException;
import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.exceptions.ApiParseException;
import cytalor.api.exceptions.ApiServerException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.AccountList;
import cytalor.api.interfaces.DefaultAmountInfo;
import cytalor.api.interfaces.PairTypesList;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.xml.sax.Attributes;

/**
 * This class represents the accounts in connect.
 */
class AccountRec extends DataRow implements Account,
		DataRowListener {
	/**
	 * Internal class for calculated values (using micro thumbnail 
	 * information).
	 */
	private class CalculatedFields {
		private Lock needUpdateLock = new ReentrantLock();
		
		/**
		 * Flag, containing the required update status.
		 */
		private volatile boolean needUpdate = true;
		
		/**
		 * Flag, containing the current update status.
		 */
		private volatile boolean isUpdate = false;

		/**
		 * Accumulative (for all open positions) capital gain/loss.
		 */
		private double netProfitLoss = 0;           // All accounts
		private double profitLoss = 0;              // All accounts

		private double grossProfitLoss = 0;         // All accounts
		private double premium = 0;                 // All accounts
		private double fee = 0;                     // All accounts
		private double commission = 0;              // All accounts
		private double openCharge = 0;              // All accounts
		private double closeCharge = 0;              // All accounts
		private double gBalance = 0;                // Group accounts
		private int gOpenPositions = 0;             // Group accounts
		private String gMarginCall = "";            // Group accounts

		/**
		 * Sets the required update status.
		 * 
		 * @param needUpdate The required status.
		 */
		public void setNeedUpdate(boolean needUpdate) {
			this.needUpdateLock.lock();
			try{
				// While doUpdate runs, the flag is left alone, and update() clears it afterwards.
				// A change reported during a recalculation does not trigger another pass.
				if (!isUpdate) {
					this.needUpdate = needUpdate;
				}
				// A true request also marks the group account stale, both its margin and its
				// fields. A false request never propagates.
				if (needUpdate && groupAccount != null) {
					groupAccount.update();
				}
			}finally{
				this.needUpdateLock.unlock();
			}
		}

		/**
		 * Gets the required update status.
		 * 
		 * @return The required update status.
		 */
		public boolean getNeedUpdate() {
			this.needUpdateLock.lock();
			try{
				return this.needUpdate;
			}finally{
				this.needUpdateLock.unlock();
			}
		}

		/**
		 * Gets the total capital gain/loss (gross profit minus fees & commissions) 
		 * for all open positions of this account.
		 * 
		 * @return The net p/l.
		 */
		private synchronized double getNetProfitLoss() {
			this.update();
			return this.netProfitLoss;
		}

		/**
		 * Gets the profit/loss for all open positions of this account, expressed 
		 * in the secondary currency of the account.
		 * 
		 * @return Returns a composite representation of the p/l.
		 */
		private synchronized double getProfitLoss() {
			this.update();
			return this.profitLoss;
		}

		/**
		 * Gets the total capital gain of all open positions for an account, 
		 * expressed in the secondary currency of the account.
		 * 
		 * @return The gross p/l.
		 */
		private synchronized double getGrossProfitLoss() {
			this.update();
			return this.grossProfitLoss;
		}

		/**
		 * Gets the total premium for all open positions of the account, expressed 
		 * in the secondary currency of the account.
		 * 
		 * @return The premium.
		 */
		private synchronized double getPremium() {
			this.update();
			return this.premium;
		}

		/**
		 * Returns the total fee for all open positions of the account, expressed 
		 * in the secondary currency of the account.
		 * 
		 * @return The fee.
		 */
		private double getFee() {
			this.update();
			return this.fee;
		}

		/**
		 * Gets the total commission for all open positions in a parsed 
		 * representation, expressed in the secondary currency of the account.
		 * 
		 * @return The commission.
		 */
		private synchronized double getCommission() {
			this.update();
			return this.commission;
		}

		/**
		 * Gets the total open charge for all open positions in a parsed 
		 * representation, expressed in the secondary currency of the account.
		 * 
		 * @return The open charge.
		 */
		private synchronized double getOpenCharge() {
			this.update();
			return this.openCharge;
		}

		private synchronized double getCloseCharge() {
			this.update();
			return this.closeCharge;
		}

		/**
		 * Returns the balance.
		 * 
		 * @return The balance.
		 */
		private synchronized double getBalance() {
			this.update();
			return this.gBalance;
		}

		/**
		 * Returns the open positions count.
		 * 
		 * @return The value of open positions count.
		 */
		private synchronized int getOpenPositions() {
			this.update();
			return this.gOpenPositions;
		}

		/**
		 * Returns value of the mrgn. call flag.
		 * 
		 * @return The margin call flag of the group account.
		 */
		private synchronized String getMarginCall() {
			this.update();        	
			return this.gMarginCall;
		}

		/**
		 * Checks need to update the data and run the update method, if necessary.
		 */
		private void update() {
			// The flag is cleared only after doUpdate returns. If doUpdate throws, the values stay
			// marked stale.
			if (this.getNeedUpdate()) {
				this.doUpdate();
				this.setNeedUpdate(false);
			}
		}

		/**
		 * Performs the update.
		 */
		private void doUpdate() {
			// isUpdate is set before the null check so the finally always resets it, including on
			// the early return.
			this.isUpdate = true;
			try{
				if(_apiData==null)
					return;
				Lock lockObject = _apiData.getUpdateDataLockObject();
				// The shared update lock is held for the whole sum of a non-group account, so trade
				// and account values are read under one lock. A group account sums its managed
				// accounts' getters without holding it, since each of them takes the lock itself.
				boolean single = !isGroupAccount();
				if (single)
					lockObject.lock();
				try{
					if (single) {
						this.netProfitLoss = 0;
						this.profitLoss = 0;
						this.grossProfitLoss = 0;
						this.premium = 0;
						this.fee = 0;
						this.commission = 0;
						this.openCharge = 0;
						this.closeCharge = 0;
			
						// Updating data for non-group account
						Enumeration enumer = AccountRec.this._trades.getEnumeration();
						while (enumer.hasMoreElements()) {
							TradeRec trade = (TradeRec)enumer.nextElement();
							this.netProfitLoss += trade.getNetProfitLoss();
							this.profitLoss += trade.getProfitLoss();
							this.grossProfitLoss += trade.getGrossProfitLoss();
							this.premium += trade.getPremium();  	
							this.fee += trade.getFee();
							this.commission += trade.getCommission();
							this.openCharge += trade.getOpenCharge();
						}
					}
					else {
						getFirstManagedAccount();
						// Calculating for the group account
						this.gBalance = 0;
						this.gOpenPositions = 0;
						this.gMarginCall = "";
	
						this.commission = 0;
						this.fee = 0;
						this.premium = 0;
	
						this.profitLoss = 0;
						this.netProfitLoss = 0;
	
						this.openCharge = 0;
						this.closeCharge = 0;
	
						this.grossProfitLoss = 0;
	
						// The group values are sums of the managed accounts' own getters, so each
						// managed account refreshes its cache first.
						Enumeration accounts = managedAccounts.getEnumeration();
						while (accounts.hasMoreElements()) {
							AccountRec mAccount = (AccountRec)accounts.nextElement();
							this.gBalance += mAccount.getBalance();
							this.gOpenPositions += mAccount.getOpenPositions();
	
							this.commission += mAccount.getCommission();
							this.fee += mAccount.getFee();
							this.premium += mAccount.getPremium();
	
							this.profitLoss += mAccount.getProfitLoss();
							this.netProfitLoss += mAccount.getNetProfitLoss();
	
							this.openCharge += mAccount.getOpenCharge();
							this.closeCharge += mAccount.getCloseCharge();
	
							this.grossProfitLoss += mAccount.getGrossProfitLoss();
	
							// calculating marginCall
							if (this.gMarginCall.equals(""))
								this.gMarginCall = mAccount.getMarginCall();
							else if (!this.gMarginCall.equals(mAccount.getMarginCall())) {
								this.gMarginCall = "?";
							}
						}
					}
				}finally{
					if (single)
						lockObject.unlock();
				}
			}
			finally{
				this.isUpdate = false;
			}
		}
	}

	/**
	 * Internal class for principal sum calculating with use thumbnail of basic 
	 * infos and only valid information about open positions.
	 */
	private class CalcMargin {
		/**
		 * A value of principal sum.
		 */
		private double cUsedMargin = 0.0;

		Lock lock = new ReentrantLock(); 

		/**
		 * TimeStamp of last calculation.
		 */
		private long timeStamp = 0;
		private final long timeout = 2000; // in milliseconds
		private Lock needUpdateLock = new ReentrantLock();

		/**
		 * Flag, containing the required update status.
		 */
		private volatile boolean needUpdate = true;

		/**
		 * Flag, containing the current update status.
		 */
		private volatile boolean isUpdate = false;

		/** The session rules */
		private RulesRec rules = _apiData.getRules();

		/** Map for containing all the grouped trades by PairRec */
		private Map<String, MarginHelper> helpers = new HashMap<String, MarginHelper>();

		/**
		 * Set by each calculate() and read by MarginHelper.calculate(). Until the first
		 * calculate(), helpers built outside calculate() apply no discount.
		 */
		private volatile boolean useDiscount;

		boolean isTimeOut()
		{
			// Recalculation runs at most once per 2000 ms. timeStamp starts at 0, so the first
			// call always passes this check.
			return System.currentTimeMillis() - this.timeStamp > this.timeout;
		}

		void tryUpdate() throws ApiConvertException
		{
			this.lock.lock();
			try{        	
				// A recalculation needs both a pending request and an expired timeout. Inside the
				// 2000 ms window the cached cUsedMargin is returned even when a request is
				// pending.
				if(this.getNeedUpdate() && isTimeOut())
				{
					this.update();
					this.timeStamp = System.currentTimeMillis();
					this.setNeedUpdate(false);
				}
			}finally{
				this.lock.unlock();
			}
		}    

		/**
		 * Gets our principal sum.
		 * 
		 * @return Returns the principal sum.
		 * @throws ApiConvertException 
		 */
		public double getUsedMargin() throws ApiConvertException {
			this.tryUpdate();
			return this.cUsedMargin;
		}

		/**
		 * Sets the required update status.
		 * 
		 * @param needUpdate The required status.
		 */
		public void setNeedUpdate(boolean needUpdate) {
			this.needUpdateLock.lock();
			try{
				// While update() runs, requests are ignored, and tryUpdate clears the flag right
				// after it. A change reported during a recalculation therefore does not schedule
				// another one. A true request is still passed up to the group account's margin.
				if (!this.isUpdate && this.needUpdate != needUpdate) {
					this.needUpdate = needUpdate;
				}
				if (needUpdate && groupAccount != null) {
					groupAccount.setNeedUpdate();
				}
			}finally{
				this.needUpdateLock.unlock();
			}
		}

		/**
		 * Gets the required update status.
		 * 
		 * @return The required update status.
		 */
		public boolean getNeedUpdate() {
			this.needUpdateLock.lock();
			try{
				return this.needUpdate;
			}finally{
				this.needUpdateLock.unlock();
			}
		}

		/**
		 * Updates the entire data about positions and calculation of principal sum.
		 * 
		 * @throws ApiConvertException 
		 */
		private void update() throws ApiConvertException {
			this.isUpdate = true;
			this.cUsedMargin = 0;
			try {
				if (isGroupAccount()) {
					Enumeration<AccountRec> accounts = AccountRec.this.managedAccounts.getEnumeration();
					while (accounts.hasMoreElements()) {
						AccountRec mAccount = accounts.nextElement();
						this.cUsedMargin += mAccount.getUsedMargin();
					}
				}
				else {        		
					// In percentage mode the margin of all trades is computed here, and the
					// server-supplied used_mrgn is added on top of it. In any other mode the
					// result is used_mrgn alone.
					if (isPercentageMarginSupported())
						this.cUsedMargin = this.calculate(null, -1);
					this.cUsedMargin += AccountRec.this.usedMargin;
				}
			} finally {
				this.isUpdate = false;
			}
		}


		/**
		 * Reads the per-pair totals left by the most recent calculate(), including its filters.
		 * Only 0 selects buy; any other bs selects sell. An unknown or null ID gives 0.
		 */
		public Double getLots(String ID, int bs) {
			lock.lock();
			try{
				MarginHelper helper = helpers.get(ID);
				if (helper == null)
					return 0.0;
				return bs == 0 ? helper.totalLotsBuy : helper.totalLotsSell;
			}
			finally{
				lock.unlock();
			}    		
		}

		/**
		 * Calculates the margin of the account's trades, optionally filtered.
		 * Filter <code>bs</code> specifies the direction (0 is buy, 1 is sell,
		 * -1 includes both), filter <code>pairID</code> restricts the calculation
		 * to one pair (<code>null</code> includes all pairs). Trades are grouped
		 * by pair, the margin of each group is calculated and summed, and the
		 * night coefficient is applied if supported.
		 * 
		 * @param pairID the Pair Id
		 * @param bs the direction
		 * @return the total margin
		 * @throws ApiConvertException 
		 */
		double calculate(String pairID, int bs) throws ApiConvertException
		{        	
			double result = 0;        	
			lock.lock();
			try
			{
				// Clear old calculation
				for(MarginHelper helper:helpers.values())
					helper.clear();
				// The map is rebuilt on every call. Results of an earlier, differently filtered
				// call are lost, and getLots sees only this call's trades.
				helpers.clear();
				Date open = rules.getOpenDayTime();
				Date now = DateTimeParserFactory.getDateTimeParser().date();
				Date close = rules.getCloseDayTime();

				this.useDiscount = rules.isDayCoeffSupported();

				Enumeration<TradeRec> enumeration = _trades.getEnumeration();    
				while (enumeration.hasMoreElements()) {
					TradeRec trade = enumeration.nextElement();
					PairRec pair = trade.getPairRec();

					// Check filters - if not match skip trade
					if(bs != -1 && bs != trade.getBuySell())
						continue;
					if(pairID != null && !pairID.equals(pair.getID()))
						continue;
					// inactive day margin (only if user use global margin)
					if(rules.isPairMarginSupported() && !pair.isPercentageMarginSupported())
						continue;

					// search row for current pair
					MarginHelper helper = this.helpers.get(pair.getID());
					// Trades are grouped by pair ID, and each pair gets one helper for the whole
					// calculation.
					if (helper == null) {                
						helper = new MarginHelper(pair);
						this.helpers.put(pair.getID(), helper);
					}

					// A trade counts as a day lot only when discounts are enabled by the rules at
					// this moment.
					boolean isNew = this.useDiscount && !Util.isNeedEvent(trade.getOpenTime(), close, now);

					helper.addLots(trade.getLotCount(), trade.getBuySell() == 0, isNew);                
				}
				// Calculate  
				for(MarginHelper helper : helpers.values())
					result += helper.calculate();

				// apply night mode coefficient
				if(AccountRec.this.isMarginScheduleSupported())
					if(Util.isNight(close, open))
						result *= rules.getMarginNightCoeff();        		        		
			}finally{
				lock.unlock();
			}
			// When margin schedule is on and Util.isNight reports night, the whole sum has already
			// been multiplied by the night coefficient.
			return result;
		}

		/**
		 * Helper for group trades and calculate in single pair 
		 */
		class MarginHelper {

			/** The pair record */
			private PairRec pair = null;
			/** The total lots in the sell position made on day or earlier */
			private double dayLotsSell = 0.0;
			/** The total lots in the buy position made on day or earlier */
			private double dayLotsBuy = 0.0;
			/** The total lots in the sell position made during session */
			private double totalLotsSell = 0.0;
			/** The total lots in the buy position made during session */
			private double totalLotsBuy = 0.0;

			// Intermediate calculated values
			private double calcLots = 0.0;
			private double totalLots = 0.0;
			private double totalDayLots = 0.0;

			MarginHelper(PairRec pair) {
				this.pair = pair;
			}

			/**
			 * Charges the lots above level at levelCoeff and then caps totalLots at level. The
			 * lots above the level are treated as day lots first. For example, with totalLots 150,
			 * totalDayLots 80, level 100, levelCoeff 2 and dayCoeff 0.5, we have 150 - 80 = 70,
			 * which is not above 100. So calcLots gains 50*2*0.5 = 50, totalDayLots becomes 80 -
			 * 150 + 100 = 30, and totalLots becomes 100. With totalDayLots 20 instead, we have 130
			 * > 100, so calcLots gains (50 - 20*0.5)*2 = 80 and totalDayLots becomes 0.
			 */
			void calForLevel(double level, double levelCoeff, double dayCoeff) {
				if(totalLots > level)
				{
					if(totalLots - totalDayLots > level)
					{    						
						// Remove all day lots
						calcLots += (totalLots - level - totalDayLots*(1-dayCoeff))*levelCoeff;
						totalDayLots = 0.0;
					}
					else
					{
						// from current (not day lots) get counted level cup more
						calcLots += (totalLots - level)*levelCoeff*dayCoeff;
						// and lots of the day was considered
						totalDayLots = totalDayLots - totalLots + level;
					}
					totalLots = level;
				}
			}

			void clear()
			{    			
				dayLotsSell = 0.0;
				dayLotsBuy = 0.0;    			
				totalLotsSell = 0.0;
				totalLotsBuy = 0.0;
				// Intermediate calculated values
				calcLots = 0.0;
				totalLots = 0.0;
				totalDayLots = 0.0;
			}

			/**
			 * Calculates the margin of this pair's grouped lots.
			 * @return the margin for this pair
			 */
			double calculate() 
			{
				// Index of the direction with more lots
				double index = pair.getIndex(totalLotsSell > totalLotsBuy ? 1 : 0, 0.0);

				// The index above uses sell only when sell lots strictly exceed buy lots; a tie
				// uses buy. discountCoeff stays 1.0 unless the most recent calculate() of this
				// CalcMargin turned discounts on. calcLots is not reset here, so a helper must be
				// cleared before it is calculated again.
				double discountCoeff = 1.0;
				boolean isPairMR = rules.isPairMarginSupported();        		
				// An account coefficient above zero wins. Next comes the pair percent, but only
				// when pair margin is on and that percent is above zero. Last comes the rules
				// value scaled by 0.01, e.g. 2 becomes 0.02. The first two are used without that
				// scaling.
				double d = AccountRec.this.marginPercentCoefficient > 0
				? AccountRec.this.marginPercentCoefficient
						: (isPairMR && this.pair.getMarginPercent() > 0) 
						? this.pair.getMarginPercent() 
								: 0.01*rules.getMarginPercentCoeff();

				// Discount coeff
				if(CalcMargin.this.useDiscount)
					discountCoeff = AccountRec.this.getDiscountCoefficient(this.pair);

				double level1Coeff = 0.0, level2Coeff = 0.0;
				double level1 = 0.0, level2 = 0.0;

				if(isMarginLevelSupported())
				{
					level1Coeff = AccountRec.this.getLevelCoefficient1(this.pair);
					level2Coeff = AccountRec.this.getLevelCoefficient2(this.pair);

					level1 = AccountRec.this.getLevel1(this.pair);
					level2 = AccountRec.this.getLevel2(this.pair);
				}

				// Only the larger side is margined. For example, buy 3 and sell 5 gives 5 lots,
				// and the day lots are netted the same way. Since addLots also counts day lots in
				// the totals, totalDayLots never exceeds totalLots.
				this.totalDayLots = Math.max(dayLotsSell, dayLotsBuy);
				this.totalLots = Math.max(totalLotsSell, totalLotsBuy);

				// Level 2 runs before level 1, so the excess above level2 is taken first and the
				// band between level1 and level2 next; this relies on level2 >= level1. Whatever
				// stays in totalLots is then charged at the base rate. For example, with no
				// levels, 5 total lots, 2 day lots and discount 0.5, the lots factor is 0 + 5 -
				// 2*0.5 = 4, which is multiplied by index, d and lot size.
				if(isMarginLevelSupported())
				{
					/* First calculate level 2 (higher margin count lots)*/
					calForLevel(level2, level2Coeff, discountCoeff);

					/* Second calculate level 1 (higher margin count lots)*/
					calForLevel(level1, level1Coeff, discountCoeff);
				}

				// Inactive the day margin
				double result = (calcLots + totalLots - this.totalDayLots*(1-discountCoeff))*
				index*d*this.pair.getLotSize();

				// round result to multiplier
				return Util.roundRate(result, pair.getMultiplier());
			}

			/**
			 * Add direction position group per separate pair
			 * @param lot the lots of the trade
			 * @param buy trade direction
			 * @param isNew is trade created during this day
			 */
			void addLots(double lot, boolean buy, boolean isNew) {
				// A day lot is also added to the total for its direction below. Day lots are a
				// subset of the totals, not a separate bucket.
				if(isNew)
				{
					if(buy)
						dayLotsBuy += lot;
					else
						dayLotsSell += lot;
				}
				if(buy)
					totalLotsBuy += lot;
				else
					totalLotsSell += lot;
			}        	
		}
	}

	AccountRecList managedAccounts;

	/**
	 * The CalculateMargin object for calculate used margin.
	 * 
	 * @see #getUsedMargin()
	 */
	private CalcMargin margin;

	/**
	 * Reference to the global connect state object.
	 */
	private ApiDataContainer _apiData = null;
	/**
	 * The balance is the amount of cash in the account.
	 */
	private double balance = 0;

	/**
	 * The money owner is a string describing the owner of the account.
	 */
	private String moneyOwner = "";

	/**
	 * The customer Id (cznst) is always the same
	 * for all of the clients accounts.
	 */
	private String custID = "";

	/**
	 * The Used Margin is the total margin tied up in open trades.
	 */
	private double usedMargin = 0;

	/**
	 * Indicates if percentage margin is supported by the current account.
	 */
	private volatile boolean percentMarginSupported = false;

	/**
	 * Indicates if margin level coefficients have to be used.
	 */
	private volatile boolean useMarginLevel = false;

	/**
	 * Indicates if mariginSchedule coefficients may be used
	 */
	private volatile boolean useMarginSchedule = false;

	/**
	 * Account margin requirement percent for all pairs available in session.
	 */
	private double marginRequirement = -1.0;

	/**
	 * The MarginPercentCoefficient is trader margin percent
	 * coefficient of pa. If not present in xml - value -1
	 */
	private double marginPercentCoefficient = -1.0;

	/**
	 * The marginDiscountCoefficient is the trader min discount
	 * margin percent coefficient of pa.
	 * If not present in xml - value -1
	 */
	private double marginDiscountCoefficient = -1.0;

	/**
	 * <p>Indicates whether the account is currently being
	 * given a margin call.  You should <b>never</b> implement
	 * automatically closing the positions yourself!  Simply
	 * alert your users.</p>
	 */
	private String marginCall = "";
	/**
	 * The trader wheels range for trader operations.
	 */
	private double traderRange = 0.0;

	/**
	 * The group ID of the account.
	 */
	private String groupID = "";

	private int accountType = 0;

	/**
	 * Open percent markup.
	 */
	private double openMarkup = 0.0;

	/**
	 * Close percent markup.
	 */
	private double closeMarkup = 0.0;

	private Boolean active = null;

	/**
	 * Distance for conditional trades
	 */
	private double conditionalDistance = 0.0;

	/**
	 * Connect ID of cznst account performing a transaction.
	 */
	private String transactionID = "";

	/**
	 * Type/limitation for transactions accepted for cznst account.<br>
	 * 1 - 'readonly' - only transactions of 'r' type.
	 */
	private int transactionType = 0;

	/**
	 * Pay margin from account income
	 */
	private Double income = null;

	/**
	 * Show if true that use percent DA calculation
	 */
	private boolean usePercentDA = false;

	/**
	 * Container for trades array
	 */
	private final TradeRecList _trades = new TradeRecList();

	/**
	 * The group account in which this account is managed.
	 */
	AccountRec groupAccount = null;

	/**
	 * Reference to the all calculated fields array.
	 */
	private CalculatedFields _calcFields = null;

	PairTypesRecList pairTypes;

	/**
	 * Creates a new AccountRec.
	 * 
	 * @param apiData The reference to the global connect state object.
	 */
	public AccountRec(ApiDataContainer apiData) {
		super("acct_id");

		this._apiData = apiData;
		pairTypes = new PairTypesRecList();
	}

	private String moneyToString(double money){
		// Returns null when there is no connect state; otherwise the value is formatted with the
		// session's visible decimal digits.
		return this._apiData == null ? null : Util.rateToString(money, this._apiData.getRules()
				.getVisibleCurrencyDecimalDigits()) ;
	}

	/**
	 * @see cytalor.api.cmn.data.DataRow#parseAttributes(java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void parseAttributes(String qName, Attributes atts)
	throws ApiConvertException {
		if (qName.equals("account")) {
			// Execute it before other attributes
			super.parseAttributes(qName, atts);

			this.pairTypes.parseAttributes(qName, atts);

			// Most readers receive the field's current value as the fallback argument; income and
			// tr_type are read without one.
			this.balance = XMLUtil.getDouble(atts, this.balance, "balance");
			this.moneyOwner = XMLUtil.getString(atts, this.moneyOwner, "owner");
			this.custID = XMLUtil.getString(atts, this.custID, "cust_id");

			this.usedMargin = XMLUtil.getDouble(atts, this.usedMargin, "used_mrgn");
			this.percentMarginSupported = XMLUtil.getBoolean(atts, this.percentMarginSupported, "perc_mrgn");
			this.useMarginLevel = XMLUtil.getBoolean(atts, this.useMarginLevel, "ml");
			this.useMarginSchedule = XMLUtil.getBoolean(atts, this.useMarginSchedule, "ms");
			this.marginCall = XMLUtil.getString(atts, this.marginCall, "mrgncall_flg");

			this.traderRange = XMLUtil.getDouble(atts, this.traderRange, "tr");
			this.groupID = XMLUtil.getString(atts, this.groupID, "group_id");

			this.openMarkup = XMLUtil.getDouble(atts, this.openMarkup, "open_markup");
			this.closeMarkup = XMLUtil.getDouble(atts, this.closeMarkup, "close_markup");

			this.conditionalDistance = XMLUtil.getDouble(atts, this.conditionalDistance, "cond_distance");

			this.transactionID = XMLUtil.getString(atts, this.transactionID, "tr_id");
			this.transactionType = XMLUtil.getTrType(atts, "tr_type");

			// income
			this.income = XMLUtil.getDouble(atts, "income");

			this.accountType = XMLUtil.getAccType(atts, this.accountType, "acct_type");

			this.active = XMLUtil.getAccountState(atts, this.active, "acct_state");

			this.marginRequirement = XMLUtil.getEmptyDouble(atts, this.marginRequirement, "mr");
			this.marginPercentCoefficient = XMLUtil.getEmptyDouble(atts, this.marginPercentCoefficient, "mc");
			this.marginDiscountCoefficient = XMLUtil.getEmptyDouble(atts, this.marginDiscountCoefficient, "mdc");

			this.usePercentDA = XMLUtil.getBoolean(atts, this.usePercentDA, "use_pct_da");
		}
	}

	/**
	 * Gets the balance (the amount of cash currently in the account).
	 * 
	 * @return The balance.
	 */
	@Override
	public double getBalance() {
		// A group account reports the sum over its managed accounts. Markups, owner, customer ID
		// and range are taken from the first managed account.
		return this.isGroupAccount()? this.getCalcFields().getBalance() : this.balance;
	}

	/**
	 * Returns the money owner (a string describing the owner of the account).
	 * 
	 * @return The money owner.
	 */
	@Override
	public String getMoneyOwner() {
		return this.isGroupAccount()? this.getFirstManagedAccount().getMoneyOwner(): this.moneyOwner;
	}

	/**
	 * Gets the customer Id (cznst_id), which does not change for different 
	 * client accounts.
	 * 
	 * @return The connect customer Id.
	 */
	@Override
	public String getCustID()
	{
		return this.isGroupAccount()? this.getFirstManagedAccount().getCustID() : this.custID;
	}

	private double getMarginBase()
	{
		// Returns -1 without a connect state. Otherwise the base is equity, or the smaller of
		// balance and equity, depending on the session rule.
		return this._apiData == null ? -1 : 
			this._apiData.getRules().isUsableMarginFromEquity() ? getEquity(): Math.min(getBalance(), getEquity());
	}

	@Override
	/**
	 * Returns the usable margin available for opening new positions.
	 * 
	 * @return The usable margin.
	 * @exception ApiConvertException 
	 */
	public double getUsableMargin() throws ApiConvertException {
		return this.getMarginBase() - this.getUsedMargin();
	}    

	/**
	 * Returns the usable margin available for opening new positions or information.
	 * 
	 * @return <code>null</code> if there is no connect state object, otherwise the usable margin as a string.
	 * 
	 * @exception ApiConvertException 
	 */
	@Override
	public String getUsableMarginString() throws ApiConvertException {
		return this.moneyToString(this.getUsableMargin());
	}

	/**
	 * Returns the current Equity of the account.
	 * 
	 * @return The equity.
	 */
	@Override
	public double getEquity()
	{
		return this.getBalance() + this.getGrossProfitLoss();
	}

	/**
	 * Indicates whether the account is currently being
	 * given a margin call.  You should <b>never</b> implement
	 * automatically closing the positions yourself! Simply
	 * alert your users.
	 * 
	 * @return The margin call flag (the mrgncall_flg attribute in the xml-data).
	 */
	@Override
	public String getMarginCall()
	{
		return this.isGroupAccount()? this.getCalcFields().getMarginCall() : this.marginCall;
	}

	/**
	 * Returns the trader wheels range for trader operations.
	 * 
	 * @return The trader's range.
	 */
	@Override
	public Double getTraderRange()
	{
		return this.isGroupAccount()? this.getFirstManagedAccount().getTraderRange() : this.traderRange;
	}

	/**
	 * Returns the internal group ID (String) of the account 
	 * to which this account is managed.  Useful for grouping 
	 * accounts for the end user.
	 * 
	 * @return The group ID of this account.
	 */
	@Override
	public String getGroupID()
	{
		// This getter checks for a null first managed account; the other delegating getters do
		// not.
		return this.isGroupAccount() && this.getFirstManagedAccount() != null ? this.getFirstManagedAccount().getGroupID() : this.groupID;
	}

	/**
	 * Returns the account type in terms of the client access level.
	 * 
	 * @return The account type, or -1 if this is a group account.
	 */
	@Override
	public int getAccountType()
	{
		// Group accounts report -1 here and null for the active state.
		return this.isGroupAccount()? -1 : this.accountType;
	}
	/**
	 * Returns the account state: 'active' or 'inactive'.
	 * 
	 * @return An active state flag or <code>null</code> if undefined or 
	 * if this is group account.
	 */
	@Override
	public Boolean getActive()
	{
		return this.isGroupAccount()? null : this.active;
	}

	/**
	 * Distance for conditional trades.
	 * 
	 * @return The distance for conditional trades.
	 */
	@Override
	public Double getConditionalDistance()
	{
		return this.conditionalDistance;
	}

	/**
	 * Returns the transaction connect ID of the client account.
	 * 
	 * @return Transaction connect ID of the client account.
	 */
	@Override
	public String getTransactionID()
	{
		return this.transactionID;
	}

	/**
	 * Returns the transactions type available in the client account.
	 * 
	 * @return A transactions type available in the client account. 
	 * Now it has this view: <ul>
	 * <li> 0 - readwrite - all transactions </li>
	 * <li> 1 - readonly - only transactions of 'r' type</li>
	 * </ul>
	 */
	@Override
	public int getTransactionType()
	{
		return this.transactionType;
	}

	/**
	 * Accumulative (for all open positions) capital gain/loss.
	 * 
	 * @return Accumulative gain/loss for all open positions or zero.
	 */
	@Override
	public double getNetProfitLoss()
	{
		return this.getCalcFields().getNetProfitLoss();
	}

	/**
	 * Returns the profit/loss for all open positions of this account, expressed 
	 * in the secondary currency of the account.
	 * 
	 * @return Returns a composite representation of the p/l.
	 */
	@Override
	public double getProfitLoss()
	{
		return this.getCalcFields().getProfitLoss();
	}

	/**
	 * Returns the profit/loss for all open positions of this account, expressed 
	 * in the secondary currency of the account.
	 * 
	 * @return Returns a composite representation of the p/l.
	 */
	@Override
	public String getProfitLossString()
	{
		return this.moneyToString(this.getProfitLoss());
	}

	/**
	 * Returns the total fee for all open positions of the account, expressed 
	 * in the secondary currency of the account.
	 * 
	 * @return The fee.
	 */
	@Override
	public double getFee()
	{
		return this.getCalcFields().getFee();
	}

	/**
	 * Returns the total commission for all open positions in a parsed 
	 * representation, expressed in the secondary currency of the account.
	 * 
	 * @return The commission.
	 */
	@Override
	public double getCommission()
	{
		return this.getCalcFields().getCommission();
	}

	/**
	 * Returns a parsed representation of the total capital difference between 
	 * the ASK and BID prices for all open positions of this account, 
	 * expressed in the secondary currency of the account.
	 * 
	 * @return The premium.
	 */
	@Override
	public double getPremium() {
		return this.getCalcFields().getPremium();
	}

	/**
	 * Returns a number of account's open positions.
	 * 
	 * @return The number of open positions or zero.
	 */
	@Override
	public int getOpenPositions()
	{
		return this.isGroupAccount()? this.getCalcFields().getOpenPositions() : this._trades.getCount();
	}

	/**
	 * Open percent markup.
	 * 
	 * @return A value of open percent markup.
	 */
	@Override
	public double getOpenMarkup()
	{
		return this.isGroupAccount()? this.getFirstManagedAccount().getOpenMarkup() : this.openMarkup;
	}

	/**
	 * Close percent markup.
	 * 
	 * @return A value of close percent markup.
	 */
	@Override
	public double getCloseMarkup()
	{
		return this.isGroupAccount()? this.getFirstManagedAccount().getCloseMarkup() : this.closeMarkup;
	}

	// Common methods and properties
	private void updateParentData()
	{
		String parent = this.getParentGroupAccountId();
		if( !Util.isEmptyString(parent) )
		{
			AccountRec acc = this._apiData.getAccounts().getAccountRec(parent);
			acc.update();
		}
	}

	private synchronized AccountRec getFirstManagedAccount() {
		return (AccountRec)this.managedAccounts.getFirstRec();
	}

	/**
	 * Marks both the used margin and the cached totals stale. Each of them also marks the group
	 * account.
	 */
	synchronized void update() {
		this.setNeedUpdate();        
		this.getCalcFields().setNeedUpdate(true);
	}

	public void setNeedUpdate() {
		this.getCalcMargin().setNeedUpdate(true);
	}

	private boolean isPercentageMarginSupported() {
		return this.percentMarginSupported;
	}

	private boolean isMarginLevelSupported() {
		return this.useMarginLevel;
	}

	private boolean isMarginScheduleSupported() {
		return this.useMarginSchedule;
	}

	@Override
	/**
	 * 
	 * Principal sum accounting for all open positions in this account.
	 * 
	 * @return Returns a composite representation of the principal sum.
	 * @exception ApiConvertException 
	 */
	public double getUsedMargin() throws ApiConvertException {
		return this.getCalcMargin().getUsedMargin();
	}

	synchronized CalcMargin getCalcMargin()
	{
		// Created on first use. CalcMargin reads _apiData.getRules() while it is constructed, so
		// _apiData must be set by then.
		if(this.margin == null)
			this.margin = new CalcMargin();
		return this.margin;
	}

	Double getLots(String ID, int bs)
	{
		Double result = 0.0;
		// In percentage mode the totals come from the last calculate(). Otherwise the trades are
		// scanned directly, where bs -1 means both directions and a null ID means all pairs.
		if(isPercentageMarginSupported())        	
			result = this.getCalcMargin().getLots(ID, bs);
		else
		{
			TradeRec trade;
			PairRec pair;
			Enumeration<TradeRec> enumeration =  this._trades.getEnumeration();
			while (enumeration.hasMoreElements()) {
				trade = enumeration.nextElement();
				pair = trade.getPairRec();

				if(bs == -1 || bs == trade.getBuySell())
					if(ID == null || ID.equals(pair.getID()))
						result+=trade.getLotCount();
			} 
		}        
		return result;
	}

	/**
	 * Calculate DA
	 * @param base base sum for calculation (equity or balance for option)
	 * @param part the amount of the operation
	 * @param pair the pair object
	 * @param MR margin percent requirement (with multiply day or night coefficient) 
	 * @param commission the amount of the commission
	 * @param fee the amount of the fees
	 * @param pl the amount of the P/L in the one unit
	 * @param level1 the margin level 1
	 * @param level2 the margin level 2
	 * @return calculated result
	 */
	double calculateDA(double base, double part, PairRec pair, double MR, 
			double commission, double fee, double pl,
			double level1, double level2)
	{
		// Calculate DA for first part (part1)
		double part1 = (base - pair.getOpenCharge())/part;

		// Handle if margin support level feature
		if(isMarginLevelSupported())
		{
			// part1 starts as the number of lots the base covers at part per lot. For example,
			// base 1000, open charge 0 and part 50 give 20; with levels off, that is the result.
			if(part1>level1)
			{        		
				part1 = (base - pair.getOpenCharge() - level1*part)/
				(getLevelCoefficient1(pair)*MR+commission+fee-pl);	

				if(part1 + level1 > level2)
					part1 = (base - pair.getOpenCharge() - level1*part - level2*part)/
					(getLevelCoefficient2(pair)*MR+commission+fee-pl);
				else
					part1 += level1;
			}
			else
				part1 += level1;
		}
		return part1;
	}

	/**
	 * Calculates the default amount in percent mode: finds the base sum from
	 * the usable margin and the existing positions of the pair, divides it by
	 * the cost of one lot and applies the trader range. If the result is below
	 * one lot, returns 1 when the usable margin covers one lot, otherwise 0.
	 * @param ID the pair id
	 * @param bs buy/sell direction
	 * @return calculated DA for this pair & direction for current state of account
	 * @throws ApiConvertException 
	 */
	Double calculateDefaultAmount(String ID, int bs) throws ApiConvertException
	{            	
		double usableMargin = getUsableMargin();
		PairRec pair = _apiData.getPairs().getPairRec(ID); 

		// At first calculate all part for formula

		// Get margin requirement 
		double MR = getMarginRequirement(pair);                	
		// Get commission value (with respect of commission type)
		double commission = pair.tryCalculatePercentValue(pair.getCommission(), pair.usePercentCommission(), bs);
		// Get fees value (with respect of fee type)
		double fee = pair.tryCalculatePercentValue(pair.getFee(), pair.usePercentFee(), bs);            	
		// Get PL, either for a long or short position: getPL(BuySell, is_price)
		double pl = pair.getPL(bs, 1);

		double level1 = getLevel1(pair);
		double level2 = getLevel2(pair);

		// In percentage mode the two getLots calls below read the totals kept from the last
		// calculate(). They must come before the filtered calculate() calls further down, which
		// rebuild that map.
		int opositeBS = bs == 0 ? 1 : 0;

		// Summary opposite lots
		double opositeLots = getLots(ID, opositeBS); 
		// Summary lots in this direction
		double lots = getLots(ID, bs); 

		double base = 0.0;
		// part is the cost of one lot: requirement plus commission plus fee, minus the per-unit
		// P/L.
		double part =  MR+commission+fee-pl;

		// Chooses the sum available for new lots. With only opposite lots under entire hedging,
		// their margin is added back. With both sides under entire hedging, the base is the usable
		// margin only if this side is larger, else the balance less this side's margin. Without
		// entire hedging, twice the margin of all the pair's trades is added. If no branch
		// matches, base stays 0.
		if(opositeLots ==0 && lots>=0){
			base = usableMargin;
		} else if(opositeLots>0 && lots==0 && _apiData.getRules().getEntireHedging()){
			base = usableMargin + getCalcMargin().calculate(ID, opositeBS);
		}
		else if(opositeLots > 0 && lots > 0 && _apiData.getRules().getEntireHedging()){
			if(lots > opositeLots)                    
				base = usableMargin;
			else
				base = balance - getCalcMargin().calculate(ID, bs);
		}
		else if((opositeLots > 0 || lots >0 ) && !_apiData.getRules().getEntireHedging() ){
			base = usableMargin + 2*getCalcMargin().calculate(ID, -1);
		}

		// Handle if margin support day feature
		if(_apiData.getRules().isDayCoeffSupported())
			MR*=this.getDiscountCoefficient(pair);
		// Handle if margin support night feature
		if(isNight() && isMarginScheduleSupported())
			MR*=_apiData.getRules().getMarginNightCoeff();

		// part was computed before the day and night coefficients were applied to MR. Only the
		// level branches of calculateDA see the adjusted MR.
		double result = calculateDA(base, part, pair, MR, commission, fee, pl, level1, level2);            	

		//  Multiply trader wheels
		result *= traderRange/100.0;            	

		// Allow minimum of 1 lot
		if(result < 1){
			// A one-lot day helper gives the margin of a single lot. The result becomes 1 only if
			// the usable margin covers that lot, else 0. Trader range reduces the amount before
			// this check, e.g. 20 lots at range 50 gives 10.
			CalcMargin.MarginHelper helper = getCalcMargin().new MarginHelper(pair);
			helper.addLots(1.0, bs == 0, true);
			double oneLotUsedMargin = helper.calculate();
			if(usableMargin >= oneLotUsedMargin)
				result = 1.0;
			else
				result = 0;
		}
		return result;
	}

	/**
	 * Recalculates the suggested default amount for the given pair and 
	 * buy/sell direction.
	 * 
	 * @param ID Pair ID (used for margin calculation).
	 * @param bs Direction (used for spread surcharge calculation).
	 * @return The calculated amount.
	 * @exception ApiConvertException 
	 */
	public Double getDefaultAmount(String ID, int bs) throws ApiConvertException {
		
		/* If defAmount in percent */
		return usePercentDA ? calculateDefaultAmount(ID, bs) : Double.valueOf(this.traderRange);
	}

	@Override
	public DefaultAmountInfo getDefaultAmount() {
		return new DefaultAmountInfoRec(this.traderRange, this.usePercentDA);
	}

	/**
	 * Gets a percentage of margin required to make and to maintain positions 
	 * (expressed as cents per dollar).
	 * 
	 * @return The margin requirement.
	 */
	public double getMarginRequirement(PairRec pair) {
		double result;
		if(isPercentageMarginSupported() || 
				(_apiData.getRules().isPairMarginSupported() && pair.isPercentageMarginSupported()))
		{
			// In percentage mode the requirement is the margin of one buy lot marked as a day lot.
			// A discount applies only if the last calculate() enabled it.
			CalcMargin.MarginHelper helper = this.getCalcMargin().new MarginHelper(pair);
			helper.addLots(1.0, true, true);
			result = helper.calculate();
		}
		else
		{
			// The account's own mr is used when above zero, next the pair's value when pair margin
			// is on, else the session value.
			result = this.marginRequirement > 0 
			? this.marginRequirement 
					: _apiData.getRules().isPairMarginSupported() 
					? pair.getMarginRequirement() 
							: _apiData.getRules().getMarginRequirement();
		}
		return result;
	}

	double getLevel1(PairRec pair)
	{ 
		// A pair level or coefficient is used only when pair margin is on and the value is above
		// zero; otherwise the session value is used. The same holds for the three methods below.
		return _apiData.getRules().isPairMarginSupported() && pair.getMarginLevel1() > 0 ? pair.getMarginLevel1() : _apiData.getRules().getMarginLevel_1();
	}

	double getLevelCoefficient1(PairRec pair)
	{
		return _apiData.getRules().isPairMarginSupported() && pair.getMarginCoeff1() > 0  ? pair.getMarginCoeff1() : _apiData.getRules().getMarginCoefficientLevel_1();
	}

	double getLevel2(PairRec pair)
	{  
		return _apiData.getRules().isPairMarginSupported() && pair.getMarginLevel2() > 0 ? pair.getMarginLevel2() : _apiData.getRules().getMarginLevel_2();
	}

	double getLevelCoefficient2(PairRec pair)
	{
		return _apiData.getRules().isPairMarginSupported() && pair.getMarginCoeff2() > 0 ? pair.getMarginCoeff2() : _apiData.getRules().getMarginCoefficientLevel_2();
	}

	double getDiscountCoefficient(PairRec pair)
	{        
		// Same precedence as the requirement: account mdc above zero, then a positive pair value
		// under pair margin, then the session day coefficient.
		return  this.marginDiscountCoefficient > 0
		? this.marginDiscountCoefficient
				: _apiData.getRules().isPairMarginSupported() && pair.getMarginDiscountCoefficient() > 0
				? pair.getMarginDiscountCoefficient()
						: _apiData.getRules().getDayMarginCoeff();
	}

	/**
	 * Uses the session's open and close times. It is evaluated on each call and not cached.
	 */
	boolean isNight() throws ApiConvertException                
	{
		Date open = _apiData.getRules().getOpenDayTime();
		Date close = _apiData.getRules().getCloseDayTime();            	
		return Util.isNight(close, open);
	}

	private synchronized CalculatedFields getCalcFields() {
		if (this._calcFields == null) {
			this._calcFields = new CalculatedFields();
		}
		return this._calcFields;
	}


	/**
	 * Indicates if the account is a master account, managing other accounts.
	 * 
	 * @return <code>true</code> if this account is a master account managing 
	 * other accounts; <code>false</code> otherwise.
	 */
	@Override
	public synchronized boolean isGroupAccount() 
	{
		return this.managedAccounts != null;
	}

	/**
	 * Indicates if the account is managed by a principal level (master) account.
	 * 
	 * @return <code>true</code> if this account is managed by a principal 
	 * level (master) account; <code>false</code> otherwise.
	 */
	@Override
	public boolean isManagedAccount()
	{
		// Only a non-group account with a non-empty group ID counts as managed.
		return !isGroupAccount() && !this.groupID.equals("");
	}

	/**
	 * Returns a Connect ID of the group account in which this account is managed.
	 * 
	 * @return The group's connect ID or <code>null</code> if undefined.
	 */
	@Override
	public String getParentGroupAccountId()
	{
		return this.groupAccount != null ? this.groupAccount.getID() : null;
	}

	synchronized void addManagedAccount(AccountRec managedAccount)
	{

		// Creating the list is what makes this a group account. The list is kept even when it
		// becomes empty.
		if(this.managedAccounts == null)
			this.managedAccounts = new AccountRecList();

		// The main part of data (keys) is the same as managed account, for this we check the presence of such account in the data  
		if(!this.managedAccounts.getRows().containsKey(managedAccount.getID()))
			this.managedAccounts.addRow(managedAccount);
		managedAccount.groupAccount = this; 
	}

	synchronized void removeManagedAccount(AccountRec managedAccount)
	{
		if(this.managedAccounts != null)
		{
			// Clearing groupID makes isManagedAccount return false for the removed account.
			managedAccount.groupAccount = null;
			managedAccount.groupID = "";
			this.managedAccounts.removeRow(managedAccount); 
		}
	}

	/**
	 * Gets an income paid from account to reserve or pay margin.
	 * 
	 * @return The account income or <code>null</code> if undefined.
	 */
	@Override
	public Double getIncome()
	{
		return this.income;
	}

	/**
	 * Clones this AccountRec into a separate object.
	 * 
	 * @return The newly cloned AccountRec.
	 */
	@Override
	public Account cloneObj() {
		return (Account)this.cloneData();
	}

	/**
	 * Returns the total open charge for all open positions or zero.
	 * 
	 * @return The total open charge or zero.
	 */
	@Override
	public double getOpenCharge()
	{
		return this.getCalcFields().getOpenCharge();
	}

	/**
	 * Returns the total open charge in parsed representation.
	 * 
	 * @return The total open charge in parsed representation.
	 */
	@Override
	public String getOpenChargeString()
	{
		return this.moneyToString(getOpenCharge());
	}

	/**
	 * Returns the total close charge or zero.
	 * 
	 * @return The total close charge or zero.
	 */
	@Override
	public double getCloseCharge()
	{
		return this.getCalcFields().getCloseCharge();
	}	
	void newTrade(TradeRec trade, boolean isMessage)
	{
		this._trades.addRow(trade);
		// Totals are marked stale only for trades that arrive by message; other additions leave
		// the flags unchanged.
		if (isMessage) this.update();

	}
	void removeTrade(TradeRec trade)
	{		
		this._trades.removeRow(trade);
		this.update();		
	}
	void updateTrade()
	{	      
		this.update();  	
	}
	/**
	 * Method to calculate the gross Profit Loss (without deducting commisions and fess).
	 * @return the gross p/l.
	 */
	private double getGrossProfitLoss()
	{
		return this.getCalcFields().getGrossProfitLoss();
	}

	String getInternalID()
	{
		return this.isGroupAccount() ? this.getFirstManagedAccount().getGroupID() : null;
	}

	@Override
	public String getID() {
		// A group account without its own ID takes "m" followed by the first managed account's
		// group ID. It is stored once and not derived again.
		if (Util.isEmptyString(super.getID()) && isGroupAccount())
			super.setID("m" + getFirstManagedAccount().getGroupID());
		return super.getID();
	}

	@Override
	public AccountList getManagedAccounts() {
		return this.managedAccounts;
	}

	@Override
	public String getBalanceString()
	{
		return this.moneyToString(getBalance());
	}

	@Override
	public String getEquityString()
	{
		return this.moneyToString(getEquity());
	}

	@Override
	public String getUsedMarginString() throws ApiConvertException
	{
		return this.moneyToString(getUsedMargin());
	}

	@Override
	public String getNetProfitLossString()
	{
		return this.moneyToString(getNetProfitLoss());
	}	

	// Overide DataRow methods
	@Override
	public void onDeleteMessage(MessageInterface message)
	throws ApiServerException, ApiParseException, ApiConnectException {
		// The clone receives the delete message, so listeners get the account with the message
		// applied. This row is then marked stale and removed.
		AccountRec oldAccount = (AccountRec)this.cloneObj();

		oldAccount.parseMessage(this._apiData, message);

		this.update();        
		_apiData.getAccounts().removeAccount(this);
		_apiData.getNotifier().fireDeleteAccount(oldAccount);
	}

	@Override
	public void onFieldChangeMessage(MessageInterface message)
	throws ApiServerException, ApiParseException, ApiConnectException {        
	}

	@Override
	public void onInsertMessage(MessageInterface message)
	throws ApiServerException, ApiParseException, ApiConnectException {        
		this.parseMessage(_apiData, message);        
		this.update();
		_apiData.getAccounts().addAccount(this, true);
		_apiData.getNotifier().fireNewAccount(this);        
	}

	@Override
	public void onUpdateMessage(MessageInterface message)
	throws ApiServerException, ApiParseException, ApiConnectException {        
		// The clone is taken before parsing, so processGroupAccount and the listeners get the
		// values held before this message.
		Account oldAccount = this.cloneObj();

		this.parseMessage(_apiData, message);
		_apiData.getAccounts().processGroupAccount(this, (AccountRec)oldAccount);
		this.update();

		_apiData.getNotifier().fireUpdateAccount(this, oldAccount);
	}
	@Override
	public PairTypesList getPairTypes() {
		if (isGroupAccount()) {
			// For a group account the list is rebuilt from the managed accounts on every call.
			this.pairTypes = new PairTypesRecList();

			Enumeration<AccountRec> en1 = this.managedAccounts.getEnumeration();
			while (en1.hasMoreElements()) {
				Enumeration<String> en = en1.nextElement().getPairTypes().getEnumeration();
				while (en.hasMoreElements()) {
					this.pairTypes.add(en.nextElement());
				}
			}
			return this.pairTypes;    		
		} else {
			return this.pairTypes;
		}
	}

	/**
	 * Show if true that use percent DA calculation
	 * @return true if need use percent based DA calculation
	 */
	@Override
	public boolean isUsePercentDA() {
		return usePercentDA;
	}
}
