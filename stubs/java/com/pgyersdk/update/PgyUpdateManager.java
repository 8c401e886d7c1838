// Stand-in for the update service's PgyUpdateManager: registers nothing.
package com.pgyersdk.update;

public class PgyUpdateManager {
    public static class Builder {
        /**
         * Ignores its flag and returns this, as each setter here does.
         */
        public Builder setForced(boolean forced) {
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            return this;
        }

        public Builder setDeleteHistroyApk(boolean deleteHistroyApk) {
            return this;
        }

        public void register() {
        }
    }
}
