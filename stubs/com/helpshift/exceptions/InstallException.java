// Stand-in for the Helpshift customer-support SDK, which no registry here serves in this form: the
// members that HelpShiftHelper calls, no screens and no server.
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
