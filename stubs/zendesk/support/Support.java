package zendesk.support;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

/**
 * Stand-in for the Zendesk Support SDK, which no registry serves here: keeps the identity that
 * the Zendesk instance it is set up with holds at that moment.
 */
public enum Support {
    INSTANCE;

    private AnonymousIdentity mIdentity;

    public synchronized void init(@NonNull Zendesk zendesk) {
        mIdentity = zendesk.getIdentity();
    }

    @Nullable
    public synchronized AnonymousIdentity getIdentity() {
        return mIdentity;
    }
}
