package com.qualadex.android.model;

/**
 * The point picked on a hotspot image, kept as a flashcard state's raw answer data (JSON).
 */
public class HotspotEntry {
    private int x;
    private int y;

    public HotspotEntry() {
    }
}
