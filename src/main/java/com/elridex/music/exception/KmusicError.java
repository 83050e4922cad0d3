/*
 * A checked exception despite its name, since it extends KmusicException rather than
 * java.lang.Error.
 */
package com.elridex.music.exception;

public class KmusicError extends KmusicException {

    private static final long serialVersionUID = 1L;

    public KmusicError(String detailMessage) {
        super(detailMessage);
    }

}
