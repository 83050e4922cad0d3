/*
 * Checks the AAC encoder and the audio buffer's mix output. The first test feeds one second of a
 * mono 16-bit tone to Encoder in 4096-byte chunks, then walks the output file header by header,
 * checking each header's fields and that the frame lengths cover the file exactly. The second test
 * gives AudioBuffer an empty wave file as the voice and a stray mix file, and expects output to
 * leave a 44-byte wave.
 */
package com.elridex.music;

import static org.junit.Assert.assertEquals;

import com.elridex.music.decode.AudioBuffer;
import com.elridex.music.decode.Decode;
import com.elridex.music.util.WaveWriter;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric, so that libencoder binds to the sandbox's class loader, which later tests share.
@RunWith(RobolectricTestRunner.class)
public class EncoderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encodesPcmIntoAdtsFramesAtTheSampleRate() throws Exception {
        int rate = 22050;
        // Two bytes per sample: 22050 samples take 44100 bytes.
        byte[] pcm = new byte[rate * 2]; // one second of a 440 Hz tone
        for (int i = 0; i < rate; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
            // Each sample is stored little-endian, with the low byte first.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        File aac = folder.newFile("work.aac");
        Encoder encoder = new Encoder();
        encoder.init(rate * 2, 1, rate, 16, aac.getPath()); // as EncodeTask calls it
        // 44100 bytes make ten 4096-byte chunks and a last one of 3140, which Math.min keeps in
        // range.
        for (int off = 0; off < pcm.length; off += 4096) {
            encoder.encode(Arrays.copyOfRange(pcm, off, Math.min(off + 4096, pcm.length)));
        }
        encoder.uninit();

        byte[] out = Files.readAllBytes(aac.toPath());
        int off = 0, frames = 0;
        while (off < out.length) {
            // Every ADTS frame starts with a 12-bit sync word of all ones, so a bad frame length
            // would land off a header here.
            assertEquals("sync word", 0xfff, (out[off] & 0xff) << 4 | (out[off + 1] & 0xf0) >> 4);
            assertEquals("sampling frequency index of 22050 Hz", 7, out[off + 2] >> 2 & 0xf);
            // The 3-bit channel configuration spans the last bit of byte 2 and the top two bits of
            // byte 3.
            assertEquals("channels", 1, (out[off + 2] & 1) << 2 | (out[off + 3] & 0xc0) >> 6);
            // The 13-bit frame length counts the header itself, so adding it steps straight to the
            // next frame.
            off += (out[off + 3] & 3) << 11 | (out[off + 4] & 0xff) << 3 | (out[off + 5] & 0xe0) >> 5;
            frames++;
        }
        assertEquals("frames end with the file", out.length, off);
        // An AAC frame holds 1024 samples, so 22050 samples need 22 frames, the last one only
        // partly filled.
        assertEquals("every sample encoded, the last frame padded", (rate + 1023) / 1024, frames);
    }

    @Test
    public void aMixOverAnEarlierSessionsFileIsAWave() throws Exception {
        File voice = folder.newFile("voice.wav");
        WaveWriter empty = new WaveWriter(voice, 44100, 1, 16);
        empty.createWaveFile();
        empty.closeWaveFile();
        File mix = folder.newFile("mix.wav"); // left by an earlier session
        Files.write(mix.toPath(), new byte[] {1, 2, 3});
        // The anonymous subclass's initializer runs after AudioBuffer's constructor, so it marks a
        // buffer that is already built.
        AudioBuffer buffer = new AudioBuffer(new Decode(null), null, 4096, voice.getPath(), mix.getPath()) {
            { off[0] = 4096; } // a full buffer
        };
        buffer.output(); // the voice is at its end, so the mix closes
        byte[] out = Files.readAllBytes(mix.toPath());
        // A canonical wave header is 44 bytes, so the mix holds a header and no samples, and the
        // three stray bytes are gone.
        assertEquals(44, out.length);
        assertEquals("RIFF", new String(out, 0, 4, "US-ASCII"));
    }
}
