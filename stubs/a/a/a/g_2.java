// Stand-in for the Kotlin standard library's collections helpers (kotlin.collections), under the
// shrunk name the compiled callers use.
package a.a.a;

import java.util.List;

/**
 * Kotlin's list extensions.
 */
public final class g_2 {

    private g_2() {}

    /**
     * firstOrNull: the first element of the list, or null when it is empty.
     */
    public static <T> T d(List<? extends T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
