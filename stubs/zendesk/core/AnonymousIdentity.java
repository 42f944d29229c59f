package zendesk.core;

import androidx.annotation.Nullable;

/**
 * Stand-in for Zendesk's anonymous identity (no registry serves the Zendesk SDK here): the name
 * and email the app builds it with.
 */
public final class AnonymousIdentity {
    private final String mName;
    private final String mEmail;

    private AnonymousIdentity(Builder builder) {
        mName = builder.mName;
        mEmail = builder.mEmail;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    /** Builds an {@link AnonymousIdentity}. */
    public static final class Builder {
        private String mName;
        private String mEmail;

        public Builder withNameIdentifier(@Nullable String name) {
            mName = name;
            return this;
        }

        public Builder withEmailIdentifier(@Nullable String email) {
            mEmail = email;
            return this;
        }

        public AnonymousIdentity build() {
            return new AnonymousIdentity(this);
        }
    }
}
