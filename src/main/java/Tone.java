/*
 * Builds one sine wave as signed 8-bit mono samples at 8000 Hz and plays it on a sound line,
 * blocking until it has finished.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class Tone {

    private static final float SAMPLE_RATE = 8000f;

    // Plays a sine tone of hz for msecs at volume vol (0 to 1).
    public static void sound(int hz, int msecs, double vol) throws LineUnavailableException {
        // One byte per sample: 500 ms gives 8000 * 500 / 1000 = 4000 samples.
        byte[] samples = new byte[(int) (SAMPLE_RATE * msecs / 1000)];
        for (int i = 0; i < samples.length; i++) {
            // Scaling by 127 keeps full volume within the signed byte range of -127 to 127.
            samples[i] = (byte) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 127 * vol);
        }
        // 8-bit samples, one channel, signed, little-endian; the byte order does not matter for
        // single-byte samples.
        AudioFormat format = new AudioFormat(SAMPLE_RATE, 8, 1, true, false);
        SourceDataLine line = AudioSystem.getSourceDataLine(format);
        line.open(format);
        line.start();
        line.write(samples, 0, samples.length);
        // drain waits until every written sample has played, so close does not cut the tone short.
        line.drain();
        line.close();
    }
}
