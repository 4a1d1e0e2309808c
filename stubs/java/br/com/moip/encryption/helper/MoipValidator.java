/*
 * Stand-in for MoipValidator of the Moip card-encryption SDK (br.com.moip.encryption), which no
 * package registry serves. Written from the app's callers (PagtoOnlineForm, EcomPagtoOnlineForm,
 * EcomBuyBoxPagtoOnlineForm), which call only these static checks:
 *  - quicklyBrand(first digits): the brand from the number's prefix (the callers pass the first 4
 *    digits), never null: UNKNOWN when no brand matches;
 *  - isValidCreditCard(number): 13 to 19 digits (spaces ignored) that pass the Luhn check;
 *  - isValidMonth(mm): 1 to 12; isValidYear(yy or yyyy): this year up to 20 years ahead;
 *  - isValidCVC(cvc): 3 digits, or 4 (Amex); the callers don't pass the brand.
 */
package br.com.moip.encryption.helper;

import br.com.moip.encryption.entities.types.CreditCardBrand;

import java.util.Calendar;

public class MoipValidator {

    // Checked in this order, so the narrower prefixes win over the wide ones (3841 before 38,
    // the Elo 50/65 ranges before Visa and Mastercard). At most 4 digits, since the callers
    // identify the brand from the first 4 digits typed.
    private static final Object[][] PREFIXES = {
            {CreditCardBrand.HIPERCARD, new String[]{"3841", "6062"}},
            {CreditCardBrand.HIPER, new String[]{"6370", "6375", "6376"}},
            {CreditCardBrand.ELO, new String[]{"509", "5041", "5066", "5067", "6277", "6362", "6363",
                    "6500", "6504", "6505", "6507", "6509", "6516", "6550"}},
            {CreditCardBrand.AMEX, new String[]{"34", "37"}},
            {CreditCardBrand.DINERS, new String[]{"300", "301", "302", "303", "304", "305", "309",
                    "36", "38", "39"}},
            {CreditCardBrand.MASTERCARD, new String[]{"51", "52", "53", "54", "55"}},
            {CreditCardBrand.VISA, new String[]{"4"}},
    };

    public static CreditCardBrand quicklyBrand(String number) {
        String digits = onlyDigits(number);
        if (digits == null || digits.isEmpty()) return CreditCardBrand.UNKNOWN;
        for (Object[] entry : PREFIXES) {
            for (String prefix : (String[]) entry[1]) {
                if (digits.startsWith(prefix)) return (CreditCardBrand) entry[0];
            }
        }
        // Mastercard's 2-series: 2221 to 2720.
        if (digits.length() >= 4) {
            int first4 = Integer.parseInt(digits.substring(0, 4));
            if (first4 >= 2221 && first4 <= 2720) return CreditCardBrand.MASTERCARD;
        }
        return CreditCardBrand.UNKNOWN;
    }

    public static boolean isValidCreditCard(String number) {
        String digits = onlyDigits(number);
        if (digits == null || digits.length() < 13 || digits.length() > 19) return false;
        int sum = 0;
        boolean doubleIt = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    public static boolean isValidMonth(String month) {
        int m = parse(month, 1, 2);
        return m >= 1 && m <= 12;
    }

    public static boolean isValidYear(String year) {
        if (year == null) return false;
        String y = year.trim();
        int value = parse(y, 2, 4);
        if (value < 0 || y.length() == 3) return false;
        if (y.length() == 2) value += 2000;
        int now = Calendar.getInstance().get(Calendar.YEAR);
        return value >= now && value <= now + 20;
    }

    public static boolean isValidCVC(String cvc) {
        return parse(cvc, 3, 4) >= 0;
    }

    /** The number's digits with spaces removed, or null when anything else is in it. */
    private static String onlyDigits(String number) {
        if (number == null) return null;
        String digits = number.replace(" ", "");
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c < '0' || c > '9') return null;
        }
        return digits;
    }

    /** The value of a text of minLen to maxLen digits, or -1. */
    private static int parse(String text, int minLen, int maxLen) {
        if (text == null) return -1;
        String t = text.trim();
        if (t.length() < minLen || t.length() > maxLen) return -1;
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c < '0' || c > '9') return -1;
        }
        return Integer.parseInt(t);
    }
}
