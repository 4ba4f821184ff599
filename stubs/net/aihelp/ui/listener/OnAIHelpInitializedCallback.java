// Stand-in for the AIHelp customer-support SDK, which no registry here serves in this form: the
// members that AIHelpHelper calls, no screens and no server.
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
