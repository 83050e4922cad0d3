/*
 * Abstract random-access data source. Subclasses open a named source in a mode, read into a buffer
 * at an offset, seek to a byte position and close it.
 */
package com.elridex.music.decode;

import java.io.IOException;

/**
 * 可随机读取的数据源
 */
public abstract class RandomRead {
    /**
     * 数据总长度
     */
    protected long length;

    public abstract boolean open(String name, String mode) throws IOException;

    public abstract int read(byte[] buf, int offset, int len) throws IOException;

    public abstract boolean seek(long position) throws IOException;

    public abstract void close();
}
