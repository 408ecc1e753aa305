/*
 * Stand-in for the JDK 8 class sun.audio.AudioPlayer, which JDK 9 and later no longer have, and
 * for the sound device: it plays through a javax.sound.sampled SourceDataLine, and where the
 * machine offers no such line it prints the sound's format and length to standard error instead.
 */
package sun.audio;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * The one shared player; each sound plays on a thread of its own.
 */
public class AudioPlayer {

	public static final AudioPlayer player = new AudioPlayer();

	/**
	 * Returns at once; the stream must be an AudioStream.
	 */
	public void start(InputStream in) {
		final AudioInputStream audio = (AudioInputStream) in;
		new Thread(new Runnable() {
			@Override
			public void run() {
				play(audio);
			}
		}).start();
	}

	private void play(AudioInputStream audio) {
		AudioFormat format = audio.getFormat();
		try {
			SourceDataLine line = AudioSystem.getSourceDataLine(format);
			line.open(format);
			line.start();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = audio.read(buffer)) > 0) {
				line.write(buffer, 0, read);
			}
			line.drain();
			line.close();
		} catch (LineUnavailableException | IllegalArgumentException e) {
			System.err.println("No sound device, not played: " + format + ", "
					+ audio.getFrameLength() / format.getFrameRate() + " s");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				audio.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
