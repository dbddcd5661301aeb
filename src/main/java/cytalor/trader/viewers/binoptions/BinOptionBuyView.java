/*
 * Screen for placing a higher/lower binary option bet on the service's current pair. onCreate
 * wires the views and listeners. onApiServiceConnected then loads the pair, the expiration, the
 * betting rules, the payout and the eligible accounts, and fills in the labels. The inc/dec
 * buttons and the amount editor keep amountValue inside [betMin, betMax] and re-derive the shown
 * payout from it. OK submits the bet through the service API on a worker thread and closes the
 * screen, and the API listener keeps the displayed rate in step with pair updates.
 */
package cytalor.trader.viewers.binoptions;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.enums.BOExpirationType;
import cytalor.api.exceptions.ApiException;
import cytalor.api.interfaces.Account;
import cytalor.api.interfaces.ApiListener;
import cytalor.api.interfaces.BinaryOption;
import cytalor.api.interfaces.BinaryOptionExpirationDate;
import cytalor.api.interfaces.Pair;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivity;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class BinOptionBuyView extends AbstractActivityTrading {
	/**
	 * Pair being bet on, taken from the service in onApiServiceConnected; pair updates are matched
	 * against its ID.
	 */
	Pair _pair;
	String pairNameValue;
	TextView pairName, expiresDate, currentRate, premium, betText, pairNameText, directionText, rateText, expiresText;
	Double rateValue;
	Date expDateValue;
	/**
	 * Both percentages are whole-number percents, so 80 means 80%; consolationPercent is converted
	 * from the pair's fractional value.
	 */
	double premiumValue, consolationValue, payoutPercent, consolationPercent;
	Spinner accountSpinner;

	ArrayAdapter<String> accountsAdapter;
	EditText betsAmount;
	Button okButton, cancelButton;
	RadioButton aboveRadio, belowRadio;
	/**
	 * amountValue is the bet currently shown; betMin, betMax and betStep come from the API rules,
	 * with fallbacks when a rule does not parse as an integer.
	 */
	int amountValue, betMax, betMin, betStep;
	ImageButton inc, dec;
	boolean isBelow;
	SimpleDateFormat curDateFormat;
	BinaryOptionExpirationDate expDate;

	SimpleDateFormat intradayFormat = new SimpleDateFormat("HH:mm");
	SimpleDateFormat dailyFormat = new SimpleDateFormat("dd/MM HH:mm");

	/**
	 * Empty until createBinaryOption returns; it is written under newOptionIdLock from the worker
	 * thread.
	 */
	String newOptionId = "";
	private final Object newOptionIdLock = new Object();
	
	@Override
	protected ApiListener getApiListener() {
		return new DefaultApiListener(){

			@Override
			public void updatePair(final Pair newPair, Pair oldPair) {
				// Only updates for the pair on screen are used; the sell rate is stored even while
				// hidden, so it is current when the activity returns.
				if(newPair.getID().equals(_pair.getID())) {
					rateValue = newPair.getSellRate();
					if(isActivityVisiable())
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								currentRate.setText(Double.toString(rateValue));
								rateText.setText(Double.toString(rateValue));

							}
						});
						
				}
			}

		};


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.buy_binary_layout ,
				R.layout.custom_title, R.string.Bets);
		closableOnBranchClose = true;
		pairName =  (TextView)findViewById(R.id.pairName);
		expiresDate =  (TextView)findViewById(R.id.expiresDate);
		currentRate =  (TextView)findViewById(R.id.currentRate);
		premium =  (TextView)findViewById(R.id.payout);
		betText =  (TextView)findViewById(R.id.betText);
		pairNameText =  (TextView)findViewById(R.id.pairNameText);
		directionText =  (TextView)findViewById(R.id.directionText);
		rateText =  (TextView)findViewById(R.id.rateText);
		expiresText =  (TextView)findViewById(R.id.expiresText);
		accountSpinner = (Spinner)findViewById(R.id.accountsSpinner);
		betsAmount =  (EditText)findViewById(R.id.value);
		inc = (ImageButton)findViewById(R.id.inc);
		dec = (ImageButton)findViewById(R.id.dec);
		aboveRadio = (RadioButton)findViewById(R.id.aboveRadio);
		belowRadio = (RadioButton)findViewById(R.id.belowRadio);
		okButton = (Button)findViewById(R.id.OK);
		cancelButton = (Button)findViewById(R.id.Cancel);
		// The "call_put" extra picks the initial direction: "PUT" means a bet on the rate going
		// lower, anything else means higher.
		isBelow = getIntent().getExtras().getString("call_put").equals("PUT");
		aboveRadio.setChecked(!isBelow);
		belowRadio.setChecked(isBelow);
		if(isBelow) directionText.setText(R.string.lower);
		else directionText.setText(R.string.higher);

		
		accountsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		accountsAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		accountSpinner.setAdapter(accountsAdapter);
		accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Adapter items are account IDs, so the selected string is passed straight to the
				// service as the new current account.
				String selectedAccId = accountsAdapter.getItem(position);
                if(!getService().getCurrentAccount().getID().equals(selectedAccId))
				    getService().setCurrentAccount(selectedAccId);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		aboveRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the partner radio fires its listener with isChecked false, which does
				// nothing, so the two listeners cannot loop.
				if(isChecked) {
					belowRadio.setChecked(false);
					directionText.setText(R.string.higher);
					isBelow = false;
				}

			}
		});
		
		belowRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					aboveRadio.setChecked(false);
					directionText.setText(R.string.lower);
					isBelow = true;
				}

			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Parsing here only rejects non-numeric text; the result is discarded.
					Integer.parseInt(betsAmount.getText().toString());
				}catch(NumberFormatException e) {
					showMessageBox("Bad amount value");
					return;
				}
				// Invokes the editor listener below, so the typed amount is clamped and rounded
				// onto the step grid before it is read for the order.
				betsAmount.onEditorAction(EditorInfo.IME_ACTION_DONE);
				if(accountSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
					showMessageBox( getResources().getString(R.string.no_accounts_for_trading));
					return;
				}
				// Bets are refused once the expiration's stop-bet time is already past the server
				// clock, not the device clock.
				if(expDate.getStopBetDate().before(
						getService().serverTime()))
					showMessageBox( getResources().getString(R.string.Info),
							String.format( getResources().getString(R.string.trading_on_pair_is_closed),
									_pair.getName()));
				else
					callMethodInThread(getResources().getString(
							R.string.Creating_Please_wait),new AbstractActivity.Methods() {

						@Override
						public String method() throws ApiException {
							synchronized (newOptionIdLock) {
								// Direction is sent as 0 for below (put) and 1 for above (call).
								// The amount is re-read from the text field, which step 180 has
								// just normalised.
								newOptionId = getService().getApi().createBinaryOption(
										accountsAdapter.getItem(accountSpinner.getSelectedItemPosition()),
										_pair.getID(),
										Integer.parseInt(betsAmount.getText().toString()),
										getService().getCurExpType(),
										isBelow ? 0 : 1, null);
								}
							// The screen closes right after the option is created on the worker
							// thread.
							finish();
							return "";
						}

					});
			}
		});
		
		inc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps up by one betStep and caps at betMax. Since betMax is floored to the step
				// grid, the cap stays on a step multiple when betMin is one.
				amountValue += betStep;
				if(amountValue > betMax) amountValue = betMax;
				betsAmount.setText(Integer.toString(amountValue));
				betText.setText(Integer.toString(amountValue));
				// Shown payout is the stake plus the win percent: 100 at 80% gives 100 × 1.8 =
				// 180.00. A 5% consolation adds "/5.00", giving "180.00/5.00".
				premiumValue = amountValue * (1 + payoutPercent/100);
				consolationValue = amountValue * (consolationPercent/100);
				premium.setText(new BigDecimal(premiumValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString() +
					(consolationValue>0? "/"+new BigDecimal(consolationValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString(): ""));
			}
		});
		
		dec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				amountValue -= betStep;
				// Mirror of the increment: steps down and floors at betMin.
				if(amountValue < betMin) amountValue = betMin;
				betsAmount.setText(Integer.toString(amountValue));
				betText.setText(Integer.toString(amountValue));
				premiumValue = amountValue * (1 + payoutPercent/100);
				consolationValue = amountValue * (consolationPercent/100);
				premium.setText(new BigDecimal(premiumValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString() +
						(consolationValue>0? "/"+new BigDecimal(consolationValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString(): ""));
			}
		});
		
		betsAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				int newAmountValue;
				
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					try {
						newAmountValue = Integer.parseInt(betsAmount.getText().toString());
					}catch(NumberFormatException e) {
						// Non-numeric input is replaced by the last valid amount and nothing else
						// changes.
						betsAmount.setText(Integer.toString(amountValue));
						return false;
					}
					// Values above betMax or below betMin are clamped. A value off the step grid
					// is rounded up: with step 5, 23 gives (23/5)×5 + 5 = 25. Because betMax was
					// floored to a step multiple, rounding up never passes it.
					if(newAmountValue > betMax) amountValue = betMax;
					else
					if(newAmountValue < betMin) amountValue = betMin;
					else
					if((newAmountValue % betStep)==0)
						amountValue = newAmountValue;
					else 
						// round up to the next multiple of the bet step
						amountValue = ((newAmountValue/betStep) * betStep) + betStep;
					betsAmount.setText(Integer.toString(amountValue));
					betText.setText(Integer.toString(amountValue));
					premiumValue = amountValue * (1 + payoutPercent/100);
					consolationValue = amountValue * (consolationPercent/100);
					premium.setText(new BigDecimal(premiumValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString() +
							(consolationValue>0? "/"+new BigDecimal(consolationValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString(): ""));
				}
				// Returning false lets the default IME handling (such as closing the keyboard)
				// still run.
				return false;
			}
		});
	}

	@Override
	protected void onApiServiceConnected() {
		super.onApiServiceConnected();
		_pair = getService().getCurrentPair();
		String custID = getService().getCurrentAccount().getCustID();
		expDate =  _pair.getBinaryOptionExpirationDate(getService().getCurExpType());
		expDateValue = expDate.getExpirationDate();
		// Replaced by betMin once the rules are read, at step 309.
		amountValue = 100;
		try {
			// An unparsable step falls back to 1, so the divisions and modulo by betStep never
			// divide by zero.
			betStep = Integer.parseInt(getService().getApi().getRules().getBetStep());
		} catch (NumberFormatException e) {
			betStep = 1;
		}
		try {
			betMax = Integer.parseInt(getService().getApi().getRules().getMaxBetAmount());
			// Floors the maximum to a step multiple: max 1003 with step 5 gives 1000.
			betMax = (betMax/betStep) * betStep;
		} catch (NumberFormatException e) {
			betMax = Integer.MAX_VALUE;
		}
		try {
			betMin = Integer.parseInt(getService().getApi().getRules().getMinBetAmount());
		} catch (NumberFormatException e) {
			betMin = 0;
		}
		try {
			Integer.parseInt(getService().getApi().getRules().getCumPremiumLimit());
		} catch (NumberFormatException e) {
		}
		try {
			Integer.parseInt(getService().getApi().getRules().getCumPremiumLimitTotal());
		} catch (NumberFormatException e) {
		}
		// A missing or zero minimum becomes one step, so the smallest bet is never zero.
		if(betMin == 0) betMin += betStep;
		amountValue = betMin;
		try {
			payoutPercent = getService().getApi().getBinaryOptionPayout(_pair.getID(), getService().getCurExpType(), custID);
		} catch (ApiException e) {
			// If the API payout call fails, the pair's minimum win payout (a fraction) is turned
			// into a truncated whole percent.
			payoutPercent = (int)(_pair.getMinWinPayout()*100);
		}
		consolationPercent = _pair.getConsolationPayout()*100;
		betText.setText(Integer.toString(amountValue));
		betsAmount.setText(Integer.toString(betMin));
		pairNameValue = _pair.getName();
		rateValue = _pair.getSellRate();
		premiumValue = amountValue * (1 + payoutPercent/100);
		consolationValue = amountValue * (consolationPercent/100);
		currentRate.setText(Double.toString(rateValue));
		rateText.setText(Double.toString(rateValue));
		pairName.setText(pairNameValue);
		pairNameText.setText(pairNameValue);
		// Intraday expirations show only the time; other types also show day and month.
		curDateFormat = getService().getCurExpType().equals(
				BOExpirationType.INTRADAY) ? intradayFormat : dailyFormat;
		expiresDate.setText(curDateFormat.format(expDateValue));
		expiresText.setText(curDateFormat.format(expDateValue));
		premium.setText(new BigDecimal(premiumValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString() +
				(consolationValue>0? "/"+new BigDecimal(consolationValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString(): ""));

		for (Enumeration accEn = getService().getApi().getAccounts().getEnumeration(); accEn.hasMoreElements();) {
			Account acc = (Account) accEn.nextElement();
			// Only non-group accounts are offered, and of those only accounts allowed to trade
			// this pair's type, unless the rules grant access to all pair types.
			if(!acc.isGroupAccount() && (getService().getApi().getRules().isAllPairTypesAccess() ||
					acc.getPairTypes().contains(_pair.getType())))
				accountsAdapter.add(acc.getID());
		}

        if(accountsAdapter.getCount() == 0)
        	showMessageBox( getResources().getString(R.string.no_accounts_for_trading));

		Account currAcc = getService().getCurrentAccount();
		int pos = accountsAdapter.getPosition(currAcc.getID());
		// Moves the spinner to the service's current account when it is in the list past the first
		// entry.
		if(pos > 0)	accountSpinner.setSelection(pos);

	}
	/**
	 * Estimates the largest stake allowed by premium limits. It sums the cost of options with
	 * status 1 for this pair and for all pairs, and each limit that is not positive counts as
	 * unlimited. For example: betMax 1000 at 80% allows premium 1800. A per-pair limit of 1000
	 * with 400 already used leaves 600. The result is then 600 / 1.8 = 333.
	 */
	private int getMaximumBetValue(int betMax, int betPremiumMax,
			int betPremiumMaxTotal) {
		BinaryOption opt;
		double moneyLim;
		double curPremium = 0;
		double curPremiumTotal = 0;
		for (Enumeration<?> optEn = getService().getApi().getBinaryOptions().getEnumeration(); optEn.hasMoreElements();) {
			opt = (BinaryOption) optEn.nextElement();
			if(opt.getStatus() == 1) {
				if(opt.getPairID().equals(_pair.getID()))
					curPremium += opt.getCost();
				curPremiumTotal += opt.getCost();
			}
		}
		double premiumLimPerPair = Double.MAX_VALUE;
		if(betPremiumMax > 0) 
			premiumLimPerPair = betPremiumMax - curPremium;
		double premiumLimTotal = Double.MAX_VALUE;
		if(betPremiumMaxTotal > 0) 
			premiumLimTotal = betPremiumMaxTotal - curPremiumTotal;
		double premiumLim1 = Math.min(premiumLimPerPair, premiumLimTotal);
		double premiumLim2 = Double.MAX_VALUE;
		if(betMax > 0) 
			premiumLim2 = betMax * (1 + payoutPercent/100);
		moneyLim = Math.min(premiumLim1, premiumLim2);
		// Turns the premium cap back into a stake by dividing out the payout factor; the cast
		// truncates.
		return (int) (moneyLim / (1 + payoutPercent/100));
	}

	/**
	 * Returns the ID from the last successful creation, or the empty string before one.
	 */
	public String getNewOptionId() {
		return newOptionId;
	}

}
