package nl.alvinor.socie.helper;

/**
 * Helper class for string operations.
 */
public class StringHelper {


    /**
     * Join two parts with a line break. If one part is empty, only the other part is returned trimmed.
     */
    public static String addLineBreak (String part1, String part2) {
        // A null or empty part is dropped and the other is trimmed. Two empty parts give "".
        if ((part1 == null || part1.length() == 0) && part2 != null) {
            return part2.trim();
        }
        if ((part2 == null || part2.length() == 0) && part1 != null) {
            return part1.trim();
        }
        if (part2 != null) {
            // When both parts are present, only part2 is trimmed and part1 is kept as is.
            return part1 + "\n" + part2.trim();
        }
        // Reached only when both parts are null.
        return "";
    }

}
