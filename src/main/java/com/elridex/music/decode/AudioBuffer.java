/*
 * Mixes a recording with a voice wave file, writing the result to a mono 16-bit wave at the
 * decoder's sampling rate. The constructor opens the voice reader and creates the output file. The
 * PCM buffer is filled through pcmbuf and off, and output() acts once off[0] reaches size: it
 * keeps the first two bytes of each four-byte group and reads the matching number of voice
 * samples. When the voice reader returns zero, stop() shuts down the decoder, the reader and the
 * writer.
 */
package com.elridex.music.decode;

import com.elridex.music.media.InvalidWaveException;
import com.elridex.music.media.WaveReader;
import com.elridex.music.util.WaveWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

// 录音和人声文件混音
public class AudioBuffer {

    private String wavRecPath;
    private WaveReader mManSoundReader = null;// 人声数据
    WaveWriter mMixWavWriter = null;// 混音wav文件输出

    protected byte[] pcmbuf;
    /**
     * off[0] is compared against size in output(), and flush() resets the pair to {0, 2}.
     */
    protected int[] off;
    private int size;// 缓存区大小

    private String aacfilePath;

    private Decode mDecode;

    public AudioBuffer(Decode decode, IAudio audio, int size, String wavPath, String aacfilePath) {
        this.size = size;
        this.aacfilePath = aacfilePath;
        this.mDecode = decode;
        pcmbuf = new byte[size];
        off = new int[] {0, 2};

        mManSoundReader = new WaveReader(new File(wavPath));

        File file = new File(aacfilePath);
        // The output wave is mono and 16-bit, with its sample rate taken from the decoder header.
        mMixWavWriter = new WaveWriter(file,decode.getHeader().getSamplingRate(), 1, 16);
        // An existing file at aacfilePath is deleted, then a new mono 16-bit wave is created at
        // the decoder's sampling rate.
        try {
            if (file.exists()) {
                file.delete();
            }
            mMixWavWriter.createWaveFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // init() opens the voice reader after the output wave has been created.
        init();
    }

    //初始化
    private void init() {
        if (mManSoundReader != null) {
            try {
                mManSoundReader.openWave();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (InvalidWaveException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //创建混音文件
        File aacFile = new File(aacfilePath);
        // The file is only created here if it is still missing, so an existing file is left alone.
        if (!aacFile.exists())
            try {
                aacFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    //混音结束，关闭操作
    private void stop() {
        // The decoder is stopped before it is closed.
        if (mDecode != null) {
            mDecode.stop();
            mDecode.close();
        }
        try {
            mManSoundReader.closeWaveFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mMixWavWriter != null) {
            try {
                mMixWavWriter.closeWaveFile();
                // Clearing the writer makes a later stop() skip closing it again.
                mMixWavWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void flush() {
        off[0] = 0;
        off[1] = 2;
    }

    // 需要输出一堆数据至混音
    public void output() {
        // Nothing happens until off[0] equals size, so a partly filled buffer is left untouched.
        if (off[0] == size)
        {
            int length = pcmbuf.length;
            byte[] audioOutByte = new byte[length / 2];
            //每4字节只保留前2字节
            int z = 0;
            // For example, an 8-byte buffer gives j = 0 and 4, which copies bytes 0, 1, 4 and 5
            // into 4 output bytes. The bound of length - 3 keeps j + 1 inside the array.
            for (int j = 0; j < length - 3; j += 4) {
                audioOutByte[z] = pcmbuf[j];
                audioOutByte[z + 1] = pcmbuf[j + 1];
                z += 2;
            }
            // 首先需要得到man人声音的输出，并且需要是16比特，此处为short类型
            short[] audioOutShort = new short[audioOutByte.length / 2];
            try {
                // A return of zero marks the end of the voice file.
                if (mManSoundReader.read(audioOutShort,
                        audioOutByte.length / 2) == 0) {// 读取结束
                    // 退出录制对象，关闭录制。
                    stop();
                    // Returning here skips flush(), so the buffer is not reset after stop().
                    return;// 读取结束，不在向下进行
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Resets the buffer positions so the next block can be collected.
            flush();
        }
    }

}
