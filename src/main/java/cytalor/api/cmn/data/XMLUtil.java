/*
 * Converts between XML and Java values: it serializes DOM elements to text, creates empty DOM
 * documents, and reads typed values out of SAX Attributes. Every direct attribute lookup chooses
 * between the namespace-qualified getValue("", name) on Android SDK levels below 8 and the plain
 * getValue(name) otherwise, and most lookups then trim the result. Private helpers resolve
 * missing, blank or unparsable values to a caller-supplied default. The public getters either wrap
 * those helpers or send the attribute text through converters in Util; in that case the default is
 * first rendered as a string, so a missing attribute is converted the same way as a present one.
 * The class keeps no state besides its logger.
 */
package cytalor.api.cmn.data;

import cytalor.api.exceptions.ApiConvertException;

import java.io.StringWriter;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/**
 * All members are static. The enum-style getters depend on paired Util conversions: an xToString
 * call renders the default, and a stringToX call turns the fetched text back into a value.
 */
public class XMLUtil extends Util {

    /**
     * Receives warnings when serialization or parser setup fails, and info messages for date
     * values that don't match their pattern.
     */
    private static final Logger _logger = Logger.getLogger(XMLUtil.class
            .getName());

    /**
     * Serializes the element and its whole subtree with an identity Transformer created without a
     * stylesheet, so the text mirrors the DOM as it stands.
     */
    public static String XMLToString(Element elem) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without this property the output would begin with an XML declaration line before the
            // element's markup.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(elem), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            // A transform failure is logged and reported as null, so callers must check the result
            // before using it.
            _logger.warning(e.getMessage());
            return null;
        }
    }
    
    /**
     * Returns null if the parser configuration fails.
     */
    private static DocumentBuilder newDocumentBuilder() {
        DocumentBuilder res = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            res = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            _logger.warning(e.getMessage());
        }

        return res;
    }

    /**
     * Returns a fresh, empty Document with no root element. It depends on newDocumentBuilder
     * having produced a builder.
     */
    public static Document newXML() {
        return newDocumentBuilder().newDocument();
    }
    
    
     /**
      * Looks up the attribute, trims it, and falls back to defvalue when it is missing or contains
      * only whitespace. For example, "  ab " gives "ab", while "   " gives defvalue.
      */
     private static String getStringValueNotEmpty(Attributes atts, String name,
            String defvalue) {
		String value;
		// Android's Build.VERSION.SDK is a numeric string. Below level 8 the attribute is fetched
		// by an empty namespace URI plus its local name; otherwise it is fetched by its qualified
		// name. The same branch recurs in every lookup below.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
			value = atts.getValue("", name);
		} else {
			value = atts.getValue(name);
		}
        // Null is mapped to the empty string, so the single equals check below covers both missing
        // and blank values.
        if (value == null) {
            value = "";
        } else {
            value = value.trim();
        }
        if (value.equals("")) {
            return defvalue;
        } else {
            return value;
        }
    }

    /**
     * Same lookup as the String overload, but the fallback is the text of the number: a default of
     * 1.5 yields "1.5", which getDoubleValue then parses back.
     */
    private static String getStringValueNotEmpty(Attributes atts, String name,
            double defvalue) {
		String value;
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
			value = atts.getValue("", name);
		} else {
			value = atts.getValue(name);
		}
        if (value == null) {
            value = "";
        } else {
            value = value.trim();
        }
        if (value.equals("")) {
            value = String.valueOf(defvalue);
        }
        return value;
    }

    /**
     * Integer counterpart: a default of 7 yields "7", so getIntValue parses the default back
     * whenever the attribute is absent or blank.
     */
    private static String getStringValueNotEmpty(Attributes atts, String name,
            int defvalue) {
		String value;
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
			value = atts.getValue("", name);
		} else {
			value = atts.getValue(name);
		}
        if (value == null) {
            value = "";
        } else {
            value = value.trim();
        }
        if (value.equals("")) {
            value = String.valueOf(defvalue);
        }
        return value;
    }

    /**
     * Unlike the NotEmpty helpers, a present but blank attribute returns "" rather than defValue;
     * only a missing attribute falls back.
     */
    private static String getStringValue(Attributes atts, String name,
            String defValue) {
		String value;
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
			value = atts.getValue("", name);
		} else {
			value = atts.getValue(name);
		}
        if (value != null) {
            value = value.trim();
        } else {
            value = defValue;
        }
        return value;
    }

    /**
     * Returns the trimmed value, or null when the attribute is missing. getUserType(Integer) hands
     * this result to Util.isEmptyString.
     */
    private static String getStringValue(Attributes atts, String name) {
    	String value;
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
			value = atts.getValue("", name);
		} else {
			value = atts.getValue(name);
		}
        if (value != null) {
            value = value.trim();
        } 
        return value;
    }

    /**
     * When the value is blank, the string helper substitutes the default's text, so parsing yields
     * defvalue. A non-numeric value such as "x" throws inside, the exception is swallowed, and res
     * stays at defvalue.
     */
    private static double getDoubleValue(Attributes atts, String name,
            double defvalue) {
        double res = defvalue;
        try {
            res = Double.parseDouble(getStringValueNotEmpty(atts, name,
                    defvalue));
        } catch (NumberFormatException e) {
        }
        return res;
    }

    /**
     * Passing "" as the fallback means a missing or blank attribute reaches new Double(""), which
     * throws. The catch turns that case, and any non-numeric text, into null.
     */
    private static Double getDoubleValue(Attributes atts, String name) {
        Double res = null;
        try {
            res = new Double(getStringValueNotEmpty(atts, name, ""));
        } catch (NumberFormatException e) {
        }
        return res;
    }

    /**
     * A null atts returns defValue, as do blank or missing values. Non-numeric text is not caught
     * here, so the NumberFormatException from Double.valueOf reaches the caller.
     */
    private static Double getDoubleValue(Attributes atts, String name,
            Double defValue) {
        Double res = defValue;
        String value = null;
        if (atts != null) {
    		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
    			value = atts.getValue("", name);
    		} else {
    			value = atts.getValue(name);
    		}

            if (value != null) {
                if (value.trim().length() != 0) {
                    res = Double.valueOf(value.trim());
                }
            }
        }

        return res;
    }

    /**
     * A missing or blank value becomes the default's digits. Text that is not an int, such as
     * "3.5" or "abc", throws inside and leaves defvalue.
     */
    private static int getIntValue(Attributes atts, String name, int defvalue) {
        int res = defvalue;
        try {
            res = Integer.parseInt(getStringValueNotEmpty(atts, name, defvalue));
        } catch (NumberFormatException e) {
        }
        return res;
    }

    /**
     * A null atts is checked first and every parse failure is caught, so a null atts, a missing or
     * blank value and unparsable text all yield defValue.
     */
    private static Integer getIntegerValue(Attributes atts, String name,
            Integer defValue) {
        Integer res = defValue;
        try {
            String value = null;
            if (atts != null) {
        		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
        			value = atts.getValue("", name);
        		} else {
        			value = atts.getValue(name);
        		}
                if (value != null) {
                    if (value.trim().length() != 0) {
                        res = Integer.valueOf(value.trim());
                    }
                }
            }
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * The public getters take the default before the attribute name, the reverse of the private
     * helpers' parameter order.
     */
    public static int getInt(Attributes atts, int defValue, String attrName) {
        return getIntValue(atts, attrName, defValue);
    }

    /**
     * Delegates to getIntegerValue, so a null defValue comes back when nothing parses.
     */
    public static Integer getInteger(Attributes atts, Integer defValue,
            String attrName) {
        return getIntegerValue(atts, attrName, defValue);
    }

    /**
     * 反序列化为Integer
     */
    public static Integer getInteger(Attributes atts, int defValue,
            String attrName) {
        // Boxes the primitive result, so unlike the Integer overload this never returns null.
        return new Integer(getIntValue(atts, attrName, defValue));
    }

    /**
     * A missing attribute gives defValue; a present but blank one gives "" (see getStringValue).
     */
    public static String getString(Attributes atts, String defValue,
            String attrName) {
        return getStringValue(atts, attrName, defValue);
    }

    /**
     * Primitive overload: blank, missing and unparsable values all collapse to defValue.
     */
    public static double getDouble(Attributes atts, double defValue,
            String attrName) {
        return getDoubleValue(atts, attrName, defValue);
    }

    /**
     * Boxed overload: a null atts or a missing or blank value gives defValue, while non-numeric
     * text throws NumberFormatException.
     */
    public static Double getDouble(Attributes atts, Double defValue,
            String attrName) {
        return getDoubleValue(atts, attrName, defValue);
    }

    /**
     * Has three outcomes. A missing attribute gives defValue, parsable text gives the number, and
     * anything else gives null, including a blank value because new Double("") throws. atts is
     * dereferenced without a check.
     */
    public static Double getNullDouble(Attributes atts, Double defValue,
            String attrName) {
        Double res = defValue;
        String value = null;
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
			value = atts.getValue("", attrName);
		} else {
			value = atts.getValue(attrName);
		}

        if (value != null) {
            try {
                res = new Double(value.trim());
            } catch (NumberFormatException e) {
                res = null;
            }
        }
        return res;
    }

    public static double getEmptyDouble(Attributes atts, Double defValue,
            String attrName) {
        // defValue is unboxed into res, so it must not be null. Present text that does not parse,
        // blank text included, yields -1.0 instead of the default.
        double res = defValue;
        String value = null;
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
			value = atts.getValue("", attrName);
		} else {
			value = atts.getValue(attrName);
		}
        if (value != null) {
            try {
                res = new Double(value.trim());
            } catch (NumberFormatException e) {
                res = new Double(-1.0);
            }
        }
        return res;
    }

    public static int getEmptyInteger(Attributes atts, Integer defValue,
            String attrName) {
        // Integer analogue of getEmptyDouble: a null defValue cannot be unboxed, and unparsable or
        // blank text yields -1.
        int res = defValue;
        String value = null;
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
			value = atts.getValue("", attrName);
		} else {
			value = atts.getValue(attrName);
		}
        if (value != null) {
            try {
                res = new Integer(value.trim());
            } catch (NumberFormatException e) {
                res = new Integer(-1);
            }
        }
        return res;
    }

    public static String getEmptyString(Attributes atts, String defval,
            String attrName) {
        // A missing attribute gives defval; any present value is returned trimmed, so a blank
        // attribute becomes "".
        String res = defval;
        String value = null;
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
			value = atts.getValue("", attrName);
		} else {
			value = atts.getValue(attrName);
		}
        if (value != null) {
            res = "";
            try {
                res = value.trim();
            } catch (NumberFormatException e) {
            }
        }
        return res;
    }

    /**
     * 反序列化成double
     */
    public static Double getDouble(Attributes atts, String attrName) {
        // Returns null for missing, blank or non-numeric values; see the two-argument
        // getDoubleValue.
        return getDoubleValue(atts, attrName);
    }

    public static boolean getBoolean(Attributes atts, boolean defValue,
            String attrName) throws ApiConvertException {
        // Boxes defValue, routes through the Boolean overload and unboxes its result.
        return getBoolean(atts, Boolean.valueOf(defValue), attrName)
                .booleanValue();
    }

    public static Boolean getBoolean(Attributes atts, Boolean defValue,
            String attrName) throws ApiConvertException {
        // The default is first converted to text with Util.booleanToString, so a missing attribute
        // is parsed by the same Util.stringToBoolean as a present one. A blank present value is
        // passed on as "".
        return Util.stringToBoolean(getString(atts,
                Util.booleanToString(defValue), attrName));
    }

    /**
     * Treats -1 as no index and returns null; any other value is boxed, so 2 becomes Integer 2.
     */
    private static Integer indexToInteger(int index) {
        if (index == -1) {
            return null;
        } else {
            return new Integer(index);
        }
    }

    public static int getUserType(Attributes atts, int defValue, String attrName)
            throws ApiConvertException {
        // This and the following enum-style getters share one pattern. Util's xToString renders
        // the default, getString returns the attribute or that text, and Util's stringToX converts
        // the result, so any ApiConvertException comes from those converters.
        return Util.stringToUserType(getString(atts,
                Util.userTypeToString(defValue), attrName));
    }

    public static int getTimeZoneMode(Attributes atts, int defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToTimeZoneMode(getString(atts,
                Util.timeZoneModeToString(defValue), attrName));
    }

    public static Integer getUserType(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        // Unlike its siblings, this method checks emptiness first. A missing or blank attribute
        // returns defValue directly without converting it, and a converted -1 becomes null through
        // indexToInteger.
        String value = getStringValue(atts, attrName);
        if (!(Util.isEmptyString(value))) {
            return indexToInteger(Util.stringToUserType(value));
        } else {
            return defValue;
        }
    }

    /**
     * 反序列化为UserAccessMode
     */
    public static int getUserAccessMode(Attributes atts, int defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToUserAccessMode(getString(atts,
                Util.userAccessModeToString(defValue), attrName));
    }

    public static Integer getUserAccessMode(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        // The Integer overloads in this group call Util's ...Integer converters for the boxed
        // result. getUserType, getBuySell, getPutCall, getOrderType and getOptionStatus instead
        // wrap the int converter with indexToInteger.
        return Util.stringToUserAccessModeInteger(getString(atts,
                Util.userAccessModeToString(defValue), attrName));
    }

    public static int getCustState(Attributes atts, int defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToCustState(getString(atts,
                Util.custStateToString(defValue), attrName));
    }

    public static Integer getCustState(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToCustStateInteger(getString(atts,
                Util.custStateToString(defValue), attrName));
    }

    public static int getSex(Attributes atts, int defValue, String attrName)
            throws ApiConvertException {
        return Util.stringToSex(getString(atts, Util.sexToString(defValue),
                attrName));
    }

    public static Integer getSex(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToSexInteger(getString(atts,
                Util.sexToString(defValue), attrName));
    }

    public static int getMaritalState(Attributes atts, int defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToMaritalState(getString(atts,
                Util.maritalStateToString(defValue), attrName));
    }

    public static Integer getMaritalState(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToMaritalStateInteger(getString(atts,
                Util.maritalStateToString(defValue), attrName));
    }

    public static int getEmailReport(Attributes atts, int defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToEmailReport(getString(atts,
                Util.emailReportToString(defValue), attrName));
    }

    public static Integer getEmailReport(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToEmailReportInteger(getString(atts,
                Util.emailReportToString(defValue), attrName));
    }

    public static Boolean getAccountState(Attributes atts, Boolean defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToAccountState(getString(atts,
                Util.accountStateToString(defValue), attrName));
    }

    public static int getAccountInterestFlag(Attributes atts, int defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToAccountInterestFlag(getString(atts,
                Util.accountInterestFlagToString(defValue), attrName));
    }

    public static Integer getAccountInterestFlag(Attributes atts,
            Integer defValue, String attrName) throws ApiConvertException {
        return Util.stringToAccountInterestFlagInteger(getString(atts,
                Util.accountInterestFlagToString(defValue), attrName));
    }

    public static int getAccType(Attributes atts, int defValue, String attrName)
            throws ApiConvertException {
        // Performs the same conversion as getAccountType, but a -1 result is replaced by defValue
        // instead of being returned.
        int res = Util.stringToAccountType(getString(atts, Util.accountTypeToString(defValue), attrName));
        if (res == -1) {
            res = defValue;
        }
        return res;
    }

    public static int getDAMode(Attributes atts, int defValue, String attrName)
            throws ApiConvertException {
        return Util.stringToDAMode(getString(atts,
                Util.DAModeToString(defValue), attrName));
    }

    public static int getMarginMode(Attributes atts, int defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToMarginMode(getString(atts,
                Util.marginModeToString(defValue), attrName));
    }

    public static int getAccountType(Attributes atts, int defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToAccountType(getString(atts,
                Util.accountTypeToString(defValue), attrName));
    }

    public static Integer getAccountType(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToAccountTypeInteger(getString(atts,
                Util.accountTypeToString(defValue), attrName));
    }

    public static int getTrType(Attributes atts, String attrName)
            throws ApiConvertException {
        // Takes no default: a missing attribute hands "" to Util.stringToTransactionType, and a
        // blank one arrives as "" after trimming.
        return Util.stringToTransactionType(getString(atts, "", attrName));
    }

    public static int getTrTypeInt(Attributes atts, int defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToTransactionType(getString(atts,
                Util.transactionTypeToString(defValue), attrName));
    }

    public static Integer getTrTypeInt(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToTransactionTypeInteger(getString(atts,
                Util.transactionTypeToString(defValue), attrName));
    }

    /**
     * 反序列化成int
     */
    public static int getBuySell(Attributes atts, int defValue, String attrName)
            throws ApiConvertException {
        return Util.stringToBuySell(getString(atts,
                Util.buySellToString(defValue), attrName));
    }

    /**
     * 反序列化成Integer
     */
    public static Integer getBuySell(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        // A -1 from Util.stringToBuySell is returned as null rather than as the number.
        return indexToInteger(Util.stringToBuySell(getString(atts,
                Util.buySellToString(defValue), attrName)));
    }

    public static int getPutCall(Attributes atts, int defValue, String attrName)
            throws ApiConvertException {
        return Util.stringToPutCall(getString(atts,
                Util.putCallToString(defValue), attrName));
    }

    public static Integer getPutCall(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        return indexToInteger(Util.stringToPutCall(getString(atts,
                Util.putCallToString(defValue), attrName)));
    }

    public static int getOrderType(Attributes atts, int defValue, String attrName)
            throws ApiConvertException {
        return Util.stringToOrderType(getString(atts,
                Util.orderTypeToString(defValue), attrName));
    }

    public static Integer getOrderType(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        return indexToInteger(Util.stringToOrderType(getString(atts,
                Util.orderTypeToString(defValue), attrName)));
    }

    public static int getOptionStatus(Attributes atts, int defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToOptionStatus(getString(atts,
                Util.optionStatusToString(defValue), attrName));
    }

    public static Integer getOptionStatus(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        return indexToInteger(Util.stringToOptionStatus(getString(atts,
                Util.optionStatusToString(defValue), attrName)));
    }

    public static int getCustStatus(Attributes atts, int defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToCustomerStatus(getString(atts,
                Util.customerStatusToString(defValue), attrName));
    }

    public static Integer getCustStatus(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToCustomerStatusInteger(getString(atts,
                Util.customerStatusToString(defValue), attrName));
    }

    public static int getClrState(Attributes atts, int defValue, String attrName)
            throws ApiConvertException {
        return Util.stringToClearingState(getString(atts,
                Util.clearingStateToString(defValue), attrName));
    }

    public static Integer getClrState(Attributes atts, Integer defValue,
            String attrName) throws ApiConvertException {
        return Util.stringToClearingStateInteger(getString(atts,
                Util.clearingStateToString(defValue), attrName));
    }

    public static int getCompOpr(Attributes atts, int defValue, String attrName)
            throws ApiConvertException {
        return Util.stringToCompensationOperation(getString(atts,
                Util.compensationOperationToString(defValue), attrName));
    }

    public static Integer getCompOpr(Attributes atts, Integer defValue,
                               String attrName) throws ApiConvertException {
        return Util.stringToCompensationOperationInteger(getString(atts,
                Util.compensationOperationToString(defValue), attrName));
    }

    /**
     * 反序列化时间/日期
     */
    private static Date getDate(Attributes atts, Date defValue,
            String attrName, String parseString) {
        // Blank or missing values return defValue untouched. Only non-empty trimmed text is
        // parsed, using the given pattern and the shared parser from DateTimeParserFactory.
        Date res = defValue;
        String dtValue = getStringValueNotEmpty(atts, attrName, "");
        if (!dtValue.equals("")) {
            try {
                res = DateTimeParserFactory.getDateTimeParser().parse(dtValue,
                        parseString);
            } catch (ParseException e) {
                // A value that doesn't match the pattern is logged at info level, and defValue is
                // kept.
                _logger.info(e.getMessage());
            }
        }
        return res;
    }

    public static Date getShortDate(Attributes atts, Date defValue,
            String attrName) {
        // The pattern is eight digits: a four-digit year, then month and day.
        return getDate(atts, defValue, attrName, "yyyyMMdd");
    }

    public static Date getDate(Attributes atts, Date defValue, String attrName) {
        // The pattern is fourteen digits, adding hours, minutes and seconds to the short-date
        // pattern.
        return getDate(atts, defValue, attrName, "yyyyMMddHHmmss");
    }

    /**
     * 反序列化为Date
     */
    public static Date getExpDate(Attributes atts, Date defValue, String attrName) {
        // The pattern is twelve digits: the date plus hours and minutes, with no seconds.
        return getDate(atts, defValue, attrName, "yyyyMMddHHmm");
    }

    /**
     * 反序列化为时间long值
     */
    public static long getTime(Attributes atts, long defValue, String attrName)
            throws ApiConvertException {

        // Passes null as getString's fallback, so a missing attribute reaches
        // Util.convertTimeString2Long as null, and that method decides when defValue applies.
        return Util.convertTimeString2Long(
                getString(atts, null, attrName), defValue);
    }

    /**
     * 反序列化为PairType集合
     */
    public static LinkedList<String> getPairTypes(Attributes atts,
    		LinkedList<String> defValue, String attrName) throws ApiConvertException {
        // Reads the raw value without trimming, so surrounding spaces stay part of the elements.
        LinkedList<String> res = null;
		String value;
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
			value = atts.getValue("", attrName);
		} else {
			value = atts.getValue(attrName);
		}
        if (value == null) {
            // A missing attribute returns the caller's defValue list object itself rather than a
            // new list.
            res = defValue;
        } else {
            res = new LinkedList<String>();
            if (value.length() == 0) {
                // an empty attribute yields an empty list
            } else if (!value.contains(",")) {
                // With no comma, the list holds one element containing the whole untrimmed value:
                // "AB" gives [AB], and " " gives a list holding one space.
                res.add(value);
            } else {
                // With commas, the list created above is discarded and the list from
                // Util.parseCommaString is returned instead.
                res = Util.parseCommaString(value);
            }
        }
        return res;
    }

}
