package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

/**
 * A stored file attached to a document. fileType is its MIME type (for example
 * "application/pdf"), handed to the download manager.
 */
public class File extends AbstractSavableObject {

    private String fileType;

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
