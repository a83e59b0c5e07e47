/*
 * Shows a scaled preview of the selected model as a page and can send that page to a printer.
 * show() creates an offscreen image 64 pixels larger than the model pane in each dimension, and
 * drawPage fills it with a header, corner marks and the model frame's print output. The dialog's
 * canvas scales that image to fit, and printPage sends it to a print job after filtering it. Done
 * and Ctrl-W or Cmd-W hide the dialog. show() must run before the canvas paints or a page is
 * printed, because both read pageImage.
 */
package edu.prinotra.vmodel.controllers.classic;

import edu.prinotra.vmodel.controllers.common.RotateFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ModelOverviewDialog extends JDialog implements VModelConstants, ActionListener, KeyListener {
	/**
	* Provide accessor methods for the instance variable <code>gui</code>.
	*/
	protected VModelGUI gui = null;
	public VModelGUI gui() {
		return gui;
	}
	public VModelGUI gui(VModelGUI u) {
		gui = u;
		return gui;
	}

	/**
	* Provide accessor methods for the instance variable <code>pageImage</code>.
	*/
	protected Image pageImage = null;
	public Image pageImage() {
		return pageImage;
	}
	public Image pageImage(Image m) {
		pageImage = m;
		return pageImage;
	}

	/**
	* Provide accessor methods for the instance variable <code>done</code>.
	*/
	protected JButton done = null;
	public JButton done() {
		return done;
	}
	public JButton done(JButton d) {
		done = d;
		return done;
	}

	/**
	* Provide accessor methods for the instance variable <code>canvas</code>.
	*/
	protected QRGpanel canvas = null;
	public QRGpanel canvas() {
		return canvas;
	}
	public QRGpanel canvas(QRGpanel c) {
		canvas = c;
		return canvas;
	}

	public void show() {
 		Dimension size = ((VModelPeerModel)gui().selectedModel().modelElement().peer())
			.cadPane().modelPane().getSize();
		int width = size.width;
		int height = size.height;
 		// The 64 extra pixels make room for the header and the 46-pixel offset used in drawPage; a
 		// 600 by 400 pane gives a 664 by 464 image.
 		pageImage(((JFrame)gui().frame()).createImage(width+64, height+64));

		setModal(true);
		setTitle("Model Overview: " + gui().selectedModel().label());

		drawPage(pageImage().getGraphics(), 0);

		super.show();
	}
	

	public void drawPage(Graphics pg, int pageNumber) {
		if (gui().selectedModel() != null) {
			new RotateFilter(Math.PI/2);
			ImageProducer producer = null;
			Image rotatedImage = null;
 			Dimension size = ((VModelPeerModel)gui().selectedModel().modelElement().peer())
				.cadPane().modelPane().getSize();
			int width = size.width;
			int height = size.height;

			int totalPages = 1;
			int r = (pageNumber % 1);
			int f = (int)Math.floor(pageNumber);

			int h = (f * height);
			int w = (r * width);

			Rectangle clipbounds = pg.getClipBounds();
			// Graphics from a fresh offscreen image may have no clip, so the whole image size is
			// used as the area to clear.
			if (clipbounds == null) {
				clipbounds = new Rectangle(0, 0, pageImage().getWidth(null), pageImage().getHeight(null));
			}

			// draw white background
			pg.setColor(QRGconstants.WHITE);
			pg.fillRect(0, 0, clipbounds.width + 5, clipbounds.height + 5);

			// draw page header
			pg.setColor(QRGconstants.BLACK);
			pg.drawString("VModel: "+gui().selectedModel().label(),10,8);
			pg.drawString("Student: "+gui().preferences().getString("NAME"),10,20);

			// draw page "ruler"
			pg.translate(44,44);
			pg.drawLine(0,0,0,32);
			pg.drawLine(0,0,32,0);
			pg.drawLine(width+4,0,width+4,32);
			pg.drawLine(width+4,0,width+4-32,0);
			pg.drawLine(0,height+4,0,height+4-32);
			pg.drawLine(0,height+4,32,height+4);
			pg.drawLine(width+4,height+4,width+4,height+4-32);
			pg.drawLine(width+4,height+4,width+4-32,height+4);
			pg.setColor(QRGconstants.WHITE);

			// After this second translate, the model is drawn at (46,46), two pixels inside the
			// marks, and the clip keeps its output to the pane's width and height.
			pg.translate(2,2);
			pg.setClip(0, 0, width, height);
			((VModelFrame)gui().selectedModel().peer()).print(pg);
		}
	}

	public void printPage() {
		if (gui().selectedModel() != null) {
			// getPrintJob returns null when the user cancels the print dialog, and nothing is
			// printed then.
			PrintJob pjob = Toolkit.getDefaultToolkit().getPrintJob(
				((JFrame)gui().frame()), gui().selectedModel().label(), null);

			if (pjob != null) {
				ImageFilter filter = new RotateFilter(Math.PI/2);
				ImageProducer producer = null;
				Image rotatedImage = null;
				Graphics pj = null;

				// Reads pageImage, so show() must already have built it. The image passes through
				// a RotateFilter made with an angle of π/2 before it is drawn at the job page's
				// origin.
				producer = new FilteredImageSource(pageImage().getSource(), filter);
				rotatedImage = gui().system().createImage(producer);
				pj = pjob.getGraphics();
				pj.drawImage(rotatedImage, 0, 0, null);
				pjob.end();
			}
		}
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		if (source == done()) {
			hide();
		}
	}

	public void keyTyped(KeyEvent e) { }

	public void keyPressed(KeyEvent e) {
		int kcode = e.getKeyCode();
		int kmod = e.getModifiers();

		// cmd-w or ctrl-w = close/hide window
		if (kcode == KeyEvent.VK_W) {
			// The modifiers must match exactly, so Ctrl-Shift-W or Ctrl-Alt-W does not close the
			// dialog.
			if ((kmod == InputEvent.META_MASK) ||
				(kmod == InputEvent.CTRL_MASK)) {
				hide();
			}
		}
	}

    public void keyReleased(KeyEvent e) { }

	public ModelOverviewDialog(VModelGUI gui) {
		gui(gui);
		// The same listener is attached to the dialog, the button panel, the button, the content
		// pane and the canvas, so the shortcut works wherever the keyboard focus is.
		addKeyListener(this);

        JPanel buttons = new JPanel(new GridLayout(1,8));
		buttons.addKeyListener(this);

		//  done button
		done(new JButton("Done"));
		done().addActionListener(this);
		done().setEnabled(true);
		done().addKeyListener(this);
        buttons.add(done());

		getContentPane().add(buttons, BorderLayout.SOUTH);
		getContentPane().addKeyListener(this);

		canvas(new QRGpanel() {
			public void paint(Graphics g) {
				double px = pageImage().getWidth(null);
				double py = pageImage().getHeight(null);
				// The minus one keeps the scaled image inside the last pixel row and column of the
				// canvas.
				double sx = canvas().getWidth()-1;
				double sy = canvas().getHeight()-1;
				double scale;
				double xoff;
				double yoff;

				g.setColor(QRGconstants.WHITE);
				g.fillRect(0, 0, g.getClipBounds().width, g.getClipBounds().height);

				// Keeps the image's aspect ratio and centers it along the spare axis. For a 664 by
				// 464 image on a 400 by 400 canvas, sx and sy are 399 and the ratios are 1.43
				// against 1.0, so the width is the limit: scale is about 0.601 and yoff is about
				// 60.
				if ((px/py) < (sx/sy)) {
					// tie to height
					scale = sy/py;
					xoff = 0.5*(sx-(scale*px));
					yoff = 0;
				} else {
					// tie to width
					scale = sx/px;
					xoff = 0;
					yoff = 0.5*(sy-(scale*py));
				}

				g.translate((int)xoff, (int)yoff);
				g.drawImage(pageImage(), 0, 0, (int)(px*scale), (int)(py*scale), null);
			}
		});
		canvas.addKeyListener(this);
		getContentPane().add(canvas, BorderLayout.CENTER);

		// Sets the initial size to 640 by 480; the canvas then rescales the page to whatever area
		// it is given.
		this.setSize(640, 480);
	}
}
