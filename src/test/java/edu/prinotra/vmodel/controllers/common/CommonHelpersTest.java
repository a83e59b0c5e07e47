package edu.prinotra.vmodel.controllers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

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

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The shared helpers the three controllers use: file filters, landscape pages, image export, sounds. */
public class CommonHelpersTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void fileFilterTakesFoldersAndItsSuffixInAnyCase() throws Exception {
    VModelFileFilter filter = new VModelFileFilter("jpg", "JPEG File");
    assertTrue(filter.accept(tmp.newFolder("models")));
    assertTrue(filter.accept(new File(tmp.getRoot(), "circuit.jpg")));
    assertTrue(filter.accept(new File(tmp.getRoot(), "CIRCUIT.JPG")));
    assertFalse(filter.accept(new File(tmp.getRoot(), "circuit.tif")));
    assertFalse(filter.accept(new File(tmp.getRoot(), "circuitjpg")));
    assertEquals("JPEG File", filter.getDescription());
  }

  @Test public void landscapePageTurnsAQuarterClockwise() throws Exception {
    BufferedImage page = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
    page.setRGB(0, 0, 0xff0000);
    page.setRGB(3, 1, 0x00ff00);
    // as the print code joins it: createImage(new FilteredImageSource(img.getSource(), filter))
    ImageFilter filter = new RotateFilter(Math.PI / 2.0);
    Image turned = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(page.getSource(), filter));
    PixelGrabber grabber = new PixelGrabber(turned, 0, 0, -1, -1, true);
    assertTrue(grabber.grabPixels(5000));
    assertEquals(2, grabber.getWidth());
    assertEquals(4, grabber.getHeight());
    int[] pixels = (int[]) grabber.getPixels();
    assertEquals(0xff0000, pixels[0 * 2 + 1] & 0xffffff);   // top left goes to top right
    assertEquals(0x00ff00, pixels[3 * 2 + 0] & 0xffffff);   // bottom right goes to bottom left
    assertEquals(0x000000, pixels[0 * 2 + 0] & 0xffffff);
  }

  @Test public void jpegExportWritesARealJpegAtTheQualityAsked() throws Exception {
    BufferedImage model = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 30; x++) for (int y = 0; y < 20; y++) model.setRGB(x, y, x * 8 << 16 | y * 12);
    File good = new File(tmp.getRoot(), "model.jpg");
    File poor = new File(tmp.getRoot(), "poor.jpg");
    saveJPEG(model, good.getPath(), 90);
    saveJPEG(model, poor.getPath(), 10);

    ImageInputStream in = ImageIO.createImageInputStream(good);
    ImageReader reader = ImageIO.getImageReaders(in).next();
    assertEquals("jpeg", reader.getFormatName().toLowerCase());
    reader.setInput(in);
    assertEquals(30, reader.getWidth(0));
    assertEquals(20, reader.getHeight(0));
    in.close();
    assertTrue(poor.length() < good.length());
  }

  /** The calls of saveJPEG in Classroom, MacClassroom and the classic VModelGUI. */
  private void saveJPEG(Image pic, String filepath, int quality) throws Exception {
    JPGOptions fo = new JPGOptions();
    fo.setQuality(quality);
    JimiWriter jw = Jimi.createJimiWriter(filepath);
    jw.setSource(pic);
    jw.setOptions(fo);
    jw.putImage(filepath);
  }

  @Test public void soundsPlayOnlyWhenSoundIsOn() throws Exception {
    QRGutils.QRGroot(new File("").getAbsolutePath() + File.separator);
    VModelPreferences prefs = VModel.preferences(new VModelPreferences(null));
    VModelPreferences.localPreferences(new PREFERENCES("PREFERENCES"));
    PrintStream err = System.err;
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    System.setErr(new PrintStream(errors, true));
    try {
      SoundCache.sounds(new Vector());
      prefs.set("SOUND", false);
      SoundCache.playSound("CLAP.au");
      assertNull(SoundCache.findSound("CLAP.au"));

      prefs.set("SOUND", true);
      SoundCache.playSound("CLAP.au");
      SoundCache.playSound("CLAP.au");
      assertNotNull(SoundCache.findSound("CLAP.au"));
      assertEquals(1, SoundCache.sounds().size());
    } finally {
      System.setErr(err);
    }
    assertFalse(errors.toString(), errors.toString().contains("Exception"));
  }
}
