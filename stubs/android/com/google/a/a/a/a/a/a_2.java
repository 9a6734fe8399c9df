// Stand-in for an outside helper class that no registry serves: DebugActivity hands it the
// exceptions it catches, and it prints their stack traces.
package com.google.a.a.a.a.a;

public final class a_2 {
    public static void e(Throwable throwable) {
        throwable.printStackTrace();
    }
}
