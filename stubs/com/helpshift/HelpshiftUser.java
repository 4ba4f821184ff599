// Stand-in for the Helpshift customer-support SDK, which no registry here serves in this form: the
// members that HelpShiftHelper calls, no screens and no server.
package com.helpshift;

public final class HelpshiftUser {
    private final String identifier;
    private final String email;
    private final String name;

    private HelpshiftUser(Builder builder) {
        identifier = builder.identifier;
        email = builder.email;
        name = builder.name;
    }

    @Override
    public String toString() {
        return "user{id=" + identifier + ", email=" + email + ", name=" + name + "}";
    }

    public static final class Builder {
        private final String identifier;
        private final String email;
        private String name = "";

        public Builder(String identifier, String email) {
            this.identifier = identifier;
            this.email = email;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public HelpshiftUser build() {
            return new HelpshiftUser(this);
        }
    }
}
