// Stand-in for the IronSource ad mediation SDK, which no registry here serves: the members that
// IronsrcHelper calls, and no ads.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final String message;

    public IronSourceError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
