// Stand-in for the AIHelp customer-support SDK, which no registry here serves in this form: the
// members that AIHelpHelper calls, no screens and no server.
package net.aihelp.config;

public final class UserConfig {
    private final String userId;
    private final String userName;
    private final String serverId;
    private final String customData;
    private final String userTags;

    private UserConfig(Builder builder) {
        userId = builder.userId;
        userName = builder.userName;
        serverId = builder.serverId;
        customData = builder.customData;
        userTags = builder.userTags;
    }

    @Override
    public String toString() {
        return "user{id=" + userId + ", name=" + userName + ", server=" + serverId + ", tags=" + userTags
                + ", data=" + customData + "}";
    }

    public static final class Builder {
        private String userId = "";
        private String userName = "";
        private String serverId = "";
        private String customData = "";
        private String userTags = "";

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setUserTags(String userTags) {
            this.userTags = userTags;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
