/*
 * Stand-in for the JDK 8 class sun.audio.AudioStream, which JDK 9 and later no longer have. It
 * reads a sound through javax.sound.sampled; AudioPlayer plays it, or reports it where the
 * machine has no sound device.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A sound stream whose format and length come from the file's own header.
 */
public class AudioStream extends AudioInputStream {

	/**
	 * Throws IOException when the stream is not a sound that javax.sound.sampled can read.
	 */
	public AudioStream(InputStream in) throws IOException {
		this(open(in));
	}

	private AudioStream(AudioInputStream audio) {
		super(audio, audio.getFormat(), audio.getFrameLength());
	}

	private static AudioInputStream open(InputStream in) throws IOException {
		try {
			return AudioSystem.getAudioInputStream(new BufferedInputStream(in));
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e);
		}
	}
}
