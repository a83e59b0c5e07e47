/*
 * Stand-in for sun.audio.AudioPlayer, which JDK 17 no longer has. Written from its one caller,
 * controllers.common.SoundCache, with only the members it uses; built on javax.sound.sampled.
 * AudioPlayer.player.start(stream) plays the sound on a Clip of the default mixer and returns at
 * once; the Clip is closed when the sound ends. Where the machine has no audio line the sounds are
 * dropped, and the first one says so in one line on System.err.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioPlayer {

	/**
	 * The one player.
	 */
	public static final AudioPlayer player = new AudioPlayer();

	private boolean noLineTold = false;

	private AudioPlayer() {
	}

	/**
	 * Starts playing the sound in the stream.
	 */
	public synchronized void start(InputStream in) {
		AudioInputStream audio;
		try {
			if (in instanceof AudioStream) {
				audio = ((AudioStream) in).audioInputStream();
			} else {
				audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
			}
		} catch (IOException | UnsupportedAudioFileException e) {
			System.err.println("AudioPlayer: not a sound: " + e.getMessage());
			return;
		}
		try {
			final Clip clip = AudioSystem.getClip();
			clip.addLineListener(new LineListener() {
				public void update(LineEvent event) {
					if (event.getType() == LineEvent.Type.STOP) {
						clip.close();
					}
				}
			});
			clip.open(audio);
			clip.start();
		} catch (LineUnavailableException | IllegalArgumentException | IOException e) {
			if (!noLineTold) {
				noLineTold = true;
				System.err.println("AudioPlayer: no audio line, sounds are not played: " + e.getMessage());
			}
		}
	}
}
