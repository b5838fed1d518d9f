package com.nordanix.googleiap;

/** The Market billing service's response codes, in the order of their numbers. */
public enum ResponseCode {
    /**
     * The order is the numbering: RESULT_OK is 0, RESULT_ERROR 6; reordering changes every code's
     * meaning.
     */
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    /** Numbers outside the list read as RESULT_ERROR. */
    public static ResponseCode fromOrdinal(int ordinal) {
        ResponseCode[] values = values();
        // e.g. 4 gives RESULT_ITEM_UNAVAILABLE; -1 or 7 gives RESULT_ERROR.
        return (ordinal < 0 || ordinal >= values.length) ? RESULT_ERROR : values[ordinal];
    }
}
