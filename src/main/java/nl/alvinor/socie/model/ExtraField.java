package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

/**
 * A custom field a community defines for its members. Its _id is the key of the value in
 * Membership.getExtraFields(). variableType is the input kind ("TEXTBOX" is the one the app
 * shows) and correspondingModel the model it belongs to ("MEMBER").
 */
public class ExtraField extends AbstractSavableObject {

    private String fieldName;
    private String variableType;
    private String correspondingModel;
    private boolean isHidden;
    private boolean isEditable;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getVariableType() {
        return variableType;
    }

    public void setVariableType(String variableType) {
        this.variableType = variableType;
    }

    public String getCorrespondingModel() {
        return correspondingModel;
    }

    public void setCorrespondingModel(String correspondingModel) {
        this.correspondingModel = correspondingModel;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    /**
     * Whether the member may change the value; read-only fields are shown disabled.
     */
    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }
}
