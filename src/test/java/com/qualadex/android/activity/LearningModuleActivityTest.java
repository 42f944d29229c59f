package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AppServerRule;
import com.qualadex.android.C2TestContent;
import com.qualadex.android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A learning module of the sample content opened as the app opens it, page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningModuleActivityTest {

    @Rule
    public final AppServerRule mStandIn = new AppServerRule();

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void signInAndSync() throws Exception {
        C2TestContent.signInAndSync(mContext);
    }

    @Test
    public void theModuleOpensOnItsFrontPageAndMovesThroughItsSectionsToItsEnd() {
        Intent intent = C2TestContent.intent(mContext, LearningModuleActivity.class, C2TestContent.item("learning_module", 1), null);
        LearningModuleActivity activity = Robolectric.buildActivity(LearningModuleActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.pager);
        Button next = activity.findViewById(R.id.next);

        assertEquals(4, tabs.getTabCount());
        assertEquals("Overview", tabs.getTabAt(0).getText().toString());
        assertEquals("Start early", tabs.getTabAt(1).getText().toString());
        assertEquals("Choose an account", tabs.getTabAt(2).getText().toString());
        assertFalse(activity.findViewById(R.id.previous).isEnabled());

        next.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        next.performClick();
        next.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Done", next.getText().toString());

        next.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aModuleThatIsNotThereClosesTheScreen() {
        Intent intent = C2TestContent.intent(mContext, LearningModuleActivity.class, C2TestContent.item("learning_module", 99), null);

        assertTrue(Robolectric.buildActivity(LearningModuleActivity.class, intent).setup().get().isFinishing());
    }
}
