// Stand-in for the crash service's PgyCrashManager: registers nothing.
package com.pgyersdk.crash;

public class PgyCrashManager {
    public static void register() {
    }
}
