package zendesk.core;

import androidx.annotation.Nullable;

/**
 * Stand-in for the Zendesk core SDK, which no registry serves here: keeps the identity the app
 * sets, so a run can read it back. Nothing is sent.
 */
public enum Zendesk {
    INSTANCE;

    private AnonymousIdentity mIdentity;

    /**
     * This stub has no init and keeps whatever identity it is given straight away, whereas the
     * Zendesk SDK must be set up with Zendesk.INSTANCE.init before an identity is set.
     */
    public synchronized void setIdentity(@Nullable AnonymousIdentity identity) {
        mIdentity = identity;
    }

    @Nullable
    public synchronized AnonymousIdentity getIdentity() {
        return mIdentity;
    }
}
