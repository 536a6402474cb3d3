package nl.alvinor.socie.model.nested;

/**
 * One entry of a module's action menu. type names the action (for example
 * Util.ACTION_MENU_TYPE_TENNIS_BUDDY_SEARCH, "TENNIS_BUDDY_SEARCH"); compare it with equals, as
 * the server may send types this app does not know. name is the label shown for it.
 */
public class ActionMenuOption {

    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
