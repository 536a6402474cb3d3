/*
 * Holds a community module: name, type, icon, ordering, an enabled flag, page and group
 * references, preferences, action menu options and a tennis announcement widget. Most accessors
 * plainly read or write their field. getPreferences is the exception: it creates preferences
 * lazily, so it never returns null. setGroups accepts only an ArrayList, even though it is read
 * back as a List.
 */
package nl.alvinor.socie.model;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.ActionMenuOption;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.ModuleAnnouncementWidgetTennis;
import nl.alvinor.socie.model.nested.ModulePreferences;

public class Module
    extends AbstractSavableObject {

    private String community_id;
    private String name;
    private String type;
    private String icon;
    /**
     * This is a boxed Integer, so it can be null when unset. Unboxing a null value for sorting or
     * arithmetic would throw a NullPointerException.
     */
    private Integer orderNumber;
    /**
     * Defaults to false, so a module counts as disabled until setEnabled(true) is called.
     */
    private boolean isEnabled;
    private List<KeyId> pages;
    private List<KeyId> groups;
    private ModulePreferences preferences;
    private List<ActionMenuOption> actionMenuOptions;
    private ModuleAnnouncementWidgetTennis announcementWidgetTennis;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public List<KeyId> getPages() {
        return pages;
    }

    public void setPages(List<KeyId> pages) {
        this.pages = pages;
    }

    public List<KeyId> getGroups() {
        return groups;
    }

    /**
     * Only an ArrayList is accepted here, although the field and getter use List. A List of
     * another kind must be copied into an ArrayList before it can be passed in.
     */
    public void setGroups(ArrayList<KeyId> groups) {
        this.groups = groups;
    }

    /**
     * The first call on an unset field creates a new ModulePreferences and stores it. Later calls
     * return that same instance, so edits made to the returned object persist on this module.
     */
    public ModulePreferences getPreferences() {

        // After setPreferences(null), the next call creates a fresh ModulePreferences again
        // instead of returning null.
        if (preferences == null) {
            preferences = new ModulePreferences();
        }

        return preferences;
    }

    public void setPreferences(ModulePreferences preferences) {
        this.preferences = preferences;
    }

    public List<ActionMenuOption> getActionMenuOptions() {
        return actionMenuOptions;
    }

    public void setActionMenuOptions(List<ActionMenuOption> actionMenuOptions) {
        this.actionMenuOptions = actionMenuOptions;
    }

    public ModuleAnnouncementWidgetTennis getAnnouncementWidgetTennis() {
        return announcementWidgetTennis;
    }

    public void setAnnouncementWidgetTennis(ModuleAnnouncementWidgetTennis announcementWidgetTennis) {
        this.announcementWidgetTennis = announcementWidgetTennis;
    }
}
