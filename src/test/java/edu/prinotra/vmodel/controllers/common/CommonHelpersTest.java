/*
 * Tests three helpers from the common package. VModelFileFilter must accept folders, and files
 * whose suffix matches in any letter case. RotateFilter, chained through FilteredImageSource as
 * the print code does, must turn a page a quarter clockwise. SoundCache must play and cache a
 * sound only while the SOUND preference is true. The sound test points QRGroot at the working
 * directory and captures System.err, so any exception trace printed while playing fails it.
 */
package edu.prinotra.vmodel.controllers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.PREFERENCES;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelPreferences;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The shared helpers the three controllers use: file filters, landscape pages, sounds. */
public class CommonHelpersTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void fileFilterTakesFoldersAndItsSuffixInAnyCase() throws Exception {
    VModelFileFilter filter = new VModelFileFilter("jpg", "JPEG File");
    assertTrue(filter.accept(tmp.newFolder("models")));
    assertTrue(filter.accept(new File(tmp.getRoot(), "circuit.jpg")));
    assertTrue(filter.accept(new File(tmp.getRoot(), "CIRCUIT.JPG")));
    assertFalse(filter.accept(new File(tmp.getRoot(), "circuit.tif")));
    // With no dot, "jpg" at the end of the name is not taken as a suffix.
    assertFalse(filter.accept(new File(tmp.getRoot(), "circuitjpg")));
  }

  @Test public void landscapePageTurnsAQuarterClockwise() throws Exception {
    // A 4 by 2 page with red at top left (0,0) and green at bottom right (3,1); the rest stays
    // black.
    BufferedImage page = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
    page.setRGB(0, 0, 0xff0000);
    page.setRGB(3, 1, 0x00ff00);
    // as the print code joins it: createImage(new FilteredImageSource(img.getSource(), filter))
    ImageFilter filter = new RotateFilter(Math.PI / 2.0);
    Image turned = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(page.getSource(), filter));
    // Width and height -1 grab the whole image; true asks for the default RGB pixel layout.
    PixelGrabber grabber = new PixelGrabber(turned, 0, 0, -1, -1, true);
    assertTrue(grabber.grabPixels(5000));
    assertEquals(2, grabber.getWidth());
    assertEquals(4, grabber.getHeight());
    int[] pixels = (int[]) grabber.getPixels();
    // The pixels run row by row, 2 wide, so index y*2+x. A quarter turn clockwise sends (x,y) to
    // (1-y, x): red (0,0) lands at (1,0), index 1; green (3,1) lands at (0,3), index 6.
    assertEquals(0xff0000, pixels[0 * 2 + 1] & 0xffffff);   // top left goes to top right
    assertEquals(0x00ff00, pixels[3 * 2 + 0] & 0xffffff);   // bottom right goes to bottom left
    // The new top left comes from the old (0,1), which was never set.
    assertEquals(0x000000, pixels[0 * 2 + 0] & 0xffffff);
  }

  @Test public void soundsPlayOnlyWhenSoundIsOn() throws Exception {
    QRGutils.QRGroot(new File("").getAbsolutePath() + File.separator);
    VModelPreferences prefs = VModel.preferences(new VModelPreferences(null));
    VModelPreferences.localPreferences(new PREFERENCES("PREFERENCES"));
    PrintStream err = System.err;
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    // Errors go to a buffer; the check after the finally block fails on any printed exception.
    System.setErr(new PrintStream(errors, true));
    try {
      // An empty Vector resets the cache, so the size check below counts only this test's plays.
      SoundCache.sounds(new Vector());
      prefs.set("SOUND", false);
      SoundCache.playSound("CLAP.au");
      assertNull(SoundCache.findSound("CLAP.au"));

      prefs.set("SOUND", true);
      SoundCache.playSound("CLAP.au");
      SoundCache.playSound("CLAP.au");
      assertNotNull(SoundCache.findSound("CLAP.au"));
      // Two plays with sound on leave one entry, so a repeated play reuses the cached sound.
      assertEquals(1, SoundCache.sounds().size());
    } finally {
      System.setErr(err);
    }
    assertFalse(errors.toString(), errors.toString().contains("Exception"));
  }
}
