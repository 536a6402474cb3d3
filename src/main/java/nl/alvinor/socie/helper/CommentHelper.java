/*
 * Commenting needs module preferences that allow it; a news item then qualifies when it has no
 * feed id or, if it has one, also has an external reference.
 */
package nl.alvinor.socie.helper;

import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;

public class CommentHelper {

    public static boolean canCommentInModule(Module module) {
        return module != null && module.getPreferences() != null && module.getPreferences().canComment();
    }

    public static boolean canCommentOnNewsItem(Module module, News news) {
        boolean result = false;

        if (!canCommentInModule(module)) {
            return false;
        }

        if (news == null) {
            return false;
        }

        if (news.getFeed_id() == null) {
            result = true;
        } else if (news.getExternalReference() != null) {
            result = true;
        }

        return result;
    }

}
