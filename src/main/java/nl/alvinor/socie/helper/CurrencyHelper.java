/*
 * Formats euro amounts with a euro sign, a dot as thousands separator and a comma for decimals.
 * Also splits cent amounts into euros and a two-digit cents part, and checks IBANs with a
 * modulo-97 check-digit library.
 */
package nl.alvinor.socie.helper;

import nl.garvelink.iban.Modulo97;

public class CurrencyHelper {

    /**
     * Amounts under one euro are handled by the early returns; for example, 7 gives "€ 0,07" and
     * 45 gives "€ 0,45".
     */
    public static String getCurrency(int cents) {
        if (cents == 0)
            return "\u20AC 0,00";
        if (cents < 10)
            return "\u20AC 0,0" + cents;
        if (cents < 100)
            return "\u20AC 0," + cents;

        // Cents leftover after you take out all the Euros.
        int cents_part = cents % 100;

        // Amount of Euros.
        int euro_part = (cents - cents_part) / 100;

        String strEuro = "";
        String strCent = "" + cents_part;
        if (cents_part < 10)
            strCent = "0" + cents_part;

        // The lowest three euro digits are zero-padded behind a dot when there are higher digits.
        // For example, 1234505 cents gives cents_part 5 and euro_part 12345, which splits into 345
        // and 12, producing "€ 12.345,05".
        if (euro_part > 0) {
            int euro_part2 = euro_part % 1000;
            euro_part = (euro_part - euro_part2) / 1000;

            strEuro = euro_part2 + "";
            if (euro_part > 0) {
                if (euro_part2 == 0) {
                    strEuro = euro_part + ".000";
                } else if (euro_part2 < 10) {
                    strEuro = euro_part + ".00" + euro_part2;
                } else if (euro_part2 < 100) {
                    strEuro = euro_part + ".0" + euro_part2;
                } else {
                    strEuro = euro_part + "." + euro_part2;
                }
            }
        }
        return "\u20AC " + strEuro + "," + strCent;
    }

    public static String getCurrency(double price) {
        // Starts from Double's text form, so 12.5 becomes "€ 12,50" and 3.0 becomes "€ 3,00"; a
        // value with more than two decimals keeps all of them.
        String result = (price + "").replace(".", ",");
        result = result.contains(",") && result.split(",")[1].length() < 2 ? result + "0" : result;
        return "\u20AC " + result;
    }

    public static int getEuros(int cents) {
        int cents_part = cents % 100;
        return (cents - cents_part) / 100;
    }

    public static String getCents(int cents) {
        int cents_part = cents % 100;
        String strCent;

        if (cents_part >= 0 && cents_part <= 9)
            strCent = "0" + cents_part;
        else
            strCent = String.valueOf(cents_part);

        return strCent;
    }

    public static boolean isValidIban(String iban) {
        try {
            // Strings of ten characters or fewer are rejected before the check-digit test, and any
            // exception from the library is treated as invalid.
            if (iban == null || iban.length() <= 10) {
                return false;
            }

            return Modulo97.verifyCheckDigits(iban);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
