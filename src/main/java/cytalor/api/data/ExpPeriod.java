package cytalor.api.data;

public enum ExpPeriod {
	INTRADAY("I"), DAYLY("D"), WEEKLY("W"), MONTHLY("M");

	private final String code;

	ExpPeriod(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Exact, case-sensitive match on the code; unknown or null input throws
	 * IllegalArgumentException.
	 */
	public static ExpPeriod make(String code) {
		for (ExpPeriod e : values()) {
			if (e.code.equals(code))
				return e;
		}
		throw new IllegalArgumentException("Invalid ExpPeriod value "+code);
	}

}
