package com.qualadex.android.scratch;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qualadex.android.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSync.ShadowSyncContentResolver.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    private final AppServerRule mStandIn = new AppServerRule();
    private final AppStart mStart = new AppStart();
    @Rule
    public final RuleChain mRules = RuleChain.outerRule(mStandIn).around(mStart);
    private final Context mContext = RuntimeEnvironment.getApplication();

    static void dump(View v, String indent) {
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + t + (v.hasOnClickListeners() ? " CLICK" : "") + (v.getVisibility() != View.VISIBLE ? " hidden" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void explore() throws Exception {
        long t = System.currentTimeMillis();
        C2TestContent.signInAndSync(mContext);
        System.out.println("sync " + (System.currentTimeMillis() - t)); t = System.currentTimeMillis();
        Activity home = mStart.launch();
        System.out.println("launch " + (System.currentTimeMillis() - t));
        System.out.println(home + " " + AppStart.texts(home));
        android.content.pm.ShortcutManager sm = mContext.getSystemService(android.content.pm.ShortcutManager.class);
        for (android.content.pm.ShortcutInfo si : sm.getDynamicShortcuts()) System.out.println("SHORTCUT " + si.getShortLabel() + " " + si.getIntent());
    }
}
