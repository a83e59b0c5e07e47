/*
 * Stand-in for sun.audio.AudioStream, which JDK 17 no longer has. Written from its one caller,
 * controllers.common.SoundCache, with only the members it uses; built on javax.sound.sampled.
 * It reads the whole sound file (.au, .wav, .aiff) into memory, so the stream can be marked over
 * its whole length and played by the sun.audio.AudioPlayer stand-in.
 */
package sun.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream extends FilterInputStream {

	protected byte[] data;
	protected AudioFormat format;
	protected int length;

	/**
	 * Reads the sound file from in; a stream that is not a sound file gives an IOException.
	 */
	public AudioStream(InputStream in) throws IOException {
		super(null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		data = bytes.toByteArray();
		try {
			AudioInputStream audio = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
			format = audio.getFormat();
			long frames = audio.getFrameLength();
			length = frames == AudioSystem.NOT_SPECIFIED ? data.length : (int) (frames * format.getFrameSize());
			audio.close();
		} catch (UnsupportedAudioFileException e) {
			throw new IOException("could not create audio stream from input stream");
		}
		this.in = new ByteArrayInputStream(data);
	}

	/**
	 * The length of the sound data in bytes.
	 */
	public int getLength() {
		return length;
	}

	/**
	 * The whole sound as the javax.sound.sampled stream that the player plays.
	 */
	AudioInputStream audioInputStream() throws IOException {
		try {
			return AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e.getMessage());
		}
	}
}
