/*
 * Checked exception carrying only a message; its getExtra value stays null.
 */
package com.elridex.music.exception;

public class KmusicCredentialsException extends KmusicException {

    private static final long serialVersionUID = 1L;

    public KmusicCredentialsException(String detailMessage) {
        super(detailMessage);
    }

}
