package nl.alvinor.socie.model;

import java.util.Map;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

/**
 * The look of a community. images maps a slot name ("logo_SQR500", "splash_picture_POR1024",
 * "overview_picture_LAND1024") to an object holding the image "_id"; Jackson reads those objects
 * as maps (LinkedHashMap, a HashMap). colors maps "primary" and "secondary" to colour strings
 * such as "#RRGGBB".
 */
public class Customization extends AbstractSavableObject {

    private Map<String, Object> images;
    private Map<String, Object> colors;

    public Map<String, Object> getImages() {
        return images;
    }

    public void setImages(Map<String, Object> images) {
        this.images = images;
    }

    public Map<String, Object> getColors() {
        return colors;
    }

    public void setColors(Map<String, Object> colors) {
        this.colors = colors;
    }
}
