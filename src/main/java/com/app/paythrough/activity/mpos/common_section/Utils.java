package com.app.paythrough.activity.mpos.common_section;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount text for the card reader. Both take the amount in rupees as typed; null or "" counts as
 * 0, and text that is not a number is returned unchanged.
 */
public class Utils {

    /**
     * Rupees with a decimal point and two decimals, e.g. "500" gives "500.00" and "0" gives
     * "0.00".
     */
    public static String getAmountFormawitdot(String amount) {
        try {
            return toRupees(amount).toPlainString();
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * The same amount in paise, without a decimal point, e.g. "500" gives "50000" and "0000"
     * gives "0".
     */
    public static String getAmountFormat(String amount) {
        try {
            return toRupees(amount).movePointRight(2).toBigInteger().toString();
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    private static BigDecimal toRupees(String amount) {
        if (amount == null || amount.trim().isEmpty()) {
            return BigDecimal.ZERO.setScale(2);
        }
        return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
    }
}
