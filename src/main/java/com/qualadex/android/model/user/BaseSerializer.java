/*
 * Gives subclasses a toString that is JSON of only their @Expose fields, taken from the runtime
 * class; a new Gson is built on every call.
 */
package com.qualadex.android.model.user;

import com.google.gson.GsonBuilder;

/**
 * A request body for the user endpoints; its string form is the JSON of its exposed fields.
 */
public abstract class BaseSerializer {

    @Override
    public String toString() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }
}
