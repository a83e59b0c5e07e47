/*
 * Reads an uncompressed TIFF whose strip holds 8-bit RGB triples into an AWT Image, and writes an
 * AWT Image out as an uncompressed big-endian RGB TIFF. Decoding records the byte order from the
 * header, which bytesToShort and bytesToInt then consult, and walks the first directory with one
 * IFDfield per 12-byte entry. Each IFDfield copies width, height and strip offset into the outer
 * fields, and decode then reads width*height*3 bytes from that offset and paints them onto an
 * offscreen image made by this 1x1 frame. Every encode overload funnels into the DataOutputStream
 * one, which grabs pixels with PixelGrabber and writes a fixed header, a 126-byte directory, a
 * bits-per-sample block and the RGB bytes. The public fields are shared by both directions and
 * across calls, so their values depend on call order.
 */
package edu.prinotra.vmodel.controllers.common;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.swing.JFrame;

/**
 * Converts images in Java format to TIFF format (Tagged Image File)
 * and TIFF images to Java format.
 */
public class TIFF extends JFrame {

	/* byte order */
	public static final String LITTLE_ENDIAN="II";
	public static final String BIG_ENDIAN="MM";

	/* TIFF identifier */
	public static final int TIFF_IDENTIFIER=42;

	/* image types */
	public static final int BILEVEL_COLOR=1;
	public static final int GRAYSCALE_COLOR=1;
	public static final int INDEXED_COLOR=1;
	public static final int RGB_COLOR=1;

	/* IFD field types */
	public static final int BYTE=1;
	public static final int ASCII=2;
	public static final int SHORT=3;
	public static final int LONG=4;
	public static final int RATIONAL=5;

	public static final int SBYTE=6;
	public static final int UNDEFINED=7;
	public static final int SSHORT=8;
	public static final int SLONG=9;
	public static final int SRATIONAL=10;

	public static final int FLOAT=11;
	public static final int DOUBLE=12;

	/* IFD tags */
	public static final int NEWSUBFILETYPE=0x00fe;
	public static final int SUBFILETYPE=0x00ff;
	public static final int IMAGEWIDTH=0x0100;
	public static final int IMAGEHEIGHT=0x0101;
	public static final int BITSPERSAMPLE=0x0102;
	public static final int COMPRESSION=0x0103;
	public static final int PHOTOMETRICINTERPRETATION=0x0106;
	public static final int THRESHHOLDING=0x0107;
	public static final int CELLWIDTH=0x0108;
	public static final int CELLHEIGHT=0x0109;
	public static final int FILLORDER=0x010a;
	public static final int DOCUMENTNAME=0x010d;
	public static final int IMAGEDESCRIPTION=0x010e;
	public static final int MAKE=0x010f;
	public static final int MODEL=0x0110;
	public static final int STRIPOFFSETS=0x0111;
	public static final int ORIENTATION=0x0112;

	public static final int SAMPLESPERPIXEL=0x0115;
	public static final int ROWSPERSTRIP=0x0116;
	public static final int STRIPBYTECOUNTS=0x0117;
	public static final int MINSAMPLEVALUE=0x0118;
	public static final int MAXSAMPLEVALUE=0x0119;

	public static final int XRESOLUTION=0x011a;
	public static final int YRESOLUTION=0x011b;
	public static final int PLANARCONFIGURATION=0x011c;
	public static final int PAGENAME=0x011d;
	public static final int XPOSITION=0x011e;
	public static final int YPOSITION=0x011f;
	public static final int FREEOFFSETS=0x0120;
	public static final int FREEBYTECOUNTS=0x0121;
	public static final int GRAYRESPONSEUNIT=0x0122;
	public static final int GRAYRESPONSECURVE=0x0123;


	public static final int RESOLUTIONUNIT=0x0128;

	public static final int SOFTWARE=0x0131;
	public static final int DATETIME=0x0132;

	public static final int ARTIST=0x013b;
	public static final int HOSTCOMPUTER=0x013c;

	public static final int COLORMAP=0x0140;

	public static final int EXTRASAMPLES=0x0152;
	public static final int COPYRIGHT=0x8298;


	/* IFD tag values */
	public static final int WHITEISZERO=0;
	public static final int BLACKISZERO=1;
	public static final int RGB=2;
	public static final int PALETTECOLOR=3;
	public static final int TRANSPARENCYMASK=1;

	public static final int NOCROMPRESSION=1;
	public static final int CCITGROUP3=2;
	public static final int PACKBITS=32773;

	public static final int NOUNIT=1;
	public static final int INCH=2;
	public static final int CENTIMETER=3;


	/* object fields */
	public int imageWidth=-1;
	public int imageHeight=-1;
	/**
	 * Byte offset of the pixel data, relative to startPos; set only from a STRIPOFFSETS entry
	 * during decode.
	 */
	public int dataStart=-1;
	/**
	 * scale and the translate pair only affect where decode paints each pixel, not the size of the
	 * image it creates.
	 */
	public double scale=1.0;
	public int translatex=0;
	public int translatey=0;

	/* decoding objects */
	public long startPos=0;
	/**
	 * startPos, declared above, is the file pointer when decode begins; the directory, value and
	 * pixel offsets are all added to it, so a TIFF starting mid-file still decodes.
	 */
	public byte byteOrder[]=new byte[2];
	public String byteOrderString="";
	public String byteOrderText="";
	public byte tiffIdentifier[]=new byte[2];
	public byte offsetIFD[]=new byte[4];
	public int offsetIFDint=0;
	public byte IFDnumberOfFields[]=new byte[2];
	public int IFDnumberOfFieldsInt=0;
	/**
	 * Rebuilt by each decode with one entry per directory field, in file order.
	 */
	public IFDfield IFDfields[]=null;

	//***************************************************************************
	// TIFF constructor
	//***************************************************************************

	/**
	 * TIFF constructor
	 */
	public TIFF() {

		/* set the frame size to 1x1 */
		setLocation(-2,-2);
		// With the position set above, the 1x1 frame lies left of and above the screen origin, so
		// showing it briefly during decode is not visible on the primary screen.
		setSize(1,1);
	}

	// Decoding

	//***************************************************************************
	// bytesToShort
	//***************************************************************************

	/**
	 * bytesToShort makes a 16-bit short (low-endian or high-endian) from the input byte array
	 */
	public int bytesToShort(byte[] bytes) {

		// Example: bytes 0x01,0x00 give 256 when big-endian and 1 when little-endian.
		int result=0;

		// Identity comparison works because decode stores the interned constant itself and "MM" is
		// the same interned literal; any other text, including an unrecognised header, falls to
		// the little-endian branch.
		if (byteOrderString=="MM") {
			result=((bytes[0] & 0xff) << 8) | (bytes[1]  & 0xff);
		}
		else {
			result=((bytes[1] & 0xff) << 8) | (bytes[0]  & 0xff);
		}
		return result;
	}
	//***************************************************************************
	// bytesToInt
	//***************************************************************************

	/**
	 * bytesToInt makes a 32-bit int (low-endian or high-endian) from the input byte array
	 */
	public int bytesToInt(byte[] bytes) {

		// Example: bytes 0x00,0x00,0x02,0x80 give 640 when big-endian and 0x80020000 when
		// little-endian.
		int result=0;

		if (byteOrderString=="MM") {
			result=	((bytes[0] & 0xff) << 24) |
			((bytes[1] & 0xff) << 16) |
			((bytes[2] & 0xff) <<  8) |
			(bytes[3]  & 0xff);
		}
		else {
			result=	((bytes[3] & 0xff) << 24) |
			((bytes[2] & 0xff) << 16) |
			((bytes[1] & 0xff) <<  8) |
			(bytes[0]  & 0xff);
		}

		return result;
	}
	//***************************************************************************
	// decode
	//***************************************************************************

	/**
	 * decode decodes the input TIFF file and returns an Image
	 */
	public Image decode(String filename) {
		return decode(new File(filename));
	}

	/**
	 * decode decodes the input TIFF file and returns an Image
	 */
	public Image decode(File file) {

		Image result=null;

		try {

			// A missing or unreadable file throws here and is swallowed, so the caller just gets
			// null.
			RandomAccessFile finp=new RandomAccessFile(file,"r");

			result=decode(finp);
			finp.close();

		}
		catch (Exception e) {
			// do nothing
		}

		return result;
	}

	/**
	 * decode decodes the TIFF image from the input RandomAccessFile and returns an Image,
	 * or null if the byte order or TIFF identifier is not recognised
	 */
	public Image decode(RandomAccessFile finp) {

		Image result=null;

		/* init object fields */
		startPos=0;
		// imageWidth, imageHeight and dataStart are not reset here; they keep earlier values until
		// a directory field overwrites them.
		byteOrder=new byte[2];
		byteOrderString="";
		byteOrderText="";
		tiffIdentifier=new byte[2];
		offsetIFD=new byte[4];
		offsetIFDint=0;
		IFDnumberOfFields=new byte[2];
		IFDnumberOfFieldsInt=0;

		try {

			/* get the byte order */
			startPos=finp.getFilePointer();
			System.out.println("FILE INFO");
			System.out.println("StartPosition= "+startPos);

			finp.read(byteOrder);
			byteOrderString=new String(byteOrder);

			// An unmatched header leaves the raw two-character text in byteOrderString, which is
			// identical to neither constant, so the identifier test below fails and null is
			// returned.
			if (byteOrderString.equals(BIG_ENDIAN)) {
				byteOrderString=BIG_ENDIAN;
				byteOrderText="big-endian";
			}
			else if (byteOrderString.equals(LITTLE_ENDIAN)) {
				byteOrderString=LITTLE_ENDIAN;
				byteOrderText="little-endian";
			}

			finp.read(tiffIdentifier);
			// Only the byte of the identifier that holds 42 in the detected order is checked.
			if ((byteOrderString==BIG_ENDIAN && tiffIdentifier[1] == 0x2a)
					|| (byteOrderString==LITTLE_ENDIAN && tiffIdentifier[0] == 0x2a)) {

				/* get the offset to the first directory */
				finp.read(offsetIFD);
				offsetIFDint=bytesToInt(offsetIFD);

				System.out.println("FILE HEADER");
				System.out.println("ByteOrder= "+byteOrderText);
				System.out.println("TiffIdentifier= "+"42");
				System.out.println("OffsetIFD= "+offsetIFD[0]+" "+offsetIFD[1]+" "+offsetIFD[2]+" "+offsetIFD[3]);
				System.out.println("OffsetIFD= "+offsetIFDint);

				/* Image File Directory */
				finp.seek(startPos+offsetIFDint);	
				finp.read(IFDnumberOfFields);
				// bytesToShort yields 0 to 65535, so the array size is never negative; zero fields
				// gives an empty array and no width, height or offset updates.
				IFDnumberOfFieldsInt=bytesToShort(IFDnumberOfFields);
				IFDfields=new IFDfield[IFDnumberOfFieldsInt];

				System.out.println("IMAGE FILE DIRECTORY");
				System.out.println("NumberOfFields= "+IFDnumberOfFields[0]+" "+IFDnumberOfFields[1]);
				System.out.println("NumberOfFields= "+IFDnumberOfFieldsInt);

				/* directory fields */
				for (int i=0;i<IFDnumberOfFieldsInt;i++) {
					// Each constructor reads one 12-byte entry and leaves the file pointer at the
					// next entry, so the loop reads them back to back.
					IFDfields[i]=new IFDfield(finp,i);

					System.out.println("DIRECTORY FIELD");
					System.out.println("Field Number= "+IFDfields[i].fieldID);
					System.out.println("Tag= "+IFDfields[i].IFDtag[0]+" "+IFDfields[i].IFDtag[1]);
					System.out.println("Tag= "+IFDfields[i].IFDtagInt);
					System.out.println("Tag= "+IFDfields[i].IFDtagString);
					System.out.println("Type= "+IFDfields[i].IFDtype[0]+" "+IFDfields[i].IFDtype[1]);
					System.out.println("Type= "+IFDfields[i].IFDtypeInt);
					System.out.println("Type= "+IFDfields[i].IFDtypeString);
					System.out.println("TypeLength= "+IFDfields[i].IFDtypeLength);
					System.out.println("Count= "+IFDfields[i].IFDtypeCount[0]+" "+IFDfields[i].IFDtypeCount[1]+" "+IFDfields[i].IFDtypeCount[2]+" "+IFDfields[i].IFDtypeCount[3]);
					System.out.println("Count= "+IFDfields[i].IFDtypeCountInt);
					System.out.println("CountBytes= "+IFDfields[i].IFDtypeCountBytes);
					System.out.println("ValueOffset= "+IFDfields[i].IFDvalueOffset[0]+" "+IFDfields[i].IFDvalueOffset[1]+" "+IFDfields[i].IFDvalueOffset[2]+" "+IFDfields[i].IFDvalueOffset[3]);
					System.out.println("ValueOffset= "+IFDfields[i].IFDvalueOffsetInt);
					System.out.println("Value= "+IFDfields[i].IFDvalue[0]+" "+IFDfields[i].IFDvalue[1]+" "+IFDfields[i].IFDvalue[2]+" "+IFDfields[i].IFDvalue[3]);
				}


				/* get the actual image pixels */

				finp.seek(startPos+dataStart);	

				// Three bytes per pixel, multiplied as long so large sizes cannot overflow; e.g.
				// 2000x1000 needs 6,000,000 bytes between dataStart and end of file.
				long pixelBytes=(long) imageWidth*imageHeight*3;
				if (imageWidth<=0 || imageHeight<=0 || pixelBytes>finp.length()-(startPos+dataStart)) {
					throw new IOException("image size exceeds file length");
				}

				// The cast is within int range because pixelBytes is bounded by the remaining file
				// length checked above.
				byte pixels[]=new byte[(int) pixelBytes];
				byte rb=0;
				byte gb=0;
				byte bb=0;
				int r=0;
				int g=0;
				int b=0;
				int pos=0;

				try {
					finp.read(pixels);

					// the frame has to be visible to create an offscreen image
					setVisible(true);
					result=createImage(imageWidth,imageHeight);
					setVisible(false);

					Graphics ig=result.getGraphics();

					// Pixels are read row by row as consecutive red, green, blue bytes, so pos
					// advances by three per pixel.
					for (int y=0;y<imageHeight;y++) {
						for (int x=0;x<imageWidth;x++) {
							rb=pixels[pos++];
							gb=pixels[pos++];
							bb=pixels[pos++];

							//if r<0 then r=r+256, if g<0 then g=g+256, if b<0 then b=b+256
							r=(rb>=0) ? (int) rb : (256 + rb);
							g=(gb>=0) ? (int) gb : (256 + gb);
							b=(bb>=0) ? (int) bb : (256 + bb);

							ig.setColor(new Color(r,g,b));
							// Each pixel becomes a square of side ceil(scale), or 1 when scale is
							// below 1, placed at the scaled position minus the translation; e.g.
							// scale 2.5 puts x=3 at 7 with width 3, before translatex is
							// subtracted.
							ig.fillRect((int) (x*scale)-translatex, (int) (y*scale)-translatey, (scale<1.0) ? 1 : (int) (Math.ceil(scale)), (scale<1.0) ? 1 : (int) (Math.ceil(scale)));
						}		
					}
				}
				catch (Exception e) {
					result=null;
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * the IFDfield class represents a field in the Image File Directory (IFD) of the TIFF image
	 */
	public class IFDfield {

		public int fieldID=-1;
		public byte IFDtag[]=new byte[2];
		public int IFDtagInt=0;
		public String IFDtagString="";
		public byte IFDtype[]=new byte[2];
		public int IFDtypeInt=0;
		public String IFDtypeString="";
		public int IFDtypeLength=0;
		public byte IFDtypeCount[]=new byte[4];
		public int IFDtypeCountInt=0;
		public int IFDtypeCountBytes=0;
		public byte IFDvalueOffset[]=new byte[4];
		public int IFDvalueOffsetInt=0;

		public byte IFDvalue[]=new byte[4];

		/**
		 * Reads tag (2 bytes), type (2), count (4) and value-or-offset (4) from the current
		 * position; a failure is printed and leaves the field partly filled without stopping the
		 * directory loop.
		 */
		public IFDfield(RandomAccessFile finp,int id) {

			long cur=0;
			fieldID=id;

			try {
				cur=finp.getFilePointer();
				finp.read(IFDtag);
				IFDtagInt=bytesToShort(IFDtag);
				IFDtagString=IFDtagString(IFDtagInt);

				finp.read(IFDtype);
				IFDtypeInt=bytesToShort(IFDtype);
				IFDtypeString=IFDtypeString(IFDtypeInt);
				IFDtypeLength=IFDtypeLength(IFDtypeInt);

				finp.read(IFDtypeCount);
				IFDtypeCountInt=bytesToInt(IFDtypeCount);
				// Unknown types have length 0, so their byte count is 0 and they take the inline
				// path below.
				IFDtypeCountBytes=IFDtypeCountInt*IFDtypeLength;

				finp.read(IFDvalueOffset);

				/* fill value */
				if (IFDtypeCountBytes<=4) {

					// Values of four bytes or fewer sit inside the entry itself, so IFDvalue
					// shares the same array rather than being read from elsewhere.
					IFDvalue=IFDvalueOffset;

					// One- and two-byte types read only the first two bytes; e.g. a big-endian
					// SHORT with bytes 0x02,0x80,0,0 gives 640.
					if (IFDtypeLength<=2) {
						IFDvalueOffsetInt=bytesToShort(IFDvalueOffset);
					}
					else {
						IFDvalueOffsetInt=bytesToInt(IFDvalueOffset);
					}
				}
				else {
					// Position just past this 12-byte entry, restored after the out-of-line read
					// so the next field starts in the right place.
					cur=finp.getFilePointer();
					IFDvalueOffsetInt=bytesToInt(IFDvalueOffset);
					// Computed as long so a huge count cannot wrap past the file-length check.
					long countBytes=(long) IFDtypeCountInt*IFDtypeLength;
					if (IFDvalueOffsetInt<0 || countBytes>finp.length()-(startPos+IFDvalueOffsetInt)) {
						throw new IOException("field value exceeds file length");
					}
					// Sized with the int product, which the check above keeps within the file
					// length.
					IFDvalue=new byte[IFDtypeCountBytes];
					finp.seek(startPos+IFDvalueOffsetInt);
					finp.read(IFDvalue);
					finp.seek(cur);
				}

				/* set object fields */
				switch (IFDtagInt) 
				{
				// Only these three tags affect decoding; the value used is IFDvalueOffsetInt,
				// whether it was read inline or is an offset.
				case  IMAGEWIDTH:
					imageWidth=IFDvalueOffsetInt;
					break;

				case IMAGEHEIGHT:
					imageHeight=IFDvalueOffsetInt;
					break;
				case STRIPOFFSETS:
					dataStart=IFDvalueOffsetInt;
					break;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Returns the byte size of one value of the given field type, or 0 for any type not
		 * listed.
		 */
		public int IFDtypeLength(int type) {

			int result=0;

			switch (type) {

			case BYTE:
				result=1;
				break;

			case ASCII:
				result=1;
				break;

			case SHORT:
				result=2;
				break;

			case LONG:
				result=4;
				break;

			case RATIONAL:
				result=8;
				break;

			case SBYTE:
				result=1;
				break;

			case UNDEFINED:
				result=1;
				break;

			case SSHORT:
				result=2;
				break;

			case SLONG:
				result=4;
				break;

			case SRATIONAL:
				result=8;
				break;

			case FLOAT:
				result=4;
				break;

			case DOUBLE:
				result=8;
				break;

			}

			return result;
		}

		/**
		 * Maps a tag number to its printable name for the debug output, with "UNKNOWN" for
		 * unlisted tags.
		 */
		public String IFDtagString(int tag) {

			String result="UNKNOWN";

			switch (tag) {

			case  NEWSUBFILETYPE :
				result="NEWSUBFILETYPE";
				break;
			case  SUBFILETYPE :
				result="SUBFILETYPE";
				break;
			case  IMAGEWIDTH :
				result="IMAGEWIDTH";
				break;
			case  IMAGEHEIGHT :
				result="IMAGEHEIGHT";
				break;
			case  BITSPERSAMPLE :
				result="BITSPERSAMPLE";
				break;
			case  COMPRESSION :
				result="COMPRESSION";
				break;
			case  PHOTOMETRICINTERPRETATION :
				result="PHOTOMETRICINTERPRETATION";
				break;
			case  THRESHHOLDING :
				result="THRESHHOLDING";
				break;
			case  CELLWIDTH :
				result="CELLWIDTH";
				break;
			case  CELLHEIGHT :
				result="CELLHEIGHT";
				break;
			case  FILLORDER :
				result="FILLORDER";
				break;
			case  DOCUMENTNAME :
				result="DOCUMENTNAME";
				break;
			case  IMAGEDESCRIPTION :
				result="IMAGEDESCRIPTION";
				break;
			case  MAKE :
				result="MAKE";
				break;
			case  MODEL :
				result="MODEL";
				break;
			case  STRIPOFFSETS :
				result="STRIPOFFSETS";
				break;
			case  ORIENTATION :
				result="ORIENTATION";
				break;
			case  SAMPLESPERPIXEL :
				result="SAMPLESPERPIXEL";
				break;
			case  ROWSPERSTRIP :
				result="ROWSPERSTRIP";
				break;
			case  STRIPBYTECOUNTS :
				result="STRIPBYTECOUNTS";
				break;
			case  MINSAMPLEVALUE :
				result="MINSAMPLEVALUE";
				break;
			case  MAXSAMPLEVALUE :
				result="MAXSAMPLEVALUE";
				break;
			case  XRESOLUTION :
				result="XRESOLUTION";
				break;
			case  YRESOLUTION :
				result="YRESOLUTION";
				break;
			case  PLANARCONFIGURATION :
				result="PLANARCONFIGURATION";
				break;
			case  PAGENAME :
				result="PAGENAME";
				break;
			case  XPOSITION :
				result="XPOSITION";
				break;
			case  YPOSITION :
				result="YPOSITION";
				break;
			case  FREEOFFSETS :
				result="FREEOFFSETS";
				break;
			case  FREEBYTECOUNTS :
				result="FREEBYTECOUNTS";
				break;
			case  GRAYRESPONSEUNIT :
				result="GRAYRESPONSEUNIT";
				break;
			case  GRAYRESPONSECURVE :
				result="GRAYRESPONSECURVE";
				break;
			case  RESOLUTIONUNIT :
				result="RESOLUTIONUNIT";
				break;
			case  SOFTWARE :
				result="SOFTWARE";
				break;
			case  DATETIME :
				result="DATETIME";
				break;
			case  ARTIST :
				result="ARTIST";
				break;
			case  HOSTCOMPUTER :
				result="HOSTCOMPUTER";
				break;
			case  COLORMAP :
				result="COLORMAP";
				break;
			case  EXTRASAMPLES :
				result="EXTRASAMPLES";
				break;
			case  COPYRIGHT :
				result="COPYRIGHT";
				break;
			}

			return result;
		}


		/**
		 * Maps a field type number to its printable name for the debug output, with "UNKNOWN" for
		 * unlisted types.
		 */
		public String IFDtypeString(int type) {

			String result="UNKNOWN";

			switch (type) {

			case BYTE :
				result="BYTE";
				break;
			case ASCII :
				result="ASCII";
				break;
			case SHORT :
				result="SHORT";
				break;
			case LONG :
				result="LONG";
				break;
			case RATIONAL :
				result="RATIONAL";
				break;
			case SBYTE :
				result="SBYTE";
				break;
			case UNDEFINED :
				result="UNDEFINED";
				break;
			case SSHORT :
				result="SSHORT";
				break;
			case SLONG :
				result="SLONG";
				break;
			case SRATIONAL :
				result="SRATIONAL";
				break;
			case FLOAT :
				result="FLOAT";
				break;
			case DOUBLE :
				result="DOUBLE";
				break;
			}
			return result;
		}
	}

	//*************************************************************************
	// encode
	//*************************************************************************

	/**
	 * encode file to format
	 */

	public int encode(Image image, String filename, int format) {
		// Returns 0 on success and -1 on any failure, as all encode overloads do; exceptions are
		// swallowed.
		return encode(image, new File(filename), format);
	}

	/**
	 * encode file to format
	 */

	public int encode(Image image, File file, int format) {
		// Opening or writing failures leave result at -1; the file may already have been created
		// or truncated by then.
		int result=-1;

		try {
			FileOutputStream fout=new FileOutputStream(file);
			result=encode(image, fout, format);
			fout.close();
		} 
		catch(Exception ex) {

		}

		return result;	
	}

	/**
	 * encode image to outputstream, format is a tiff parameter
	 */
	public int encode(Image image, OutputStream fout, int format) {

		int result=-1;

		try {
			DataOutputStream dout=new DataOutputStream(fout);
			result=encode(image, dout, format);
			// Closing the DataOutputStream also closes the stream it wraps.
			dout.close();	
		} 
		catch(Exception ex) {

		}

		return result;	
	}

	/**
	 * encode image in pixel-format to a dataoutputstream as an uncompressed big-endian RGB tiff
	 */

	public int encode(Image image, DataOutputStream dout, int format) {

		// The image must already be loaded: getWidth(null) and getHeight(null) report -1 while the
		// size is still unknown.
		int result=-1;
		imageWidth=image.getWidth(null);
		imageHeight=image.getHeight(null);
		int data[]=new int[imageWidth*imageHeight];
		int bytecount = imageWidth*imageHeight*3;

		/* TIFF header */
		byte tiffHeader[]=new byte[8];
		// An 8-byte header; the directory, the six bits-per-sample bytes and the pixels follow it
		// in that order, so the pixels start at byte 8+126+6 = 140.
		tiffHeader[0]=(byte) 77;
		tiffHeader[1]=(byte) 77;
		tiffHeader[3]=(byte) 42;
		tiffHeader[7]=(byte) 8;

		/* IFD header */
		byte ifd[]=new byte[126];

		ifd[1]=(byte) 10; 

		ifd[3]=(byte) 254; /*NewSubFileType*/

		ifd[5]=4;

		ifd[9]=1;

		ifd[14]=1;

		ifd[17]=4; /*Longword*/

		ifd[21]=1;

		// Width is stored big-endian, most significant byte first; the byte cast keeps the low
		// eight bits, so sign extension from the shift does not matter. Example: 640 becomes
		// 0,0,2,0x80.
		ifd[22]=(byte) ((imageWidth & (int) 0xff000000) >> 24);
		ifd[23]=(byte) ((imageWidth & (int) 0x00ff0000) >> 16);
		ifd[24]=(byte) ((imageWidth & (int) 0x0000ff00) >> 8);
		ifd[25]=(byte) ((imageWidth & (int) 0x000000ff));

		ifd[26]=(byte) 1; /*ImageHeight*/

		ifd[27]=(byte) 1; /*ImageHeight*/

		ifd[29]=(byte) 4; /*ImageHeight*/

		ifd[33]=(byte) 1;

		// Height stored big-endian the same way as width.
		ifd[34]=(byte) ((imageHeight & (int) 0xff000000) >> 24);
		ifd[35]=(byte) ((imageHeight & (int) 0x00ff0000) >> 16);
		ifd[36]=(byte) ((imageHeight & (int) 0x0000ff00) >> 8);
		ifd[37]=(byte) ((imageHeight & (int) 0x000000ff));

		ifd[38]=(byte) 1; /*BitsPerSample*/

		ifd[39]=(byte) 2; /*BitsPerSample*/

		ifd[41]=(byte) 3;

		ifd[45]=(byte) 3;

		ifd[49]=(byte) 0x86;

		ifd[50]=(byte) 1;

		ifd[51]=(byte) 3;

		ifd[53]=(byte) 3;

		ifd[57]=(byte) 1;

		ifd[59]=(byte) 1;

		ifd[62]=(byte) 1;

		ifd[63]=(byte) 6; /*PhotometricInterpretation*/

		ifd[65]=(byte) 3;

		ifd[69]=(byte) 1;

		ifd[71]=(byte) 2;

		ifd[74]=(byte) 1;

		ifd[75]=(byte) 17; /*StripOffsets*/

		ifd[77]=(byte) 4;

		ifd[81]=(byte) 1;

		ifd[85]=(byte) 0x8c;

		ifd[86]=(byte) 1;

		ifd[87]=(byte) 21;

		ifd[89]=(byte) 3;

		ifd[93]=(byte) 1;

		ifd[95]=(byte) 3;

		ifd[98]=(byte) 1;

		ifd[99]=(byte) 22;

		ifd[101]=(byte) 4;

		ifd[105]=(byte) 1;

		/*SA field value, it equals the rows per strip, height */
		ifd[106]=(byte) ((imageHeight & (int) 0xff000000) >> 24);
		ifd[107]=(byte) ((imageHeight & (int) 0x00ff0000) >> 16);
		ifd[108]=(byte) ((imageHeight & (int) 0x0000ff00) >> 8);
		ifd[109]=(byte) ((imageHeight & (int) 0x000000ff));

		/*SB tag 279*/
		ifd[110]=(byte) 1; 
		ifd[111]=(byte) 23; 

		/*SBtypeword*/
		ifd[113]=4;

		/*SBvaluecount*/
		ifd[117]=1;

		/* SB field value */
		ifd[118]=(byte) ((bytecount & (int) 0xff000000) >> 24);
		// bytecount is width*height*3, e.g. 640x480 gives 921600, written big-endian like the
		// width.
		ifd[119]=(byte) ((bytecount & (int) 0x00ff0000) >> 16);
		ifd[120]=(byte) ((bytecount & (int) 0x0000ff00) >> 8);
		ifd[121]=(byte) ((bytecount & (int) 0x000000ff));

		byte bitsPerSample[]=new byte[6]; /*8-bit = 0x08*/

		// Three big-endian 16-bit values of 8, one per channel.
		bitsPerSample[1]=(byte) 8;
		bitsPerSample[3]=(byte) 8;
		bitsPerSample[5]=(byte) 8; 	

		byte pixels[]=new byte[imageWidth*imageHeight*3];

		int pos=0;
		byte r=0;
		byte g=0;
		byte b=0;

		boolean grabOK=false;

		// get the image pixels in data[]
		PixelGrabber pixelGrabber=new PixelGrabber(image,0,0,imageWidth, imageHeight,data,0,imageWidth);

		try {

			// image pixels in data[]
			grabOK=pixelGrabber.grabPixels();

			// Nothing is written unless the grab succeeds, so a failed grab leaves the stream
			// untouched and returns -1.
			if (grabOK) {
				/* headers */
				dout.write(tiffHeader);
				dout.write(ifd);
				dout.write(bitsPerSample);

				/* image data */
				for (int i=0;i<imageWidth*imageHeight;i++) {
					// PixelGrabber delivers default-RGB ints; red, green and blue are taken from
					// bits 16, 8 and 0 and alpha is dropped, e.g. 0xFF336699 becomes
					// 0x33,0x66,0x99.
					pixels[pos++]=(byte) ((data[i] & 0x00ff0000) >> 16);
					pixels[pos++]=(byte) ((data[i] & 0x0000ff00) >> 8);
					pixels[pos++]=(byte) ((data[i] & 0x000000ff));
				}

				dout.write(pixels,0,imageWidth*imageHeight*3);

				// Reached only after every byte has been written without an exception.
				result=0;
			}
		}

		catch (Exception e) {
		}	

		return result;	
	}

}
