/*
 * Caches ImageIcons for the whole process as KeyValuePairs in a static Vector that is created on
 * first use. getImage returns a cached icon or calls loadImage, which builds a path under
 * QRGroot()+"resources/icons/", retries with other extensions, loads the icon and stores it under
 * the requested name. dumpImages writes one loadImage call per cached name.
 */
package edu.prinotra.utils;

import edu.prinotra.vmodel.VModelConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.ImageIcon;

public class ImageCache implements VModelConstants
{
   /**
    * Stays null until images() creates it, so all access goes through images().
    */
   protected static Vector images = null;

   public static Vector images()
   {if(images == null) {images = new Vector();}	return images;}

   /**
    * Scans the list in order and compares names ignoring case, which matters because KeyValuePair
    * stores keys upper-cased; returns null when nothing matches.
    */
   public static KeyValuePair findImage(final String filename)
   {
      KeyValuePair image = null;
         for(int i = 0; i < images().size(); i++)
         {
            image = (KeyValuePair)images().elementAt(i);
            if(image.key().equalsIgnoreCase(filename))
            {break;}// if
            // Clearing the variable makes a loop that finds no match return null rather than the
            // last entry.
            image = null;
         }// for
   	return image;
   }// findImage(String filename)


   public static ImageIcon loadImage(final String filename)
   {
   	String filespec = QRGutils.QRGroot()+"resources/icons/"+filename;
      KeyValuePair image = findImage(filename);
      ImageIcon frkMan = null;
         // The extension fallback runs only outside an applet, with no cache entry, and when the
         // exact file is missing; it tries "gif", and then "jpg" if that file is also missing.
         if(!QRGutils.isApplet() && image == null && !new File(filespec).exists())// if
         {
            filespec = QRGutils.replaceExtension(filespec, "gif");
            if(!new File(filespec).exists())
            {filespec = QRGutils.replaceExtension(filespec, "jpg");}// if
         }// if
         
         // Because getImage only calls this method when there is no entry, the image != null
         // branches are reached only when loadImage is called directly. On a failed load, the
         // existing cached icon is returned.
         if(QRGutils.isApplet() || image != null || new File(filespec).exists())
         {
            if((frkMan = QRGutils.getImageIcon(filespec)) != null)// if
            {
               if(image == null)// if
               {images().addElement(new KeyValuePair(filename, frkMan));}
               else
               {image.value(frkMan);}
            }// if
            else if(image != null)
            {frkMan = (ImageIcon)image.value();}
         }// if
         else
         {QRGutils.debug("loadImage", "File Not Found: "+filespec );}
   	return frkMan;
   }// loadImage(String filespec)


   public static ImageIcon getImage(final String filename)
   {
   	ImageIcon frkMan = null;
   	KeyValuePair image = null;
   	image = findImage(filename);
   	if(image == null)
   	{frkMan = loadImage(filename);}
   	else
   	{frkMan = (ImageIcon)image.value();}

   	return frkMan;
   }// getImage(String filename)

  public static void dumpImages(final String fileSpec)
   {
    OutputStreamWriter outw = null;
    PrintWriter pw = null;
    KeyValuePair kvp = null;
      try
      {
         outw = new FileWriter(fileSpec);
         pw = new PrintWriter(outw);
         kvp = null;
         
         for(int i = 0; i < images().size(); i++)
         {
            kvp = (KeyValuePair)images().elementAt(i);
            // Cached keys are upper-case, so a cached "open.png" is written as
            // ImageCache.loadImage("OPEN.PNG"); followed by the line ending.
            pw.print("ImageCache.loadImage(\""+kvp.key()+"\");"
                     +QRGutils.eol());
         }// for

         pw.close();
         outw.close();
      }
      catch(Exception e)
      {QRGutils.debug("ImageCache", "dumpImages", " Error: \n"+e);QRGutils.debugStackTrace(e);}

   }// dumpImages(String fileSpec)

}// class ImageCache
