/*
 * Keeps a shared static cache of AudioStream objects keyed by filename, read from resources/sounds
 * under the QRG root, and plays them when the SOUND preference is on. Outside an applet, playSound
 * calls getSound, which closes any cached stream and calls loadSound to reread the file and store
 * or replace the cached pair. In an applet, playSound passes the path to the applet instead.
 */
package edu.prinotra.vmodel.controllers.common;

import edu.prinotra.utils.KeyValuePair;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

public class SoundCache implements VModelConstants{
	protected static Vector sounds = null;

	/**
	 * Creates the vector on first use, so callers never see null unless it is replaced with null.
	 */
	public static Vector sounds(){
		if (sounds == null){
			sounds = new Vector();
		}

		return sounds;
	}

	public static Vector sounds(Vector newSounds){
		sounds = newSounds;
		return sounds;
	}

	/**
	 * Matches case-insensitively and returns the first hit; attribute is reset on each miss, so an
	 * empty cache or no match yields null.
	 */
	public static KeyValuePair findSound(String filename){
		KeyValuePair attribute = null;
		for (int i=0; i< sounds().size(); i++){
			attribute = (KeyValuePair) sounds().elementAt(i);
			if(attribute.key().equalsIgnoreCase(filename)){
				break;
			}else{
				attribute = null;
			}
		}
		return attribute;
	}
	public static AudioStream loadSound(String filename){
		String path = new StringBuffer().append(QRGutils.QRGroot()).append("resources/sounds/").append(filename).toString();
		KeyValuePair cached = findSound(filename);
		AudioStream result = null;

		// In an applet the existence check is skipped, and a cached entry also allows a reload
		// attempt.
		if( QRGutils.isApplet() || cached!=null || new File(path).exists()){
			try{
				result = new AudioStream(new FileInputStream(new StringBuffer().append(QRGutils.QRGroot()).append("resources/sounds/").append(filename).toString()));
				// Marking with the full length lets the stream be reset to its start.
				result.mark(result.getLength());
			}catch(IOException e){
				result = null;
			}
			if (result != null){
				if(cached == null){
					sounds().addElement(new KeyValuePair(filename, result));
				} else {
					cached.value(result);
				}
			} else {
				// fall back to the previously cached stream if reloading failed
				if (cached != null){
					result = (AudioStream) cached.value();
				}
			}
		} else {
			// Nothing is cached and null is returned.
			QRGutils.debug("loadSound","File Not Found: " + path);
		}
		return result;
	}

	public static AudioStream getSound(String filename){
		AudioStream result = null;

		KeyValuePair attribute = findSound(filename);
		if (attribute == null){

			result = loadSound(filename);
		} else {
			// a played stream cannot be replayed, so close it and load a fresh one
			result = (AudioStream) attribute.value();
			try{
				result.close();
			}catch(IOException e){
			}
			result = loadSound(filename);
		}
		return result;
	}

	public static void playSound(String filename){
		if (VModel.preferences().getBoolean("SOUND")){
			if(QRGutils.isApplet()){
				try{
					QRGutils.applet().play(new URL(QRGutils.QRGroot()),"resources/sounds/"+filename);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try{
					AudioStream as = getSound(filename);
					AudioPlayer.player.start(as);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
