/*
 * Maps codes to day rules within a month; make returns the constant whose code matches.
 */
package cytalor.api.data;

public enum DayOfMonth {

	MONDAY("LAST_MO"), TUESDAY("LAST_TU"), WEDNESDAY("LAST_WE"), THURSDAY(
			"LAST_TH"), FRIDAY("LAST_FR"), SATURDAY("LAST_SA"), SUNDAY(
			"LAST_SU"), LAST_DAY("LAST_DAY"), PRE_LAST_DAY("PRELAST_DAY"), LAST_BUS_DAY(
			"LAST_BUS"), PRELAST_BUS_DAY("PRELAST_BUS"), NUMBER;

	private final String code;

	DayOfMonth() {
		code = "";
	}

	DayOfMonth(String code) {
		this.code = code;
	}

	public static DayOfMonth make(String code) {
		for (DayOfMonth e : values()) {
			if (e.code.equals(code))
				return e;
		}
		// A code matching no constant is parsed as an integer and gives NUMBER; a non-numeric or
		// null code throws NumberFormatException here.
		int i = Integer.valueOf(code);
		if(i>0 && i<=31)
			return NUMBER;
		else
			return NUMBER;
	}

}
