/*
 * Sends the reported facts as one map, which Gson writes as a JSON object of names to text values.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Map;

/**
 * Facts about the user's app and device that the app reports to the server (e.g. the device, app
 * version, test variants and test date), each a name and a text value.
 */
@Api(path = "user_data")
public class UserDatum {

    @Expose
    public Map<String, String> data;
}
