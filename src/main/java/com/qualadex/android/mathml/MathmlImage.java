/*
 * A plain holder with public fields. MathmlUtils.extractMathmIntoList fills in name and
 * url_content directly but leaves id at 0.
 */
package com.qualadex.android.mathml;

/**
 * A MathML formula of the content kept for rendering as an image: its row id, its name (the MD5 of
 * its markup, by which content finds it) and the URL-encoded markup to send to the rendering
 * server; the rendered image is stored in its row.
 */
public class MathmlImage {

    public int id;

    public String name;

    public String url_content;
}
