/*
 * Writes the text from a CMLable's toCML() to a file given by path, by open stream or by
 * descriptor. Each save returns the same object on success and null on failure, and logs any
 * exception through QRGutils.debug instead of throwing it. The stream overload only fetches the
 * descriptor and hands it to the descriptor overload.
 */
package edu.prinotra.utils;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class CMLio
{
   //----------<CMLio interface>-------------------------------------------------
   public interface CMLable
   {
      public String toCML();
      public String CMLcommand();
      public void exportCML(final String fileSpec);
   }
   //----------</CMLio interface>------------------------------------------------

   public static CMLable save(final String fileSpec, final CMLable cmlable)
   {
    // saved stays null unless the whole write succeeds, so null is the caller's only sign of
    // failure.
    CMLable saved = null;
    OutputStreamWriter outw = null;
    PrintWriter pw = null;
      try
      {
         outw = new FileWriter(fileSpec);
         pw = new PrintWriter(outw);
         pw.print(cmlable.toCML());
         pw.close();
         outw.close();
         // PrintWriter never throws IOException; checkError is how a failed write or close becomes
         // visible here.
         if(!pw.checkError()) saved = cmlable;
      }
      catch(Exception e)
      {QRGutils.debug("Save CML", " Error: \n"+e); QRGutils.debugStackTrace(e);}

      return saved;
   }// save(Cmlable cmlable, String file)

   public static CMLable save(final FileOutputStream fs, final CMLable cmlable)
   {
    CMLable saved = null;
      // getFD can throw IOException, which is logged, and null is then returned.
      try {saved = save(fs.getFD(), cmlable);}
      catch(Exception e)
      {QRGutils.debug("Save CML", " Error: \n"+e); QRGutils.debugStackTrace(e);}
      return saved;
   }// save(Cmlable cmlable, FileOutputStream fs)


   public static CMLable save(final FileDescriptor fd, final CMLable cmlable)
   {
    CMLable saved = null;
    OutputStreamWriter outw = null;
    PrintWriter pw = null;
      try
      {
         // Closing this writer also closes the descriptor, so after the call the caller's stream
         // cannot be written to.
         outw = new FileWriter(fd);
         pw = new PrintWriter(outw);
         pw.print(cmlable.toCML());
         pw.close();
         outw.close();
         if(!pw.checkError()) saved = cmlable;
      }
      catch(Exception e)
      {QRGutils.debug("Save CML", " Error: \n"+e); QRGutils.debugStackTrace(e);}
      return saved;
   }// save(Cmlable cmlable, FileDescriptor fd)

}// class CMLio
