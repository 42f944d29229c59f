/*
 * Keeps five process-wide feature switches in a lazily created singleton. getInstance and destroy
 * are synchronized on the class. init sets every switch from product variables, with false as the
 * default, and the getters only return the values last read. After destroy, the next getInstance
 * gives a fresh instance whose switches stay false until init runs again.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The switches of the move from mnemonics, web pages and strategies to topics: each product
 * variable, when true, turns off the destinations that topics replace. {@link #init} reads them
 * from the synced product variables; until then all are off.
 */
public final class TopicsMigrationHelper {

    /**
     * The one shared instance; null before the first getInstance and again after destroy.
     */
    private static TopicsMigrationHelper sInstance;

    /**
     * Each switch keeps Java's default of false until init reads its product variable.
     */
    private boolean mTopicsDisableMnemonicsDestinations;
    private boolean mTopicsDisableWebPagesDestinations;
    private boolean mTopicsDisableWebPageOverlay;
    private boolean mTopicsDisableExamStrategiesDestinations;
    private boolean mTopicsDisableStudyStrategiesDestinations;

    private TopicsMigrationHelper() {
    }

    public static synchronized TopicsMigrationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TopicsMigrationHelper();
        }
        return sInstance;
    }

    /**
     * Drops the instance, so the next one reads the switches again.
     */
    public static synchronized void destroy() {
        // Code still holding the old instance keeps it and its values; only later getInstance
        // calls get the new one.
        sInstance = null;
    }

    /**
     * Reads the switches from the product variables of the same names.
     */
    public void init(@NonNull Context context) {
        Debug.v();
        // Every read falls back to false when the product variable is unset, so a missing variable
        // keeps that destination turned on.
        mTopicsDisableMnemonicsDestinations = AssetHelper.loadProductVar(context, "topics_disable_mnemonics_destinations", false);
        mTopicsDisableWebPagesDestinations = AssetHelper.loadProductVar(context, "topics_disable_web_pages_destinations", false);
        mTopicsDisableWebPageOverlay = AssetHelper.loadProductVar(context, "topics_disable_web_page_overlay", false);
        mTopicsDisableExamStrategiesDestinations = AssetHelper.loadProductVar(context, "topics_disable_exam_strategies_destinations", false);
        mTopicsDisableStudyStrategiesDestinations = AssetHelper.loadProductVar(context, "topics_disable_study_strategies_destinations", false);
    }

    public boolean isTopicsDisableMnemonicsDestinations() {
        return mTopicsDisableMnemonicsDestinations;
    }

    public boolean isTopicsDisableWebPagesDestinations() {
        return mTopicsDisableWebPagesDestinations;
    }

    public boolean isTopicsDisableWebPageOverlay() {
        return mTopicsDisableWebPageOverlay;
    }

    public boolean isTopicsDisableExamStrategiesDestinations() {
        return mTopicsDisableExamStrategiesDestinations;
    }

    public boolean isTopicsDisableStudyStrategiesDestinations() {
        return mTopicsDisableStudyStrategiesDestinations;
    }
}
