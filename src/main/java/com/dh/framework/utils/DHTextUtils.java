/*
 * Turns an integer fen amount into a yuan string with two decimals and no exponent.
 */
package com.dh.framework.utils;

import java.math.BigDecimal;

public class DHTextUtils {
    /** 600 fen gives "6.00". */
    public static String priceFenToYuan(int fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }
}
