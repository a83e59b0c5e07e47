/*
 * Stand-in for com.sun.jimi.core.JimiWriter, an outside image library not to be had for JDK 17.
 * Written from its callers (saveJPEG/saveBMP in Classroom, MacClassroom and the classic
 * VModelGUI), with only the members they use; built on javax.imageio. The image is drawn on
 * white into an RGB picture and written as a real JPEG (at the quality of the JPGOptions given)
 * or BMP, or in another format that javax.imageio writes for the suffix.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.options.JPGOptions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

public class JimiWriter {

	protected ImageWriter writer;
	protected Image source;
	protected JPGOptions options;

	JimiWriter(String suffix) throws IOException {
		Iterator writers = ImageIO.getImageWritersBySuffix(suffix);
		if (!writers.hasNext()) {
			throw new IOException("no image writer for ." + suffix);
		}
		writer = (ImageWriter) writers.next();
	}

	/**
	 * The image to write.
	 */
	public void setSource(Image image) {
		source = image;
	}

	/**
	 * The JPEG options (quality) to write with.
	 */
	public void setOptions(JPGOptions options) {
		this.options = options;
	}

	/**
	 * Writes the image to the file.
	 */
	public void putImage(String filename) throws IOException {
		if (source == null) {
			throw new IOException("no image to write");
		}
		// ImageIcon waits until the image is loaded, so its size is known
		Image image = new ImageIcon(source).getImage();
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		if (width <= 0 || height <= 0) {
			throw new IOException("image not loaded");
		}
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.drawImage(image, 0, 0, null);
		g.dispose();

		ImageWriteParam param = writer.getDefaultWriteParam();
		if (options != null && param.canWriteCompressed()) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(options.getQuality() / 100f);
		}
		File file = new File(filename);
		file.delete();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		if (out == null) {
			throw new IOException("cannot write " + filename);
		}
		try {
			writer.setOutput(out);
			writer.write(null, new IIOImage(picture, null, null), param);
		} finally {
			out.close();
			writer.dispose();
		}
	}
}
