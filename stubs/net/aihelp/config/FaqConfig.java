// Stand-in for the AIHelp customer-support SDK, which no registry here serves in this form: the
// members that AIHelpHelper calls, no screens and no server.
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

public final class FaqConfig {
    private final ShowConversationMoment moment;
    private final ConversationConfig conversationConfig;

    private FaqConfig(Builder builder) {
        moment = builder.moment;
        conversationConfig = builder.conversationConfig;
    }

    @Override
    public String toString() {
        return "faq{moment=" + moment + ", " + conversationConfig + "}";
    }

    public static final class Builder {
        private ShowConversationMoment moment;
        private ConversationConfig conversationConfig;

        public Builder setShowConversationMoment(ShowConversationMoment moment) {
            this.moment = moment;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig conversationConfig) {
            this.conversationConfig = conversationConfig;
            return this;
        }

        public FaqConfig build() {
            return new FaqConfig(this);
        }
    }
}
