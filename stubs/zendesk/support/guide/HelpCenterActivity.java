package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import zendesk.configurations.Configuration;

/**
 * Stand-in for Zendesk's help centre screen (no registry serves the Zendesk SDK here): a plain
 * activity that shows nothing.
 */
public class HelpCenterActivity extends Activity {

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    /** Opens the help centre. */
    public static final class Builder {
        public void show(@NonNull Context context, @NonNull Configuration configuration) {
            configuration.show(context, HelpCenterActivity.class);
        }
    }
}
