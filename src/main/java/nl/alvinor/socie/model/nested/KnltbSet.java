package nl.alvinor.socie.model.nested;

/**
 * The games of one set for the home side and the away side. A set is won by the side with more
 * games; equal counts win for neither.
 */
public class KnltbSet {

    private int home;
    private int away;

    public int getHome() {
        return home;
    }

    public int getAway() {
        return away;
    }
}
