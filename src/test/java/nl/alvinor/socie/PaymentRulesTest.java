package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nl.alvinor.socie.helper.CurrencyHelper;

/** The rules the payment and pledge screens rest on: amounts in cents written as euros, and the IBAN check. */
public class PaymentRulesTest {

    @Test
    public void centsAreWrittenAsEuros() {
        assertEquals("€ 0,00", CurrencyHelper.getCurrency(0));
        assertEquals("€ 0,05", CurrencyHelper.getCurrency(5));
        assertEquals("€ 0,50", CurrencyHelper.getCurrency(50));
        assertEquals("€ 4,50", CurrencyHelper.getCurrency(450));
        assertEquals("€ 1.005,00", CurrencyHelper.getCurrency(100500));
        assertEquals("€ 1.234,56", CurrencyHelper.getCurrency(123456));
        assertEquals("€ 1234.567,89", CurrencyHelper.getCurrency(123456789));
        assertEquals("€ 12,50", CurrencyHelper.getCurrency(12.5));
        assertEquals("€ 12,00", CurrencyHelper.getCurrency(12.0));

        // The two fields of the amount inputs: whole euros and two-digit cents.
        assertEquals(12, CurrencyHelper.getEuros(1299));
        assertEquals(0, CurrencyHelper.getEuros(99));
        assertEquals("05", CurrencyHelper.getCents(1205));
        assertEquals("50", CurrencyHelper.getCents(1250));
    }

    @Test
    public void ibanIsCheckedByItsCheckDigits() {
        assertTrue(CurrencyHelper.isValidIban("NL91ABNA0417164300"));
        assertTrue(CurrencyHelper.isValidIban("NL44RABO0123456789"));
        assertTrue(CurrencyHelper.isValidIban("nl91abna0417164300"));
        assertTrue(CurrencyHelper.isValidIban("NL91 ABNA 0417 1643 00"));
        assertFalse(CurrencyHelper.isValidIban("NL91ABNA0417164301"));
        assertFalse(CurrencyHelper.isValidIban("NL92ABNA0417164300"));
        // Ten characters or fewer, nothing, or not an IBAN at all.
        assertFalse(CurrencyHelper.isValidIban("NL91ABNA04"));
        assertFalse(CurrencyHelper.isValidIban(null));
        assertFalse(CurrencyHelper.isValidIban("hello world!"));
    }
}
