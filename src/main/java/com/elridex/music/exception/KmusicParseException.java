/*
 * Checked exception with only a message, so getExtra returns null for it.
 */
package com.elridex.music.exception;

public class KmusicParseException extends KmusicException {

    private static final long serialVersionUID = 1L;

    public KmusicParseException(String detailMessage) {
        super(detailMessage);
    }

}
