/*
 * Implements RandomRead over a read-only RandomAccessFile. open() must run before read() or
 * seek(), and it stores the file size in the inherited length field.
 */
package com.elridex.music.decode;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 采用缓冲方式获取数据
 */
public final class BuffRandReadFile extends RandomRead {
    /**
     * 随机读取文件类
     */
    private RandomAccessFile rafIn;


    /**
     * 关闭文件句柄
     */
    @Override
    public void close() {
        // The null check lets close() run before open(), and any close failure is ignored.
        try {
            if (rafIn != null)
                rafIn.close();
        } catch (IOException e) {
        }
    }


    // 总是以只读方式打开，mode 参数未使用
    @Override
    public boolean open(String filePath, String mode) throws IOException {
        rafIn = new RandomAccessFile(filePath, "r");
        length = rafIn.length();
        return true;
    }


    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        // Returns RandomAccessFile's count, which is -1 at end of file.
        return rafIn.read(buf, offset, len);
    }


    @Override
    public boolean seek(long position) throws IOException {
        // Reports true whenever seek returns, because failures arrive as IOException.
        rafIn.seek(position);
        return true;
    }


}
