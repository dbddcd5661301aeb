/*
 * Holds the user data from the user_info element: the base row attributes, the bonuses, the user
 * type, the news and charts-only flags, and the time-zone settings. The bonus_sell and bonus_buy
 * attributes are read with 0 as default, while the others pass their current value. clearData
 * resets the bonuses, the user type and the time-zone fields.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;
import cytalor.api.interfaces.UserInfo;

import org.xml.sax.Attributes;

/**
 * Contains data received from the <user_info> tag.
 */
public class UserInfoRec extends DataRow implements UserInfo {

	private double _bonusSell = 0d;
	private double _bonusBuy = 0d;
	private Integer _userType = null;
	private boolean _hasNews = false;
	private boolean _onlyCharts = false;

	private int timeZoneMode = 0;
	private String timeZoneName = "";
	private int timeZoneShift = 0;
	private Boolean timeZoneDST = true;

	private double profileBonusBuy = 0;
	private double profileBonusSell = 0;

	public UserInfoRec() {
		super("user_id");
	}

	public void parseAttributes(String qName, Attributes atts) throws ApiConvertException {

		if (qName.equals("user_info")) {

			// Base row attributes are parsed first, before the fields specific to this element.
			super.parseAttributes(qName, atts);

			_bonusSell = XMLUtil.getDouble(atts, 0d, "bonus_sell");
			_bonusBuy = XMLUtil.getDouble(atts, 0d, "bonus_buy");
			_userType = XMLUtil.getUserType(atts, _userType, "user_type");
			profileBonusBuy = XMLUtil.getDouble(atts, profileBonusBuy, "profiler_bonus_buy");
			profileBonusSell = XMLUtil.getDouble(atts, profileBonusSell, "profiler_bonus_sell");
			_hasNews = XMLUtil.getBoolean(atts, _hasNews, "news_access");
			_onlyCharts = XMLUtil.getBoolean(atts, _onlyCharts, "charts_only");

			timeZoneMode = XMLUtil.getTimeZoneMode(atts, timeZoneMode, "time_zone_mode");
			timeZoneName = XMLUtil.getString(atts, timeZoneName, "time_zone_name");
			timeZoneShift = XMLUtil.getInt(atts, timeZoneShift, "time_zone_shift");
			timeZoneDST = XMLUtil.getBoolean(atts, timeZoneDST, "time_zone_dst");
		}
	}

	public String getUserID() {

		// The user ID is the row ID that the base class holds.
		return getID();
	}

	public Double getBonusSell() {
		return _bonusSell;
	}

	public Double getBonusBuy() {
		return _bonusBuy;
	}
	
	public Double getProfileBonusSell() {
		return profileBonusSell;
	}

	public Double getProfileBonusBuy() {
		return profileBonusBuy;
	}
	

	public Integer getUserType() {
		return _userType;
	}

	public int getTimeZoneMode() {
		return timeZoneMode;
	}

	public String getTimeZoneName() {
		return timeZoneName;
	}

	public int getTimeZoneShift() {
		return timeZoneShift;
	}

	public boolean useTimeZoneDST() {
		// Auto-unboxes the Boolean field.
		return timeZoneDST;
	}

	public void clearData() {
		_bonusSell = 0d;
		_bonusBuy = 0d;
		_userType = null;

		timeZoneMode = 0;
		// Set to null here, whereas a new record starts with an empty string.
		timeZoneName = null;
		timeZoneShift = 0;
		// The news, charts-only and profile bonus fields are not reset and keep their last parsed
		// values.
		timeZoneDST = true;
	}

	@Override
	public boolean hasNews() {
		return _hasNews;
	}

	@Override
	public boolean onlyCharts() {
		return _onlyCharts;
	}
}
