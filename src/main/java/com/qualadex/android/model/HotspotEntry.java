/*
 * Holds a picked point, checks it against a HotspotAsset's rectangle and turns it into JSON so it
 * can be stored as an answer.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * The point picked on a hotspot image, kept as a flashcard state's raw answer data (JSON).
 */
public class HotspotEntry {
    private int x;
    private int y;

    public HotspotEntry() {
    }

    /**
     * @param x the point in the image's own pixels.
     * @param y the point in the image's own pixels.
     */
    public HotspotEntry(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * @return whether the point lies in the hotspot's area (edges included).
     */
    public boolean isAnsweredCorrectly(@NonNull HotspotAsset hotspot) {
        // Min and max make the test work whatever order the corners come in: with x1 = 50 and x2 =
        // 10, x may be anything from 10 to 50 inclusive.
        return x >= Math.min(hotspot.getX1(), hotspot.getX2()) && x <= Math.max(hotspot.getX1(), hotspot.getX2())
                && y >= Math.min(hotspot.getY1(), hotspot.getY2()) && y <= Math.max(hotspot.getY1(), hotspot.getY2());
    }

    /**
     * @return the point as JSON, the form kept as raw answer data.
     */
    @NonNull
    @Override
    public String toString() {
        // Gson writes the two fields by name, for example {"x":120,"y":45}.
        return new Gson().toJson(this);
    }
}
