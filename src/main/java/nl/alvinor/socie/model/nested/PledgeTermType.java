package nl.alvinor.socie.model.nested;

import java.util.List;

/**
 * A payment term of a pledge. value is a twelve character month template with "X" for a paying
 * month and "-" for the others, so "X-----X-----" pays in January and July. A term either has a
 * value of its own or a list of sub-terms in valueTypes (value then null). A user-selection term
 * lets the member tick the months; its value marks which months may be chosen.
 */
public class PledgeTermType {

    private String name;
    private String value;
    // Null when the term has a value of its own.
    private List<PledgeTermType> valueTypes;
    private boolean isUserSelection;
    // Selected in the term spinner when no term matches the member's stored pledge.
    private boolean isDefault;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<PledgeTermType> getValueTypes() {
        return valueTypes;
    }

    public boolean isUserSelection() {
        return isUserSelection;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
