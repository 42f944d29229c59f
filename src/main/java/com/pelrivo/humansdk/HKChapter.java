/*
 * Holds one chapter of a module timeline as plain public fields.
 */
package com.pelrivo.humansdk;

/**
 * One chapter (step) of a module's timeline, as the page reports it in chaptersInfo.
 */
public class HKChapter {
    /**
     * The chapter's step number as text, also used as its key in HKTimeline.chapters.
     */
    public String number;
    public String title;
    public String description;
    /** Zero-based position of the chapter in the timeline. */
    public Integer index;

    public HKChapter(String number, String title, String description, Integer index) {
        this.number = number;
        this.title = title;
        this.description = description;
        this.index = index;
    }
}
