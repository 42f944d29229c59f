package com.qualadex.android.activity;

/**
 * The home screen of a mastery app (App.isMasteryApp): as {@link HomeActivity}, with the "home"
 * destination shown as the dashboard of widgets (DashboardWidgetFragment).
 */
public class HomeWidgetActivity extends HomeActivity {
}
