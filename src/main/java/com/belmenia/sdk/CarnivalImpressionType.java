package com.belmenia.sdk;

@Deprecated
/**
 * Values are the entering context in which Carnival Messages are registered.
 */
public enum CarnivalImpressionType {
    /**
     * Codes 2000 to 2002 are the numeric values that getCode returns for each viewing context.
     */
    IMPRESSION_TYPE_STREAM_VIEW(2000),
    IMPRESSION_TYPE_DETAIL_VIEW(2001),
    IMPRESSION_TYPE_IN_APP_VIEW(2002);

    private int code;
    CarnivalImpressionType(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
