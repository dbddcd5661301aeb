/*
 * Maps four expiration kinds to one-letter codes, parses those codes back into constants and picks
 * a string resource id for display.
 */
package cytalor.api.enums;

import cytalor.trader.R;

public enum BOExpirationType {
    INTRADAY("I"),
    DAILY("D"),
    WEEKLY("W"),
    MONTHLY("M");
    private String name;

    BOExpirationType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Scans all values ignoring case, so fromString("w") returns WEEKLY, while null or an unknown
     * code returns null rather than throwing.
     */
    public static BOExpirationType fromString(String name) {
        if (name != null) {
            for (BOExpirationType expirationType : values()) {
                if (name.equalsIgnoreCase(expirationType.name)) {
                    return expirationType;
                }
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Intraday is the starting id, and each of the four constants then sets its own, so the
     * starting value only matters for a constant without a case.
     */
    public int GetStringResource() {
        int id = R.string.Intraday;

        switch (this) {
            case INTRADAY:
                id = R.string.Intraday;
                break;

            case DAILY:
                id = R.string.Daily;
                break;

            case WEEKLY:
                id = R.string.Weekly;
                break;

            case MONTHLY:
                id = R.string.Monthly;
                break;
        }

        return id;

    }
}
