package nl.alvinor.socie.model.nested;

import java.util.Date;

/**
 * One bar tab mutation: date, description and amount. The tab list shows positive amounts on a
 * gray label and zero or negative ones on a green label.
 */
public class USCTransaction {

    private Date mutatieDatum;
    private String mutatieOmschrijving;
    // Euros, not cents, like the tab balance; CurrencyHelper.getCurrency(double) formats it.
    private double mutatieBedrag;

    public Date getMutatieDatum() {
        return mutatieDatum;
    }

    public String getMutatieOmschrijving() {
        return mutatieOmschrijving;
    }

    public double getMutatieBedrag() {
        return mutatieBedrag;
    }
}
