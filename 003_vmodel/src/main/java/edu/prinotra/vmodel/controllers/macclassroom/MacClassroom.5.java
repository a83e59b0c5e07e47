package edu.prinotra.vmodel.controllers.macclassroom;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.controllers.common.HTMLbrowser;
import edu.prinotra.vmodel.controllers.common.VModelFileFilter;
import java.awt.Image;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * MacClassroom is a Controller for VModel.
 */
public class MacClassroom extends VModel implements Controller {
  
  
  /**
   * Browser that shows exported web pages
   */
  protected HTMLbrowser browser = null;
  
  /**
   * Frame of the Macintosh Application MacClassroom
   */
  public JFrame frame = null;
  
  /**
   * Currently selected model window
   */
  protected static ModelFrame selectedWindow = null;
  
  /**
   * FileDialog
   */
  protected JFileChooser fileDialog = null;
  
  /**
   * VModelFileFilter for HTMLfiles
   */
  protected VModelFileFilter htmlFileFilter = null;
  
  

  /**
   * Saves the image in bmp file format.
   */
  public void saveBMP (Image pic, String filepath) {
    try {
      JimiWriter jw = Jimi.createJimiWriter(filepath);
      jw.setSource(pic);
      jw.putImage(filepath);
    } catch( Exception e ){
      // Every exception is reported as a warning and the method returns normally, so callers get
      // no signal of failure.
      QRGutils.warn("MacClassroom.saveBMP", "IOException in saveBMP()" );
    }
  }
  
  /**
   * Exports the selected model as a web page with a JPEG picture of it
   */
  public void saveHTML() {
    // The selection is cleared and the pane redrawn before the picture is taken, so the exported
    // JPEG shows the model as it is after that redraw.
    selectedWindow().modelPane().deselectAll();
    selectedWindow().modelPane().reView();
    String name = selectedModel().name();
    String dir = new StringBuffer( String.valueOf( QRGutils.QRGuserpath() ) ).append( "webpages/" ).toString();
    File file = new File( dir );
    // The default export folder is created so the chooser can open in it.
    file.mkdirs();
    // The suggested name is compared case-insensitively, so "x.htm" and "X.HTM" are both left
    // unchanged.
    if ( !name.toUpperCase().endsWith( ".HTM" ) ==true  )
      name = QRGutils.replaceExtension( name, "htm" );
    String filepath = new StringBuffer( String.valueOf( dir ) ).append( name ).toString();
    file = new File( filepath );
    int result = 0;
    fileDialog().setDialogType( JFileChooser.SAVE_DIALOG );
    fileDialog.setApproveButtonText( "Export" );
    fileDialog.setDialogTitle( "Export VModel as a Web Page" );
    fileDialog().setFileFilter( htmlFileFilter() );       
    fileDialog().setSelectedFile( file );
    fileDialog().setCurrentDirectory( file );
    fileDialog().rescanCurrentDirectory();
    result = fileDialog().showSaveDialog(frame());
    if ( result == JFileChooser.APPROVE_OPTION) {
      file = fileDialog().getSelectedFile();
      name = file.getName();
      // A trailing slash is added because dir is joined directly to file names below.
      dir = new StringBuffer( String.valueOf( file.getParent() ) ).append( "/" ).toString();
      if ( name != null ) {
        if ( !name.toUpperCase().endsWith( ".JPG") ==true  )
          name = QRGutils.replaceExtension( name, "jpg" );
        // The JPEG is written first under the chosen base name, e.g. choosing "Circuit.htm" gives
        // "Circuit.jpg" here and then "Circuit.htm" for the page, both in the same directory.
        saveImage( "JPEG", new StringBuffer( String.valueOf( dir ) ).append( name ).toString() );
        try { 
          // The bare JPEG file name is kept, so the IMG tag uses a relative path that works only
          // while the page and picture stay side by side.
          String jpgname = name;
          name = QRGutils.replaceExtension( name, "htm" );
          FileWriter fw = new FileWriter( new StringBuffer( String.valueOf( dir ) ).append( name ).toString() );
          PrintWriter pw = new PrintWriter( fw );
          pw.println( "<!doctype html public \"-//w3c//dtd html 4.0 transitional//en\">" );
          pw.println( "<HTML>" );
          pw.println( " <HEAD>" );
          pw.println( new StringBuffer( "  <META NAME=\"Author\" CONTENT=\"" ).append( VModel.preferences().getString( "NAME" ) ).append( "\">" ).toString() );
          pw.println( new StringBuffer( "  <META NAME=\"Description\" CONTENT=\"" ).append( selectedModel().get( "DESCRIPTION" ) ).append( "\">" ).toString() );
          pw.println( "  <META NAME=\"KeyWords\" CONTENT=\"VModel, Sample Lab, Sample Institute\">" );
          pw.println( new StringBuffer( "  <TITLE>VModel " ).append( name ).append( "</TITLE>" ).toString() );
          pw.println( " </HEAD>" );
          pw.println( " <BODY TEXT=\"#000000\" BGCOLOR=\"#A0B0C0\">" );
          pw.println( new StringBuffer( "    <P><B>AUTHOR: </B>" ).append( VModel.preferences().getString( "USERNAME" ) ).append( " <B>MODEL:</B> " ).append( selectedModel().name()).append( "<P>" ).toString() );
          pw.println( new StringBuffer( "    <IMG SRC=\"" ).append( jpgname ).append( "\" ALT=\"Picture of a VModel design.\" BORDER=\"2\"><BR><BR>" ).toString() );
          pw.println( new StringBuffer( "    <B>NOTES:</B><P ALIGN=\"JUSTIFY\">" ).append( selectedModel().getString( "NOTES" ) ).append( "</P>" ).toString() );
          pw.println( "   <HR>" );
          pw.println( updateContextHelp() );
          pw.println( " </BODY>" );
          pw.println( "</HTML>" );
          // The writers are closed before the browser loads the page, so all output is flushed to
          // disk first.
          pw.close();
          fw.close();
          browser().setTitle( "VModel " );
          browser().setSize( 800, 600 );
          browser().setLocation( QRGutils.center( browser().getSize() ) );
          browser().gotoPage( dir, name );
        } catch( Exception e ) {
          // Any failure after the JPEG is saved is only logged, so the JPEG may exist without its
          // page.
          QRGutils.debug( "VModelGUI",  new StringBuffer( "saveHTML Error: \n" ).append( e ).toString());
          e.printStackTrace();
        }
      }
    }
  }
  
}
