/*
 * Holds one search result from HKHuman.findModule: title, module name as id, description and
 * thumbnail URL, all in public fields. toString returns just the title.
 */
package com.pelrivo.humansdk;

public class HKModule {

    public String title;
    public String id;
    public String description;
    public String thumbnailurl;

    public HKModule(String newTitle,
                    String newModuleID,
                    String newDescription,
                    String newThumbnailurl)
    {
        title = newTitle;
        id = newModuleID;
        description = newDescription;
        thumbnailurl = newThumbnailurl;
    }
    public String toString() { return title; }
}
