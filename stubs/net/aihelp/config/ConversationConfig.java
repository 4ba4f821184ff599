// Stand-in for the AIHelp customer-support SDK, which no registry here serves in this form: the
// members that AIHelpHelper calls, no screens and no server.
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public final class ConversationConfig {
    private final ConversationIntent intent;
    private final boolean alwaysShowHumanSupportButton;
    private final String welcomeMessage;

    private ConversationConfig(Builder builder) {
        intent = builder.intent;
        alwaysShowHumanSupportButton = builder.alwaysShowHumanSupportButton;
        welcomeMessage = builder.welcomeMessage;
    }

    @Override
    public String toString() {
        return "conversation{intent=" + intent + ", humanSupportButton=" + alwaysShowHumanSupportButton
                + ", welcome=" + welcomeMessage + "}";
    }

    public static final class Builder {
        private ConversationIntent intent;
        private boolean alwaysShowHumanSupportButton;
        private String welcomeMessage = "";

        public Builder setConversationIntent(ConversationIntent intent) {
            this.intent = intent;
            return this;
        }

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) {
            this.alwaysShowHumanSupportButton = show;
            return this;
        }

        public Builder setWelcomeMessage(String welcomeMessage) {
            this.welcomeMessage = welcomeMessage;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(this);
        }
    }
}
