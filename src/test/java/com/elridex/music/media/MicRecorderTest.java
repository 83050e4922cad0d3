/*
 * Checks that a MicRecorder started, paused, resumed with reStart and stopped writes one WAV file
 * whose header agrees with the bytes the Microphone fed and whose data section is exactly those
 * bytes. The Microphone is installed through Robolectric's ShadowAudioRecord.setSource, so the
 * recorder's audio comes from it.
 */
package com.elridex.music.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elridex.music.PhoneFakes.Microphone;
import com.elridex.music.decode.Header;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class MicRecorderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pausedAndResumedRecordingIsOneWaveOfEverySampleFed() throws Exception {
        Microphone mic = new Microphone();
        ShadowAudioRecord.setSource(mic);
        File wav = new File(folder.getRoot(), "song.wav");
        MicRecorder recorder = new MicRecorder(wav.getPath(), new Header(), null);

        mic.record(3, recorder::start, recorder::pause);
        mic.record(2, recorder::reStart, recorder::stop);

        // WAV header fields are little-endian, so the buffer must be ordered that way before any
        // getInt or getShort.
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        byte[] expected = mic.fed();
        int data = expected.length;
        // In the 44-byte PCM header the RIFF size at offset 4 counts everything after that field,
        // 36 header bytes plus the data, so 10 data bytes would give 46.
        assertEquals("RIFF size", 36 + data, file.getInt(4));
        assertEquals("channels", 1, file.getShort(22));
        assertEquals("sample rate", 44100, file.getInt(24));
        assertEquals("bits", 16, file.getShort(34));
        assertEquals("data size", data, file.getInt(40));
        // Everything after the 44-byte header must be the samples; any extra byte would make the
        // array comparison fail.
        byte[] samples = new byte[file.capacity() - 44];
        file.position(44);
        file.get(samples);
        assertArrayEquals(expected, samples);
    }
}
