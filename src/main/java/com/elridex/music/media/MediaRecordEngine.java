/*
 * Both methods take and return nothing, so any recording state lives in the implementer.
 */
package com.elridex.music.media;

public interface MediaRecordEngine {
    void startRecord();

    void stopRecrod();
}
