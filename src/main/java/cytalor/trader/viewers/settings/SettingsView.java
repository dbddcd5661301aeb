package cytalor.trader.viewers.settings;

import cytalor.api.defaults.DefaultApiListener;
import cytalor.api.exceptions.ApiRestrictedException;
import cytalor.api.interfaces.ApiListener;
import cytalor.trader.GuiUtils;
import cytalor.trader.LoginPanel;
import cytalor.trader.R;
import cytalor.trader.viewers.AbstractActivityTrading;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Settings screen with two groups of values: per-user trading preferences (trader range, default
 * stop and limit, history count, sort order, two-decimal display) and app-wide proxy settings. The
 * user values go in a preferences file named after the logged-in user's ID, so each user keeps
 * separate values. Each edit dialog validates its input, writes the field, then calls update(),
 * which persists every user field and refreshes the labels. The user group stays hidden until
 * onApiServiceConnected sees a nonzero API status. Proxy settings are read in onCreate and can be
 * edited while logged out.
 */
public class SettingsView extends AbstractActivityTrading {

	/**
	 * Values for _sortOrders that also serve as item indexes in the sort dialog: item 0 is By
	 * proximity and item 1 is Chronologically.
	 */
	public static final int SORT_BY_PROXIMITY = 0;
	public static final int SORT_BY_CHRONOLOGICALLY = 1;

	/**
	 * In-memory copies of the user settings; these initial values equal the defaults passed to
	 * getFloat/getInt/getBoolean when a key is absent.
	 */
	float _tradersRange = 5.0f;
	float _defaultStop = 50;
	float _defaultLimit = 50;
	int _sortOrders = 0;
	int _historyCount = 15;
	boolean isUseTwoDecimals = false;

	/**
	 * Assigned only in onApiServiceConnected, so update(), which writes through
	 * userSettingsEditor, must not run before that.
	 */
	SharedPreferences userSettings;
	SharedPreferences.Editor userSettingsEditor;
	private String USER_PREFS_NAME;
	TextView tradersRange;
	TextView defaultStop;
	TextView defaultLimit;
	TextView historyCount;
	TextView sortOrders;
	TextView proxySettingsValueText;
	CheckBox useTwoDecimals;
	View twoDecimalsLayout;
	SharedPreferences appSettings;
	SharedPreferences.Editor appSettingsEditor;
	/**
	 * Name of the app-wide preferences file for the proxy settings; it does not depend on the
	 * user.
	 */
	private static final String APP_PREFS_NAME = "ICTSTraderPrefsFile_LoginPanel";
	View appSettingsView;

	/**
	 * Bound only when the proxy dialog is inflated, so isNetworkParametersWasChanged and
	 * saveProxySettings may run only from that dialog's handlers.
	 */
	CheckBox useProxy;
	EditText proxyAddress;
	EditText proxyPort;
	/**
	 * Last-saved proxy values, reloaded by readProxySettings; the proxy dialog compares against
	 * them to see what changed. A port of -1 means none was stored or the stored text did not
	 * parse.
	 */
	boolean isUseProxy;
	String proxyAddressValue;
	int proxyPortValue;

	View proxySettingsView;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the API status is 0 the base class menu is not built, but returning true still
		// lets the menu show.
		return (getService().getApi().getStatus() != 0) ? super.onCreateOptionsMenu(menu) : true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return (getService().getApi().getStatus() != 0) ? super.onPrepareOptionsMenu(menu) : true;
	}

	//
	// Activity listener
	//
	private final ApiListener apiListener = new DefaultApiListener() {

	};

	/**
	 * The listener overrides no callbacks, so this screen reacts to API events only as
	 * DefaultApiListener does.
	 */
	@Override
	protected ApiListener getApiListener() {
		return apiListener;
	}

	/**
	 * Not cancelable, so OK is the only exit: it logs out and restarts at the login screen. It is
	 * shown only after proxy settings are saved while the status is nonzero.
	 */
	private void showReconnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.Network_settings_changed))
		.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// All listeners are detached before logout, then messages are cleared and
					// LoginPanel is started. If ApiRestrictedException is thrown, the session is
					// already offline, and the login screen still opens.
					ApiListener[] apiListeners = getService().getApi().getApiListeners();
					for (ApiListener al : apiListeners) {
						getService().getApi().removeApiListener(al);
					}
					getService().getApi().logout();
				} catch (ApiRestrictedException e) {
				}
				getService().clearMessages();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginPanel.class);
				// If LoginPanel is already on the back stack, activities above it are finished and
				// it comes to the front instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("exit", "no");
				startActivity(intent);
				SettingsView.this.finish();
			}
		})
		.setCancelable(false).show();
	}

	/**
	 * The address is compared trimmed and case-insensitively. A port that fails to parse becomes
	 * -1, matching the -1 that saveProxySettings stores on failure. Example: saved "Proxy.Local"
	 * and 8080, typed " proxy.local " and "8080", gives false. The checkbox state is not compared
	 * here; callers check it.
	 */
	private boolean isNetworkParametersWasChanged() {
		int newPort = -1;
		try {
			newPort = Integer.parseInt(proxyPort.getText().toString());
		} catch (NumberFormatException e) {}

		// Port text is parsed untrimmed, so " 8080" fails to parse, becomes -1, and counts as a
		// change.
		return ((!proxyAddressValue.equalsIgnoreCase(proxyAddress.getText().toString().trim()))
				|| proxyPortValue != newPort);
	}

	/**
	 * Writes the dialog fields, then re-reads them, so the saved-value fields and the summary
	 * label show exactly what was stored. An unparsable port is stored as -1.
	 */
	private void saveProxySettings() {
		appSettingsEditor = appSettings.edit();
		appSettingsEditor.putBoolean("useProxy", useProxy.isChecked());
		// The address is stored trimmed, as validation and comparison trim it.
		appSettingsEditor.putString("proxyAddress", proxyAddress.getText().toString().trim());
		try {
			appSettingsEditor.putInt("proxyPort", Integer.parseInt(proxyPort.getText().toString()));
		} catch (NumberFormatException e) {
			appSettingsEditor.putInt("proxyPort", -1);
		}
		appSettingsEditor.commit();
		readProxySettings();
	}

	/**
	 * Reloads the preferences object and rebuilds the summary as "On, host:port" or Off.
	 * proxySettingsValueText must already be bound, which onCreate does before its first call.
	 */
	private void readProxySettings() {
		appSettings = getSharedPreferences(APP_PREFS_NAME, MODE_PRIVATE);
		isUseProxy = appSettings.getBoolean("useProxy", false);
		proxyAddressValue = appSettings.getString("proxyAddress", "");
		proxyPortValue = appSettings.getInt("proxyPort", -1);

		proxySettingsValueText.setText(isUseProxy ?
				(getResources().getString(R.string.On) + ", " + proxyAddressValue + ":" + proxyPortValue)
				: getResources().getString(R.string.Off));
	}

	@Override
	protected void onApiServiceConnected() {
		// Every check must pass before user settings load. Otherwise the whole user block stays
		// hidden and userSettingsEditor stays unset.
		if ((getService() != null) && (getService().getApi() != null) && (getService().getApi().getStatus() != 0)) {
			super.onApiServiceConnected();
			appSettingsView.setVisibility(View.VISIBLE);
			USER_PREFS_NAME = "ICTSTraderPrefsFile_Settings_" + getService().getApi().getUserInfo().getID();

			userSettings = getSharedPreferences(USER_PREFS_NAME, MODE_PRIVATE);
			userSettingsEditor = userSettings.edit();

			_tradersRange = userSettings.getFloat("_tradersRange", 5.0f);
			_defaultStop = userSettings.getFloat("_defaultStop", 50.0f);
			_defaultLimit = userSettings.getFloat("_defaultLimit", 50.0f);
			_sortOrders = userSettings.getInt("_sortOrders", 0);
			_historyCount = userSettings.getInt("_historyCount", 15);
			isUseTwoDecimals = userSettings.getBoolean("_useTwoDecimals", false);

			// The trader-range row is collapsed by setting its height to 0 rather than changing
			// its visibility.
			if (!getService().getApi().getRules().isUseTraderRange()) {				
				((View) findViewById(R.id.Traders_Range)).getLayoutParams().height = 0;
			}
			
			// user does not use currencies with more then 2 decimal digits. We
			// don't need show button!
			if (getService().getApi().getRules().getCurrencyDecimalDigits() <= 2) {
				useTwoDecimals.setEnabled(false);
				twoDecimalsLayout.setVisibility(View.GONE);
			} else {
				twoDecimalsLayout.setVisibility(View.VISIBLE);
			}
			// Writes the loaded values back, which stores defaults for any missing keys, and fills
			// the labels; the editor must be set first.
			update();
		} else {			
			appSettingsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Commits every user field on each call, not only the one edited. The pip/pips and
	 * position/positions wording picks the singular only when the value equals exactly 1. For
	 * example, a stop of 1 takes the pip string and 50 takes pips. The history label joins the
	 * Last string, the count, the Closed string and the position wording.
	 */
	public void update() {
		userSettingsEditor.putFloat("_tradersRange", _tradersRange);
		userSettingsEditor.putFloat("_defaultStop", _defaultStop);
		userSettingsEditor.putFloat("_defaultLimit", _defaultLimit);
		userSettingsEditor.putInt("_historyCount", _historyCount);
		userSettingsEditor.putInt("_sortOrders", _sortOrders);
		userSettingsEditor.putBoolean("_useTwoDecimals", isUseTwoDecimals);
		userSettingsEditor.commit();

		tradersRange.setText(
				GuiUtils.pipstoString(_tradersRange, 0) + " "
						+ (_tradersRange == 1 ? getResources().getString(R.string.pip) : getResources().getString(R.string.pips)));
		defaultStop.setText(
				GuiUtils.pipstoString(_defaultStop, 0) + " "
						+ (_defaultStop == 1 ? getResources().getString(R.string.pip) : getResources().getString(R.string.pips)));
		defaultLimit.setText(
				GuiUtils.pipstoString(_defaultLimit, 0) + " "
						+ (_defaultLimit == 1 ? getResources().getString(R.string.pip) : getResources().getString(R.string.pips)));
		historyCount.setText(getResources().getString(R.string.Last) + " " + _historyCount + " "
				+ getResources().getString(R.string.Closed) + " "
				+ (_historyCount == 1 ? getResources().getString(R.string.position) : getResources().getString(R.string.positions)));
		// Any value other than the two constants leaves the sort label text as it was.
		switch (_sortOrders) {
		case SORT_BY_PROXIMITY:
			sortOrders.setText(getResources().getString(R.string.By_proximity));
			break;
		case SORT_BY_CHRONOLOGICALLY:
			sortOrders.setText(getResources().getString(R.string.Chronologically));
			break;
		default:
		}
		// The checkbox listener fires only when the state changes. The listener has already set
		// isUseTwoDecimals to the new state, so this call does not trigger update() again.
		useTwoDecimals.setChecked(isUseTwoDecimals);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.settings, R.layout.custom_title, R.string.settings);

		// Length caps: 5 characters for range and history, 6 for stop and limit. The range checks
		// in each OK handler still decide what is accepted.
		final InputFilter[] filterArray = new InputFilter[] { new InputFilter.LengthFilter(5) };
		final InputFilter[] predefinedSLFilterArray = new InputFilter[] { new InputFilter.LengthFilter(6) };
		tradersRange = (TextView) findViewById(R.id.Traders_Range_Value);
		defaultStop = (TextView) findViewById(R.id.Default_Stop_Value);
		defaultLimit = (TextView) findViewById(R.id.Default_Limit_Value);
		historyCount = (TextView) findViewById(R.id.Show_History_Value);
		sortOrders = (TextView) findViewById(R.id.Sort_Orders_Value);
		appSettingsView = (View) findViewById(R.id.appSettings);
		useTwoDecimals = (CheckBox) findViewById(R.id.useTwo_DecimalsChk);
		proxySettingsValueText = (TextView) findViewById(R.id.Proxy_Settings_Value);
		// Stays hidden until onApiServiceConnected finds a usable session.
		appSettingsView.setVisibility(View.GONE);

		twoDecimalsLayout = findViewById(R.id.Use_Two_Decimals);
		twoDecimalsLayout.setVisibility(View.GONE);

		//
		// application settings
		//
		readProxySettings();

		useTwoDecimals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isUseTwoDecimals = isChecked;
				update();
			}
		});

		findViewById(R.id.Traders_Range).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText text = new EditText(SettingsView.this);
				text.setInputType(InputType.TYPE_CLASS_NUMBER);
				text.setFilters(filterArray);
				text.setText(GuiUtils.pipstoString(_tradersRange, 0));
				final AlertDialog d = new AlertDialog.Builder(SettingsView.this).setView(text)
						.setTitle(getResources().getString(R.string.Traders_Range)).setCancelable(false).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								try {
									// Empty text makes parseFloat throw, taking the same path as
									// an out-of-range value: a toast, and the old value is kept.
									// Accepted values run from 0 to 99 inclusive. The dialog is
									// closed either way.
									Float tmp = Float.parseFloat(text.getText().toString());
									if (tmp < 0 || tmp > 99)
										throw new NumberFormatException();

									_tradersRange = tmp;

									update();
								} catch (NumberFormatException e) {
									Toast.makeText(SettingsView.this, String.format(getResources().getString(R.string.Value_must_be_between), "0", "99"), Toast.LENGTH_LONG).show();
								}

								dialog.cancel();
							}
						}).create();
				d.show();
			}
		});

		findViewById(R.id.Default_Stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText text = new EditText(SettingsView.this);
				text.setInputType(InputType.TYPE_CLASS_NUMBER);
				text.setFilters(predefinedSLFilterArray);
				text.setText(GuiUtils.pipstoString(_defaultStop, 0));
				final AlertDialog d = new AlertDialog.Builder(SettingsView.this).setView(text)
						.setTitle(getResources().getString(R.string.Default_Stop)).setCancelable(false).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								try {
									Float tmp = Float.parseFloat(text.getText().toString());
									// Accepted values run from 1 to 999. The 6-character filter
									// lets larger numbers be typed, but they are rejected here.
									if (tmp < 1 || tmp > 999)
										throw new NumberFormatException();

									_defaultStop = tmp;

									update();
								} catch (NumberFormatException e) {
									Toast.makeText(SettingsView.this, String.format(getResources().getString(R.string.Value_must_be_between), "1", "999"), Toast.LENGTH_LONG).show();
								}

								dialog.cancel();
							}
						}).create();
				d.show();
			}
		});

		findViewById(R.id.Default_Limit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText text = new EditText(SettingsView.this);
				text.setInputType(InputType.TYPE_CLASS_NUMBER);
				text.setFilters(predefinedSLFilterArray);
				text.setText(GuiUtils.pipstoString(_defaultLimit, 0));
				final AlertDialog d = new AlertDialog.Builder(SettingsView.this).setView(text)
						.setTitle(getResources().getString(R.string.Default_Limit)).setCancelable(false).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								try {
									Float tmp = Float.parseFloat(text.getText().toString());
									if (tmp < 1 || tmp > 999)
										throw new NumberFormatException();

									_defaultLimit = tmp;

									update();
								} catch (NumberFormatException e) {
									Toast.makeText(SettingsView.this, String.format(getResources().getString(R.string.Value_must_be_between), "1", "999"), Toast.LENGTH_LONG).show();
								}

								dialog.cancel();
							}
						}).create();
				d.show();
			}
		});

		findViewById(R.id.Show_History).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText text = new EditText(SettingsView.this);
				text.setInputType(InputType.TYPE_CLASS_NUMBER);
				text.setFilters(filterArray);
				text.setText(Integer.toString(_historyCount));
				final AlertDialog d = new AlertDialog.Builder(SettingsView.this).setView(text)
						.setTitle(getResources().getString(R.string.Show_History)).setCancelable(false).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								try {
									// Integer parse, so a fractional entry is rejected; accepted
									// counts run from 1 to 99.
									int tmp = Integer.parseInt(text.getText().toString());
									if (tmp < 1 || tmp > 99)
										throw new NumberFormatException();

									_historyCount = tmp;

									update();
								} catch (NumberFormatException e) {
									Toast.makeText(SettingsView.this, String.format(getResources().getString(R.string.Value_must_be_integer), "1", "99"), Toast.LENGTH_LONG).show();
								}

								dialog.cancel();
							}
						}).create();
				d.show();
			}
		});

		findViewById(R.id.Sort_Orders).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CharSequence[] items = { getResources().getString(R.string.By_proximity), getResources().getString(R.string.Chronologically) };
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsView.this);
				// The current _sortOrders preselects an item. The tapped index is stored directly,
				// which works because the SORT_BY constants equal the item positions.
				builder.setTitle(getResources().getString(R.string.Sort_Orders)).setCancelable(false).setSingleChoiceItems(items, _sortOrders, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						_sortOrders = item;
						update();
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		findViewById(R.id.proxy_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh view is inflated on each open, and the proxy field references are
				// rebound to it.
				View view = View.inflate(SettingsView.this, R.layout.settings_network, null);

				useProxy = (CheckBox) view.findViewById(R.id.useProxy);
				proxyAddress = (EditText) view.findViewById(R.id.proxyAddress);
				proxyPort = (EditText) view.findViewById(R.id.proxyPort);
				useProxy.setChecked(isUseProxy);
				proxyAddress.setText(proxyAddressValue);
				// A stored port of 0 or less, including -1 for unset, shows as an empty field.
				if (proxyPortValue > 0) {
					proxyPort.setText(Integer.toString(proxyPortValue));
				} else {
					proxyPort.setText("");
				}
				AlertDialog d = new AlertDialog.Builder(SettingsView.this).setView(view).setCancelable(false).setNeutralButton(R.string.OK,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// validate fields

						boolean isValidAddress = proxyAddress.getText().toString().trim().length() > 0;
						// The address counts as valid if it is not blank after trimming. The port
						// must parse and lie between 1 and 49151. Example: "8080" passes, while
						// "0" and "49152" fail.
						boolean isValidPort = proxyPort.getText().toString().trim().length() > 0;
						if (isValidPort) {
							isValidPort = false;
							try {
								int port = Integer.parseInt(proxyPort.getText().toString());
								isValidPort = (port > 0) && (port < 49152);
							} catch (NumberFormatException e) {
								isValidPort = false;
							}
						}
						// Checked and newly enabled, or enabled with changed fields: save only if
						// both fields are valid, then offer reconnect when logged in. Checked with
						// nothing changed: nothing happens. Unchecked but previously enabled: save
						// without validation, then offer reconnect. Unchecked and previously
						// disabled: save only if the fields changed, with no validation or
						// reconnect. The dialog closes in every case, even after an error toast.
						if (useProxy.isChecked()) {
							// proxy enabled or its parameters changed
							if ((isUseProxy && isNetworkParametersWasChanged()) || (!isUseProxy)) {
								if (!(isValidAddress && isValidPort)) {
									showErrorMessage(isValidAddress, isValidPort);
								} else {
									saveProxySettings();
									if (getService().getApi().getStatus() != 0) {
										showReconnectDialog();
									}
								}
							}
						} else if (isUseProxy == true) {
							// disabled proxy
							saveProxySettings();
							if (getService().getApi().getStatus() != 0) {
								showReconnectDialog();
							}
						} else {
							// proxy not used, save only changed parameters
							if (isNetworkParametersWasChanged()) {
								saveProxySettings();
							}
						}
					}
				}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
				d.show();
			}
		});

	}

	/**
	 * Builds a comma-separated list of the invalid field names; if both are invalid, the address
	 * name comes first, then a comma and the port name. The toast appears only if at least one
	 * field is invalid.
	 */
	private void showErrorMessage(boolean isValidAddress, boolean isValidPort) {
		String listOfErrorFields = "";
		if (!isValidAddress) {
			listOfErrorFields += getResources().getString(R.string.proxy_address);
			if (!isValidPort) {
				listOfErrorFields += "," + getResources().getString(R.string.proxy_port);
			}
		} else if (!isValidPort) {
			listOfErrorFields += getResources().getString(R.string.proxy_port);
		}
		// show error message
		if (!isValidAddress || !isValidPort) {
			Toast.makeText(this, getResources().getString(R.string.Invalid_Values) + ": " + listOfErrorFields, Toast.LENGTH_LONG).show();
		}
	}
}
