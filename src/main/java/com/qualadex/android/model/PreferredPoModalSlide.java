/*
 * Defines a plain data holder for one carousel slide, with public fields that are filled directly.
 */
package com.qualadex.android.model;

/**
 * One slide of the preferred subscription screen's carousel, as the product variable
 * preferred_po_modal_slides gives it per classification: an attachment whose image it shows (or
 * the built-in image) and two lines of text.
 */
public class PreferredPoModalSlide {
    /**
     * The id of the attachment whose image the slide shows.
     */
    public int attachment_id;
    public String line1;
    public String line2;
    /**
     * Not in the product variable: set for the built-in slide shown when there is none.
     */
    public transient boolean showDefaultImage;
    /**
     * The slide's place among the classification's slides (ascending).
     */
    public int order;
}
