/*
 * Base checked exception for the Kmusic types, which adds an optional extra string beside the
 * message.
 */
package com.elridex.music.exception;

public class KmusicException extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * Null unless the two-argument constructor set it.
     */
    private String mExtra;

    public KmusicException(String detailMessage) {
        super(detailMessage);
    }

    public KmusicException(String detailMessage, String extra) {
        super(detailMessage);
        this.mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }

}
