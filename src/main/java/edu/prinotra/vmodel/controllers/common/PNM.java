/*
 * Reads and writes the six netpbm image variants, P1 to P6, as AWT Images. Decoding reads a
 * two-byte magic string and hands the stream to a per-variant decoder. That decoder parses
 * whitespace-separated ASCII header tokens with the shared token helpers, then reads the raster as
 * more ASCII tokens or as raw bytes, and paints each pixel as a filled rectangle on an offscreen
 * image made by this frame. Every decoder reads the public scale and translation fields when
 * placing those rectangles, so they must be set before decoding. Encoding reduces the string or
 * numeric format selector to one integer code, grabs the image's ARGB pixels, converts them and
 * writes a header plus raster. Failures are swallowed: decoders return null, encoders return -1,
 * and 0 means success.
 */
package edu.prinotra.vmodel.controllers.common;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Extends JFrame so that it has a component able to create offscreen images; each decoder briefly
 * shows the frame because AWT's createImage returns null for a component that is not displayable.
 */
public class PNM extends JFrame {
    /**
     * Magic strings, matched ignoring case in decode and exactly in the string-based encode
     * overloads.
     */
    public static final String P1 = "P1";
    public static final String P2 = "P2";
    public static final String P3 = "P3";
    public static final String P4 = "P4";
    public static final String P5 = "P5";
    public static final String P6 = "P6";

    /**
     * Color-depth codes, numerically equal to PBM, PGM and PPM below; the encode switch adds them
     * to ASCII or BINARY to pick an encoder.
     */
    public static final int BILEVEL_COLOR = 1;
    public static final int GRAYSCALE_COLOR = 2;
    public static final int RGB_COLOR = 3;

    public static final int PBM = 1;
    public static final int PGM = 2;
    public static final int PPM = 3;

    /**
     * Offsets chosen so that format plus type gives the variant number: PBM(1)+ASCII(0)=1 for P1,
     * PGM(2)+BINARY(3)=5 for P5, PPM(3)+BINARY(3)=6 for P6.
     */
    public static final int ASCII = 0;
    public static final int BINARY = 3;

    public int    width    = -1;
    public int    height   = -1;
    /**
     * Magnification applied to every decoded pixel position; values below 1 shrink the picture,
     * but each pixel is still drawn at least one pixel wide.
     */
    public double scale    = 1.0;
    /**
     * Subtracted from the scaled pixel coordinates, shifting the decoded picture left and up
     * inside the fixed-size output image.
     */
    public int    translatex = 0;
    public int    translatey = 0;


    /**
     * Placed at the screen origin with a 1x1 size, so the frame each decoder shows briefly covers
     * a single pixel there.
     */
    public PNM(){
	this.setLocation(0, 0);
	this.setSize(1, 1);
    }

    /**
     * Treats space, tab, CR, LF and the code points 160 and 141 as separators; the stream readers
     * use this int form, since InputStream.read returns 0..255 or -1.
     */
    public boolean isWhiteSpace(int i){
	boolean result = false;
	result =
	    i == ' '  ||
	    i == 160  ||    // 00A0
	    i == '\r' ||
	    i == 141  ||    // 008D
	    i == '\t' ||
	    i == '\n' ;
	return result;
    }

    public boolean isWhiteSpace(char c){
	boolean result = false;
	result =
	    c == ' '  ||
	    c == 160  ||    // 00A0
	    c == '\r' ||
	    c == 141  ||    // 008D
	    c == '\t' ||
	    c == '\n' ;
	return result;
    }

    public boolean isWhiteSpace(byte c){
	boolean result = false;
	result =
	    c == ' '  ||
	    c == 0xA0 ||    // 00A0
	    c == '\r' ||
	    c == 0x8D ||    // 008D
	    c == '\t' ||
	    c == '\n' ;
	return result;
    }

    /**
     * Returns the first non-whitespace byte, which has already been consumed from the stream, or
     * -1 at end of stream. A read exception is also turned into -1, so callers cannot tell an I/O
     * error from EOF.
     */
    public int gobbleWhiteSpace(InputStream inp){
	int c = 0;
	// take out leading white space first
	try{      c = inp.read(); }
	catch(Exception e){ c = -1; }
	while((c != -1) && isWhiteSpace(c) ){
	    try{      c = inp.read(); }
	    catch(Exception e){ c = -1; }
	}
	return c;
    }

    /**
     * Returns the next whitespace-delimited token after skipping any number of '#' comments that
     * run to the end of a line; at end of stream it returns an empty string. Exactly one byte
     * after the token, its terminating separator, is consumed, which lets the binary decoders
     * start reading raster bytes right after the last header token.
     */
    public String readASCIITokenString(DataInputStream inp){
	String result = "";
	int	c = gobbleWhiteSpace(inp);

	// skip comments, which run to the end of the line
	while(c == '#'){
	    while((c != -1) && c != '\n' && c != '\r'){
		try{      c = inp.read(); }
		catch(Exception e){ c = -1; }
	    }
	    c = gobbleWhiteSpace(inp);
	}

	// pull token
	while((c != -1) && ! isWhiteSpace(c) ){
	    result = result + ((char) c);
	    try{      c = inp.read(); }
	    catch(Exception e){ c = -1; }
	}
	return result;
    }

    /**
     * Gives -1 for an empty or unparsable token as well as for a literal -1, and the decoders
     * treat -1 as their missing-value marker.
     */
    public int readASCIITokenInt(DataInputStream inp){
	int result;
	String token = readASCIITokenString(inp);
	try {
	    result = Integer.parseInt(token);
	}
	catch(Exception e){
	    result = -1;
	}
	return result;
    }

    public Image decode(String filename){
	return decode(new File(filename));
    }

    /**
     * The String, File and URL overloads all end in decode(InputStream); any exception, including
     * a file that cannot be opened, yields null.
     */
    public Image decode(File file){
	Image result  = null;
	try{
	    FileInputStream inp = new FileInputStream(file);
	    result = decode(inp);
	    inp.close();
	}
	catch(Exception e){}
	return result;
    }

    public Image decode(URL url){
	Image result  = null;
	try{
	    InputStream   inp = url.openStream();
	    result = decode(inp);
	    inp.close();
	}
	catch(Exception e){}
	return result;
    }

    /**
     * Reads two bytes as the magic; the comparison ignores case, so "p6" is accepted, and an
     * unrecognized magic returns null without reading further. Closing the DataInputStream also
     * closes the caller's stream.
     */
    public Image decode(InputStream inp){
	Image result  = null;
	try{
	    DataInputStream din  = new DataInputStream(inp);
	    String type = "";
	    byte[] typeBytes = new byte[2];
	    din.read(typeBytes);
	    type = new String(typeBytes);
	    if(type.equalsIgnoreCase(P1)){
		result = decodeP1(din);
	    }
	    else if(type.equalsIgnoreCase(P2)){
		result = decodeP2(din);
	    }
	    else if(type.equalsIgnoreCase(P3)){
		result = decodeP3(din);
	    }
	    else if(type.equalsIgnoreCase(P4)){
		result = decodeP4(din);
	    }
	    else if(type.equalsIgnoreCase(P5)){
		result = decodeP5(din);
	    }
	    else if(type.equalsIgnoreCase(P6)){
		result = decodeP6(din);
	    }
	    din.close();
	}
	catch(Exception e){}
	return result;
    }

    /**
     * The header holds only width and height, with no maximum value; each following token is one
     * pixel, 1 for black and 0 for white.
     */
    public Image   decodeP1(DataInputStream inp){
	Image result  = null;
	int pos = 0;
	int count = 0;
	byte rb = 0;
	byte gb = 0;
	byte bb = 0;
	int  r  = 0;
	int  g  = 0;
	int  b  = 0;

	int width      = readASCIITokenInt(inp);
	int height     = readASCIITokenInt(inp);
	Graphics ig = null;

	// A header token that failed to parse comes back as -1 and stops decoding here, with a null
	// result.
	if(width != -1 && height != -1 ){
	    try{
		// createImage returns null for an undisplayable component, so the frame is shown just long
		// enough to get the image and is then hidden again.
		this.setVisible(true);
		result = this.createImage(width, height);
		this.setVisible(false);
		ig = result.getGraphics();
		for(int y = 0; y < height; y++){
		    for(int x = 0; x < width; x++){
			r  = readASCIITokenInt(inp);
			// Maps 1 to 0 (black) and 0 to 255 (white). An unparsable token gives -1, so g = 510,
			// Color rejects it with an exception, and the catch returns null.
			g  = (1 - r) * 255;
			ig.setColor(new Color(g, g, g));
			// Each source pixel becomes a square at the scaled, shifted position. With scale 2.5,
			// pixel x = 3 lands at 7 and is ceil(2.5) = 3 wide, so neighbours overlap by at most
			// one column and leave no gaps. The image stays width by height, so anything drawn
			// past its edge is clipped.
			ig.fillRect((int)(x * scale) - translatex,
				    (int)(y * scale) - translatey,
				    (scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				    (scale < 1.0 ? 1 : (int)Math.ceil(scale))   );
		    }
		}
	    }
	    catch(Exception e){ result = null; }
	}
	return result;
    }

    public Image   decodeP2(DataInputStream inp){
	Image result  = null;
	int pos = 0;
	int count = 0;
	byte rb = 0;
	byte gb = 0;
	byte bb = 0;
	int  r  = 0;
	int  g  = 0;
	int  b  = 0;

	int width      = readASCIITokenInt(inp);
	int height     = readASCIITokenInt(inp);
	int colorMax   = readASCIITokenInt(inp);
	Graphics ig = null;

	// colorMax above 255 is refused. A colorMax of 0 passes this check, but the later division
	// throws and the catch returns null.
	if(width != -1 && height != -1 && colorMax != -1 && colorMax <= 255){
	    try{
		this.setVisible(true);
		result = this.createImage(width, height);
		this.setVisible(false);
		ig = result.getGraphics();
		for(int y = 0; y < height; y++){
		    for(int x = 0; x < width; x++){
			// Rescales a sample from 0..colorMax to 0..255; with colorMax 15, a sample of 7
			// becomes 7 * 255 / 15 = 119.
			r  = readASCIITokenInt(inp) * 255 / colorMax;
			ig.setColor(new Color(r, r, r));
			ig.fillRect((int)(x * scale) - translatex,
				    (int)(y * scale) - translatey,
				    (scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				    (scale < 1.0 ? 1 : (int)Math.ceil(scale))   );
		    }
		}
		}
	    catch(Exception e){ result = null; }
	}
	return result;
    }

    public Image   decodeP3(DataInputStream inp){
	Image result  = null;
	int pos = 0;
	int count = 0;
	byte rb = 0;
	byte gb = 0;
	byte bb = 0;
	int  r  = 0;
	int  g  = 0;
	int  b  = 0;

	int width      = readASCIITokenInt(inp);
	int height     = readASCIITokenInt(inp);
	int colorMax   = readASCIITokenInt(inp);
	Graphics ig = null;

	if(width != -1 && height != -1 && colorMax != -1 && colorMax <= 255){
	    try{
		this.setVisible(true);
		result = this.createImage(width, height);
		this.setVisible(false);
		ig = result.getGraphics();
		for(int y = 0; y < height; y++){
		    for(int x = 0; x < width; x++){
			// Java evaluates arguments left to right, so the three reads consume red, green and
			// blue in file order.
			ig.setColor(new Color(readASCIITokenInt(inp) * 255 / colorMax, readASCIITokenInt(inp) * 255 / colorMax, readASCIITokenInt(inp) * 255 / colorMax));
			ig.fillRect((int)(x * scale) - translatex,
				    (int)(y * scale) - translatey,
				    (scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				    (scale < 1.0 ? 1 : (int)Math.ceil(scale))   );
		    }
		}
		}
	    catch(Exception e){ result = null; }
	}
	return result;
    }

    /**
     * Decodes a binary bitmap. After the two ASCII header tokens and one separator byte, each row
     * is packed eight pixels per byte, most significant bit first, and padded to a whole byte; a
     * set bit means black.
     */
    public Image   decodeP4(DataInputStream inp){
	Image result  = null;
	int pos = 0;
	int count = 0;
	byte b;
	int p1 = 0;
	int p2 = 0;
	int p3 = 0;
	int p4 = 0;
	int p5 = 0;
	int p6 = 0;
	int p7 = 0;
	int p8 = 0;

	int width      = readASCIITokenInt(inp);
	int height     = readASCIITokenInt(inp);
	// Row length in bits including padding; for width 10 it is 16, so each row spans 2 bytes and
	// bits 10 to 15 are padding.
	int stride     = (width + 7) / 8 * 8;
	int x = 0;
	int y = 0;
	byte[] pixels = null;
	Graphics ig = null;

	if(width >= 0 && height >= 0 &&
	   (long)width * (long)height <= Integer.MAX_VALUE ){
	    // The whole packed raster is read before drawing, so a truncated file fails in readFully
	    // with EOFException and yields null.
	    pixels = new byte[((width + 7) / 8) * height];
	    try{
		inp.readFully(pixels);
		this.setVisible(true);
		result = this.createImage(width, height);
		this.setVisible(false);
		ig = result.getGraphics();
		// k walks the bit positions of the padded raster, eight per pass, so pos advances in step
		// with k / 8. x and y are recovered from each bit index using the padded stride.
		for(int k = 0; k < stride*height; k+=8){
		    b  = pixels[pos++];
		    // Bits are taken from most to least significant and turned into 0 for a set bit
		    // (black) or 255 for a clear bit (white); the byte's sign has no effect because every
		    // shift is masked with 1.
		    p1 = (1 - (b >> 7 & 1)) *  255;
		    p2 = (1 - (b >> 6 & 1)) *  255;
		    p3 = (1 - (b >> 5 & 1)) *  255;
		    p4 = (1 - (b >> 4 & 1)) *  255;
		    p5 = (1 - (b >> 3 & 1)) *  255;
		    p6 = (1 - (b >> 2 & 1)) *  255;
		    p7 = (1 - (b >> 1 & 1)) *  255;
		    p8 = (1 - (b >> 0 & 1)) *  255;

		    ig.setColor(new Color(p1,p1,p1));
		    x = (k+0) % stride ;
		    y = (k+0) / stride ;
		    // Padding bits give x >= width and are skipped; with width 10 and k = 8, bits 8 and 9
		    // are drawn and bits 10 to 15 are not.
		    if(x < width) ig.fillRect((int)(x * scale) - translatex,
				(int)(y * scale) - translatey,
				(scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				(scale < 1.0 ? 1 : (int)Math.ceil(scale))   );

		    ig.setColor(new Color(p2,p2,p2));
		    x = (k+1) % stride ;
		    y = (k+1) / stride ;
		    if(x < width) ig.fillRect((int)(x * scale) - translatex,
				(int)(y * scale) - translatey,
				(scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				(scale < 1.0 ? 1 : (int)Math.ceil(scale))   );

		    ig.setColor(new Color(p3,p3,p3));
		    x = (k+2) % stride ;
		    y = (k+2) / stride ;
		    if(x < width) ig.fillRect((int)(x * scale) - translatex,
				(int)(y * scale) - translatey,
				(scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				(scale < 1.0 ? 1 : (int)Math.ceil(scale))   );

		    ig.setColor(new Color(p4,p4,p4));
		    x = (k+3) % stride ;
		    y = (k+3) / stride ;
		    if(x < width) ig.fillRect((int)(x * scale) - translatex,
				(int)(y * scale) - translatey,
				(scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				(scale < 1.0 ? 1 : (int)Math.ceil(scale))   );

		    ig.setColor(new Color(p5,p5,p5));
		    x = (k+4) % stride ;
		    y = (k+4) / stride ;
		    if(x < width) ig.fillRect((int)(x * scale) - translatex,
				(int)(y * scale) - translatey,
				(scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				(scale < 1.0 ? 1 : (int)Math.ceil(scale))   );

		    ig.setColor(new Color(p6,p6,p6));
		    x = (k+5) % stride ;
		    y = (k+5) / stride ;
		    if(x < width) ig.fillRect((int)(x * scale) - translatex,
				(int)(y * scale) - translatey,
				(scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				(scale < 1.0 ? 1 : (int)Math.ceil(scale))   );

		    ig.setColor(new Color(p7,p7,p7));
		    x = (k+6) % stride ;
		    y = (k+6) / stride ;
		    if(x < width) ig.fillRect((int)(x * scale) - translatex,
				(int)(y * scale) - translatey,
				(scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				(scale < 1.0 ? 1 : (int)Math.ceil(scale))   );

		    ig.setColor(new Color(p8,p8,p8));
		    x = (k+7) % stride ;
		    y = (k+7) / stride ;
		    if(x < width) ig.fillRect((int)(x * scale) - translatex,
				(int)(y * scale) - translatey,
				(scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				(scale < 1.0 ? 1 : (int)Math.ceil(scale))   );

		}
	    }
	    catch(Exception e){ result = null; }
	}
	return result;
    }

    /**
     * One unsigned byte per pixel, so only colorMax up to 255 is accepted, and the raster is
     * exactly width * height bytes, read in one go.
     */
    public Image   decodeP5(DataInputStream inp){
	Image result  = null;
	int pos = 0;
	int count = 0;
	byte b;

	int  g  = 0;

	int width      = readASCIITokenInt(inp);
	int height     = readASCIITokenInt(inp);
	int colorMax   = readASCIITokenInt(inp);
	byte[] pixels  = null;
	Graphics ig = null;

	if(width >= 0 && height >= 0 && colorMax != -1 && colorMax <= 255 &&
	   (long)width * (long)height <= Integer.MAX_VALUE){
	    pixels = new byte[width * height];
	    try{
		inp.readFully(pixels);
		this.setVisible(true);
		result = this.createImage(width, height);
		this.setVisible(false);
		ig = result.getGraphics();
		for(int y = 0; y < height; y++){
		    for(int x = 0; x < width; x++){
			b  = pixels[pos++];
			// Java bytes are signed, so negative values are moved back into 0..255: byte -1
			// becomes 255, which stays 255 when colorMax is 255.
			g  = (b >= 0 ? (int)b : 256 + (int)b) * 255 / colorMax;
			ig.setColor(new Color(g,g,g));
			ig.fillRect((int)(x * scale) - translatex,
				    (int)(y * scale) - translatey,
				    (scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				    (scale < 1.0 ? 1 : (int)Math.ceil(scale))   );
		    }
		}
	    }
	    catch(Exception e){ result = null; }
	}
	return result;
    }

    /**
     * Decodes three unsigned bytes per pixel in red, green, blue order; the size check multiplies
     * in long so that width * height * 3 cannot overflow the array length.
     */
    public Image   decodeP6(DataInputStream inp) {
	Image result  = null;
	int pos = 0;
	int count = 0;
	byte rb = 0;
	byte gb = 0;
	byte bb = 0;
	int  r  = 0;
	int  g  = 0;
	int  b  = 0;

	int width      = readASCIITokenInt(inp);
	int height     = readASCIITokenInt(inp);
	int colorMax   = readASCIITokenInt(inp);
	byte[] pixels = null;
	Graphics ig = null;

	if(width >= 0 && height >= 0 && colorMax != -1 && colorMax <= 255 &&
	   (long)width * (long)height * 3L <= Integer.MAX_VALUE){
	    pixels = new byte[width * height * 3];
	    try{
		inp.readFully(pixels);
		this.setVisible(true);
		result = this.createImage(width, height);
		this.setVisible(false);
		ig = result.getGraphics();
		for(int y = 0; y < height; y++){
		    for(int x = 0; x < width; x++){
			// pos advances three times per pixel, keeping the byte index at 3 * (y * width + x).
			rb = pixels[pos++];
			gb = pixels[pos++];
			bb = pixels[pos++];
			r  = (rb >= 0 ? (int)rb : 256 + (int)rb) * 255 / colorMax;
			g  = (gb >= 0 ? (int)gb : 256 + (int)gb) * 255 / colorMax;
			b  = (bb >= 0 ? (int)bb : 256 + (int)bb) * 255 / colorMax;
			ig.setColor(new Color(r,g,b));
			ig.fillRect((int)(x * scale) - translatex,
				    (int)(y * scale) - translatey,
				    (scale < 1.0 ? 1 : (int)Math.ceil(scale)),
				    (scale < 1.0 ? 1 : (int)Math.ceil(scale))   );
		    }
		}
	    }
	    catch(Exception e){ result = null; }
	}
	return result;
    }

    /**
     * The numeric format and type are summed into one code, as the constant values define.
     */
    public int     encode(Image image, String filename, int format, int type){
	return encode(image, new File(filename), format, type);
    }

    public int     encode(Image image, String filename, String format_type){
	return encode(image, new File(filename), format_type);
    }

    /**
     * Translates a magic string to a format and type; an unrecognized string returns -1 without
     * creating the file.
     */
    public int     encode(Image image, File file, String format_type){
	int result = -1;
	if(PNM.P1.equals(format_type)){
	    result = encode(image, file, PNM.PBM, PNM.ASCII);
	}
	else if(PNM.P2.equals(format_type)){
	    result = encode(image, file, PNM.PGM, PNM.ASCII);
	}
	else if(PNM.P3.equals(format_type)){
	    result = encode(image, file, PNM.PPM, PNM.ASCII);
	}
	else if(PNM.P4.equals(format_type)){
	    result = encode(image, file, PNM.PBM, PNM.BINARY);
	}
	else if(PNM.P5.equals(format_type)){
	    result = encode(image, file, PNM.PGM, PNM.BINARY);
	}
	else if(PNM.P6.equals(format_type)){
	    result = encode(image, file, PNM.PPM, PNM.BINARY);
	}
	return result;
    }

    /**
     * The file is opened for writing before any pixel is grabbed; any exception, including one
     * from opening the file, gives -1.
     */
    public int     encode(Image image, File file, int format, int type){
	int result = -1;
	try{
	    FileOutputStream fout = new FileOutputStream(file);
	    result = encode(image, fout, (format + type));
	    fout.close();
	}
	catch(Exception e){}
	return result;
    }

    /**
     * Same mapping as the File overload, but writes to the caller's stream, which the encoding
     * chain closes when it finishes.
     */
    public int     encode(Image image, OutputStream fout, String format_type){
	int result = -1;
	if(PNM.P1.equals(format_type)){
	    result = encode(image, fout, PNM.PBM, PNM.ASCII);
	}
	else if(PNM.P2.equals(format_type)){
	    result = encode(image, fout, PNM.PGM, PNM.ASCII);
	}
	else if(PNM.P3.equals(format_type)){
	    result = encode(image, fout, PNM.PPM, PNM.ASCII);
	}
	else if(PNM.P4.equals(format_type)){
	    result = encode(image, fout, PNM.PBM, PNM.BINARY);
	}
	else if(PNM.P5.equals(format_type)){
	    result = encode(image, fout, PNM.PGM, PNM.BINARY);
	}
	else if(PNM.P6.equals(format_type)){
	    result = encode(image, fout, PNM.PPM, PNM.BINARY);
	}
	return result;
    }

    public int     encode(Image image, OutputStream fout, int format, int type){
	return encode(image, fout, (format + type));
    }

    /**
     * Closing the DataOutputStream flushes it and also closes the wrapped stream, so the caller's
     * stream cannot be used afterwards.
     */
    public int     encode(Image image, OutputStream fout, int format_type){
	int result = -1;
	try{
	    DataOutputStream	dout = new DataOutputStream(fout);
	    result = encode(image, dout, format_type);
	    dout.close();
	}
	catch(Exception e){}
	return result;
    }

    /**
     * Codes 1 to 3 select the ASCII encoders and 4 to 6 the binary ones; any other code writes
     * nothing and returns -1.
     */
    public int     encode(Image image, DataOutputStream dout, int format_type){
	int result = -1;
	switch(format_type){
	case (BILEVEL_COLOR + ASCII):
	    result = encodeP1(image, dout);
	    break;
	case (GRAYSCALE_COLOR + ASCII):
	    result = encodeP2(image, dout);
	    break;
	case (RGB_COLOR + ASCII):
	    result = encodeP3(image, dout);
	    break;
	case (BILEVEL_COLOR + BINARY):
	    result = encodeP4(image, dout);
	    break;
	case (GRAYSCALE_COLOR + BINARY):
	    result = encodeP5(image, dout);
	    break;
	case (RGB_COLOR + BINARY):
	    result = encodeP6(image, dout);
	    break;
	default:
	    break;
	}
	return result;
    }

    /**
     * Grabs the image as packed ARGB ints, writes the header, then one 0 or 1 per pixel separated
     * by tabs, starting a new line every 32 values; alpha is ignored.
     */
    public int  encodeP1(Image image, DataOutputStream dout){
        int result = -1;
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        int[] data = new int[width * height];
        int[] pixels = new int[width * height * 3];
        int pos = 0;
        int r;
        int g;
        int b;
        boolean grabOK = false;
        String  buf = "";
        PixelGrabber pg;

        try {
            pg = new PixelGrabber(image, 0, 0, width, height,
                                  data, 0, width);
            PrintWriter pw = new PrintWriter(dout);
            // grabPixels blocks until the pixels are delivered and returns false on error or
            // abort; nothing is written then, and -1 is returned.
            grabOK = pg.grabPixels();
            if(grabOK) {
                pw.print("P1\n" + width + " " + height
                         + " ");
                for (int i = 0; i < (width*height); i++){
                    if((i % 32) == 0)
                        pw.println();
                    r = ((data[i] & 0x00FF0000) >> 16);
                    g = ((data[i] & 0x0000FF00) >> 8);
                    b =  (data[i] & 0x000000FF);
                    // A pixel is black (1) when its channel average is 0..127; RGB (100, 150, 140)
                    // averages 130 and becomes 0 (white).
                    r = ((r + g + b) / 3 >= 0 &&
                         (r + g + b) / 3 <= 127 ? 1 : 0);
                    pw.print(r); pw.print('\t');
                }
                // Closing the PrintWriter flushes the text into dout and also closes dout and the
                // stream beneath it.
                pw.close();
                result = 0;
            }
        }
        catch(Exception e) { }
        return  result;
    }

    /**
     * Writes maxval 255 and then the plain average of the three channels for each pixel, 17 values
     * per line.
     */
    public int  encodeP2(Image image, DataOutputStream dout){
        int result = -1;
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        int[] data = new int[width * height];
        int[] pixels = new int[width * height * 3];
        int pos = 0;
        int r;
        int g;
        int b;
        boolean grabOK = false;
        String  buf = "";
        PixelGrabber pg;

        try {
            pg = new PixelGrabber(image, 0, 0, width, height,
                                  data, 0, width);
            PrintWriter pw = new PrintWriter(dout);
            grabOK = pg.grabPixels();
            if(grabOK) {
                pw.print("P2\n" + width + " " + height
                         + "\n255 ");
                for (int i = 0; i < (width*height); i++){
                    if((i % 17) == 0)
                        pw.println();
                    pw.print((((data[i] & 0x00FF0000) >> 16)  +
                              ((data[i] & 0x0000FF00) >> 8)   +
                              ((data[i] & 0x000000FF)))
                             / 3
                             );
                    pw.print('\t');
                }
                pw.close();
                result = 0;
            }
        }
        catch(Exception e) { }
        return  result;
    }

    /**
     * Writes maxval 255 and then each pixel's red, green and blue values, five pixels (fifteen
     * numbers) per line.
     */
    public int  encodeP3(Image image, DataOutputStream dout){
        int result = -1;
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        int[] data = new int[width * height];
        int[] pixels = new int[width * height * 3];
        int pos = 0;
        int r;
        int g;
        int b;
        boolean grabOK = false;
        String  buf = "";
        PixelGrabber pg;

        try {
            pg = new PixelGrabber(image, 0, 0, width, height,
                                  data, 0, width);
            PrintWriter pw = new PrintWriter(dout);
            grabOK = pg.grabPixels();
            if(grabOK) {
                pw.print("P3\n" + width + " " + height
                         + "\n255 ");
                for (int i = 0; i < (width*height); i++){
                    if((i % 5) == 0)
                        pw.println();
                    pw.print((data[i] & 0x00FF0000) >> 16);
                    pw.print('\t');
                    pw.print((data[i] & 0x0000FF00) >> 8);
                    pw.print('\t');
                    pw.print((data[i] & 0x000000FF));
                    pw.print('\t');
                }
                pw.close();
                result = 0;
            }
        }
        catch(Exception e) { }
        return  result;
    }

    /**
     * Packs one bit per pixel, most significant bit first, using the same 0..127 average threshold
     * for black, and pads each row to a whole byte.
     */
    public int  encodeP4(Image image, DataOutputStream dout){
        int result = -1;
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        int[] data = new int[width * height];
        byte[] pixels = new byte[((width + 7) / 8) * height];
        int pos = 0;
        int shift = 0;
        byte	r = 0;
        byte	g = 0;
        byte	b = 0;
        boolean grabOK = false;
        int gray = 0;
        byte bit = 0;
        byte mask  = 0;
        int red  = 0;
        int green  = 0;
        int blue  = 0;

        PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height,
                                           data, 0, width);
        try {
            grabOK = pg.grabPixels();
            if(grabOK) {
                dout.writeBytes("P4\n" + width + " " + height + "\n");
                for(int i = 0; i < ((width + 7) / 8) * height; i++){
                    pixels[i] = 0;
                }
                for(int i = 0; i < (width * height); i++) {
                    red = (data[i] & 0x00FF0000) >> 16;
                    green = (data[i] & 0x0000FF00) >> 8;
                    blue = (data[i] & 0x000000FF);
                    red = ( red >= 0 ?  red : 255 + red);
                    green = ( green >= 0 ?  green : 255 + green);
                    blue = ( blue >= 0 ?  blue : 255 + blue);
                    gray = (red + green + blue) / 3;
                    if(gray >= 0 && gray <= 127) bit = 1;
                    else bit = 0;
                    // shift is the bit index within the current byte, so the first pixel of a byte
                    // lands in 0x80.
                    mask = (byte) (bit << (7 - shift++));
                    pixels[pos] |= mask;
                    // Moves to the next byte when eight bits are filled or a row ends, so every
                    // row starts on a byte boundary. For width 10, pixels 0 to 7 fill byte 0,
                    // pixels 8 and 9 set the top two bits of byte 1, and pixel 10 starts byte 2.
                    if(shift == 8 || (i + 1) % width == 0){
                        shift = 0;
                        pos++;
                    }
                }
                // Writes the whole packed raster after the header; dout is not closed here, and
                // the closing is left to encode(Image, OutputStream, int).
                dout.write(pixels, 0, ((width + 7) / 8) * height);
                result = 0;
            }
        }
        catch(Exception e) {  }
        return  result;
    }

    public int  encodeP5(Image image, DataOutputStream dout){
        int result = -1;
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        int[] data = new int[width * height];
        byte[] pixels = new byte[width * height];
        int pos = 0;
        byte	r = 0;
        byte	g = 0;
        byte	b = 0;
        boolean grabOK = false;
        PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height,
                                           data, 0, width);
        try {
            grabOK = pg.grabPixels();
            if(grabOK) {
                dout.writeBytes("P5\n" + width + " " + height + "\n255\n");
                for (int i = 0; i < (width*height); i++){
                    // The average fits in 0..255; the byte cast stores values above 127 as
                    // negative bytes, whose low eight bits are still the intended sample when
                    // written.
                    pixels[pos++] = (byte)(
                                           (((data[i] & 0x00FF0000) >> 16) +
                                            ((data[i] & 0x0000FF00) >> 8)  +
                                            ((data[i] & 0x000000FF)))
                                           / 3);
                }
                dout.write(pixels, 0, width * height);
                result = 0;
            }
        }
        catch(Exception e) {}
        return  result;
    }

    /**
     * Writes maxval 255 and then three raw bytes per pixel in red, green, blue order, dropping
     * alpha.
     */
    public int  encodeP6(Image image, DataOutputStream dout){
        int result = -1;
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        int[] data = new int[width * height];
        byte[] pixels = new byte[width * height * 3];
        int pos = 0;
        byte	r = 0;
        byte	g = 0;
        byte	b = 0;
        boolean grabOK = false;
        PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height,
                                           data, 0, width);
        try {
            grabOK = pg.grabPixels();
            if(grabOK) {
                dout.writeBytes("P6\n" + width + " " + height
                                + "\n255\n");
                for (int i = 0; i < (width*height); i++){
                    pixels[pos++] = (byte)((data[i] & 0x00FF0000) >> 16);
                    pixels[pos++] = (byte)((data[i] & 0x0000FF00) >> 8);
                    pixels[pos++] = (byte)((data[i] & 0x000000FF));
                }
                dout.write(pixels, 0, width * height * 3);
                result = 0;
            }
        }
        catch(Exception e) {  }
        return  result;
    }

}
