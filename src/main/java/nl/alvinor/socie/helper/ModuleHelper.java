package nl.alvinor.socie.helper;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Module;

/**
 * Helpers for working with modules.
 */
public class ModuleHelper {

    /**
     * Check whether the community has a module of a specific type.
     *
     * @param moduleType type of module
     * @return boolean
     */
    public static boolean hasModuleType(String moduleType) {
        // Returns false when no modules are loaded. Modules with a null type are skipped, and
        // types match regardless of case.
        List<Module> modules = DataController.getInstance().getModules();
        if (modules != null) {
            for (Module module : modules) {
                if (module.getType() != null && module.getType().equalsIgnoreCase(moduleType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check whether an access code is required to open or not.
     */
    public static boolean isAccessCodeRequired(Module module) {
        // An access code is required only when the module has one of at least one character. A
        // null module counts as needing no code.
        return module != null
                && module.getPreferences() != null
                && module.getPreferences().getAccessCode() != null
                && module.getPreferences().getAccessCode().length() > 0;
    }

    /**
     * Check whether the stored access token matches the module's access code.
     */
    public static boolean hasAccessToModule(Module module) {
        if (isAccessCodeRequired(module)) {
            String accessCode = DataController.getInstance().getModuleAccessToken();
            // The stored token must match the code exactly, including case, unlike module types
            // and ids, which match regardless of case.
            return accessCode != null && module.getPreferences().getAccessCode().equals(accessCode);
        } else {
            return true;
        }
    }

    /**
     * Check if a module is one of the menu modules.
     */
    public static boolean canOpenModule(String module_id) {
        List<Module> canOpen = DataController.getInstance().getMenuModules();
        if (canOpen != null) {
            for (Module module : canOpen) {
                // Ids match regardless of case. Returns false when no menu modules are loaded.
                if (module.get_id().equalsIgnoreCase(module_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always returns a new list, never null. It is empty when modules are not loaded or none can
     * be followed.
     */
    public static ArrayList<Module> getFollowableModules() {
        ArrayList<Module> result = new ArrayList<>();
        if (DataController.getInstance().getModules() != null) {
            for (Module module : DataController.getInstance().getModules()) {
                if (canFollowModuleType(module.getType())) {
                    result.add(module);
                }
            }
        }
        return result;
    }


    public static boolean canFollowModuleType(String type) {
        // Nothing can be followed unless the community has a NOTIFICATIONS module. Only these
        // three types qualify, matched regardless of case.
        if (type != null && hasModuleType("NOTIFICATIONS")) {
            if (type.equalsIgnoreCase("NEWS")) {
                return true;
            }
            if (type.equalsIgnoreCase("DOCUMENTS")) {
                return true;
            }
            if (type.equalsIgnoreCase("MOMENTS")) {
                return true;
            }
        }
        return false;
    }
}
