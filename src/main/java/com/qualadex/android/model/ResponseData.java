/*
 * The fields are public and filled directly, and assets starts as an empty list rather than null.
 */
package com.qualadex.android.model;

import java.util.ArrayList;

/**
 * One page of a list answer of the sync service: how many records the list holds in all, and the
 * assets of this page.
 */
public class ResponseData {

    public int totalRecords;

    public ArrayList<Asset> assets = new ArrayList<>();
}
