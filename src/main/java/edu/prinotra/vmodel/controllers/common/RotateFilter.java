package edu.prinotra.vmodel.controllers.common;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;

/**
 * An image filter that turns the picture by the angle given (in radians, clockwise on the screen,
 * as Graphics2D.rotate turns it). The result is the bounding box of the turned picture, so a turn
 * by PI/2 swaps width and height; corners outside the picture are transparent. Used to print pages
 * in landscape.
 */
public class RotateFilter extends ImageFilter
{
	protected double sin = 0.0;
	protected double cos = 1.0;

	protected int width = 0;
	protected int height = 0;
	protected int[] pixels = null;

	protected ColorModel defaultRGB = ColorModel.getRGBdefault();

	/**
	 * @param angle the angle to turn the picture by, in radians.
	 */
	public RotateFilter(double angle)
	{
		sin = Math.sin(angle);
		cos = Math.cos(angle);
	}

	public void setDimensions(int width, int height)
	{
		// the pixels are kept until the picture is complete; the turned size is sent then
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
	}

	public void setColorModel(ColorModel model)
	{
		// Every pixel is turned into default RGB in setPixels, so this model is the one sent on.
		consumer.setColorModel(defaultRGB);
	}

	public void setHints(int hints)
	{
		// Output goes out in one call after the picture is complete, so it is announced as
		// top-down complete scanlines in a single pass. SINGLEFRAME is passed on only if the
		// source set it.
		consumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT
				| ImageConsumer.COMPLETESCANLINES
				| ImageConsumer.SINGLEPASS
				| (hints & ImageConsumer.SINGLEFRAME));
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pix, int off, int scansize)
	{
		for (int row = 0; row < h; row++)
		{
			for (int col = 0; col < w; col++)
			{
				// Masking with 0xff makes the signed byte a palette index in 0..255.
				pixels[(y + row) * width + x + col] = model.getRGB(pix[off + row * scansize + col] & 0xff);
			}
		}
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pix, int off, int scansize)
	{
		for (int row = 0; row < h; row++)
		{
			for (int col = 0; col < w; col++)
			{
				pixels[(y + row) * width + x + col] = model.getRGB(pix[off + row * scansize + col]);
			}
		}
	}

	public void imageComplete(int status)
	{
		// On error or abort the status is passed on without pixels. pixels is null before
		// setDimensions and after a frame has been sent.
		if (status == IMAGEERROR || status == IMAGEABORTED || pixels == null)
		{
			consumer.imageComplete(status);
			return;
		}
		// bounding box of the turned picture: the corners (x,y) turn to (x cos - y sin, x sin + y cos)
		double[] xs = { 0, width * cos, -height * sin, width * cos - height * sin };
		double[] ys = { 0, width * sin, height * cos, width * sin + height * cos };
		double minX = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
		double maxX = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
		double minY = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
		double maxY = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
		// The small margin keeps rounding noise, such as 4.0000000001, from adding a row or
		// column. With PI/2 and 4x2, xs spans -2..0 and ys spans 0..4, giving 2x4.
		int newWidth = (int) Math.ceil(maxX - minX - 1e-6);
		int newHeight = (int) Math.ceil(maxY - minY - 1e-6);
		int[] turned = new int[newWidth * newHeight];
		// each new pixel takes the old pixel whose centre turns onto its centre
		for (int dy = 0; dy < newHeight; dy++)
		{
			for (int dx = 0; dx < newWidth; dx++)
			{
				double tx = dx + 0.5 + minX;
				double ty = dy + 0.5 + minY;
				// Turning back by the angle finds the source pixel. New pixels with no source stay
				// 0, which is transparent in default RGB.
				int sx = (int) Math.floor(tx * cos + ty * sin);
				int sy = (int) Math.floor(-tx * sin + ty * cos);
				if (sx >= 0 && sx < width && sy >= 0 && sy < height)
				{
					turned[dy * newWidth + dx] = pixels[sy * width + sx];
				}
			}
		}
		consumer.setDimensions(newWidth, newHeight);
		consumer.setPixels(0, 0, newWidth, newHeight, defaultRGB, turned, 0, newWidth);
		pixels = null;
		consumer.imageComplete(status);
	}
}
