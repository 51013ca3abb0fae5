package alrelix.util;

import java.util.List;

public class NullUtil {

    /**
     * True for a null list or one with no elements.
     */
    public static boolean isNone(List<?> list) {
        return list == null || list.isEmpty();
    }
}
