// Stand-in for the Helpshift customer-support SDK, which no registry here serves in this form: the
// members that HelpShiftHelper calls, no screens and no server.
package com.helpshift;

public final class InstallConfig {
    final boolean enableInAppNotification;

    private InstallConfig(boolean enableInAppNotification) {
        this.enableInAppNotification = enableInAppNotification;
    }

    public static final class Builder {
        private boolean enableInAppNotification = true;

        public Builder setEnableInAppNotification(boolean enable) {
            enableInAppNotification = enable;
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig(enableInAppNotification);
        }
    }
}
