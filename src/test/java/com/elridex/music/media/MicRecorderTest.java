package com.elridex.music.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elridex.music.decode.Header;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class MicRecorderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    interface Step {
        void run() throws Exception;
    }

    /** A microphone that fills the reads it allows with numbered samples and holds the next one. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        final ByteBuffer fed = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
        int reads;
        int allowed;
        boolean released;
        volatile Thread reader;

        @Override
        public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            reader = Thread.currentThread();
            if (++reads > allowed) {
                notifyAll();
                while (!released) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return 0;
                    }
                }
                released = false;
                return 0; // the recorder was paused or stopped meanwhile: nothing fed
            }
            ByteBuffer out = ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN);
            while (out.hasRemaining()) {
                short sample = (short) (fed.position() / 2);
                out.putShort(sample);
                fed.putShort(sample);
            }
            return size;
        }

        /** start lets the recorder read n buffers; end runs while it waits for one more. */
        void record(int n, Step start, Step end) throws Exception {
            synchronized (this) {
                allowed = reads + n;
            }
            start.run();
            synchronized (this) {
                while (reads <= allowed) {
                    wait();
                }
            }
            end.run();
            synchronized (this) {
                released = true;
                notifyAll();
            }
            reader.join();
        }
    }

    @After
    public void clearSource() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void pausedAndResumedRecordingIsOneWaveOfEverySampleFed() throws Exception {
        Microphone mic = new Microphone();
        ShadowAudioRecord.setSource(mic);
        File wav = new File(folder.getRoot(), "song.wav");
        MicRecorder recorder = new MicRecorder(wav.getPath(), new Header(), null);

        mic.record(3, recorder::start, recorder::pause);
        mic.record(2, recorder::reStart, recorder::stop);

        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int data = mic.fed.position();
        assertEquals("RIFF size", 36 + data, file.getInt(4));
        assertEquals("channels", 1, file.getShort(22));
        assertEquals("sample rate", 44100, file.getInt(24));
        assertEquals("bits", 16, file.getShort(34));
        assertEquals("data size", data, file.getInt(40));
        byte[] samples = new byte[file.capacity() - 44];
        file.position(44);
        file.get(samples);
        byte[] expected = new byte[data];
        mic.fed.flip();
        mic.fed.get(expected);
        assertArrayEquals(expected, samples);
    }
}
