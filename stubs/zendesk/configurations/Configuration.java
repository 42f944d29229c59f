package zendesk.configurations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Stand-in for a Zendesk screen configuration (no registry serves the Zendesk SDK here): the tags
 * the app gives support requests. The support screens are opened with them as an extra.
 */
public final class Configuration {
    /** The String[] extra that carries the tags. */
    public static final String EXTRA_TAGS = "zendesk.configurations.TAGS";

    private final String[] mTags;

    public Configuration(@NonNull String... tags) {
        mTags = tags;
    }

    /**
     * Starts the given support activity with this configuration's tags.
     */
    public void show(@NonNull Context context, @NonNull Class<? extends Activity> activity) {
        context.startActivity(new Intent(context, activity).putExtra(EXTRA_TAGS, mTags));
    }
}
