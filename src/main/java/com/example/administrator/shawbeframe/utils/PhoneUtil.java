/*
 * Null-safe string checks and a format check for Chinese phone numbers.
 */
package com.example.administrator.shawbeframe.utils;

/**
 * Checks of strings and phone numbers.
 */
public class PhoneUtil {

    public static boolean isEmpty(String text) {
        // Null and "" both count as empty. A string of spaces does not.
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * A mobile number (11 digits from 13 to 19) or a fixed line with its area code.
     */
    public static boolean isValid(String phone) {
        // matches must cover the whole string. Example: "13900139000" and "010-12345678" pass,
        // while "12900139000" fails on its second digit.
        return phone != null && phone.matches("1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}");
    }
}
