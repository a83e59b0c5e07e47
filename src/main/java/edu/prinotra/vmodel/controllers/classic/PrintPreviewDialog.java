/*
 * Shows a modal, paged preview of the selected model and can print it. The model pane is cut into
 * PAGE_WIDTH by PAGE_HEIGHT tiles, and one extra last page holds the problem statement. show()
 * sizes the shared pageImage buffer and counts tiles, and drawPage() paints the current page into
 * that buffer. The canvas scales the buffer to the window, and printPage() prints a rotated copy
 * of it. gui must have a selected model before show() runs, since show dereferences it without a
 * check.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Acts as its own ActionListener and KeyListener, so every button and panel reports back to
 * actionPerformed and keyPressed on this one object.
 */
public class PrintPreviewDialog extends JDialog implements VModelConstants,
	ActionListener, KeyListener {

	protected VModelGUI	gui=null;

	/**
	 * Every field below follows this pattern: the no-argument method reads it, and the
	 * one-argument method assigns it and returns the value passed in.
	 */
	public VModelGUI gui() {
	return(gui);
	} // gui()

	public VModelGUI gui(VModelGUI newGui) {
	gui=newGui;
	return(newGui);
	} // gui(VModelGUI)

	/**
	 * Zero-based current page: values below pageMax are model tiles, and pageMax itself is the
	 * problem-statement page.
	 */
	protected int pageNumber=0;

	public int pageNumber() {
	return(pageNumber);
	} // pageNumber()

	public int pageNumber(int newPageNumber) {
	pageNumber=newPageNumber;
	return(newPageNumber);
	} // pageNumber(int)
	
	/**
	 * Number of whole tiles, recomputed by show(); the preview has pageMax+1 pages in all.
	 */
	protected int pageMax=1;

	public int pageMax() {
	return(pageMax);
	} // pageMax()

	public int pageMax(int newPageMax) {
	pageMax=newPageMax;
	return(newPageMax);
	} // pageMax(int)

	/**
	 * Buffer shared by drawPage (writes it), the canvas paint (scales and shows it) and printPage
	 * (rotates and prints it).
	 */
	protected Image pageImage=null;

	public Image pageImage() {
	return(pageImage);
	} // pageImage()

	public Image pageImage(Image newPageImage) {
	pageImage=newPageImage;
	return(newPageImage);
	} // pageImage(Image)

	protected JButton back=null;

	public JButton back() {
	return(back);
	} // back()

	public JButton back(JButton newBack) {
	back=newBack;
	return(newBack);
	} // back(JButton)

	protected JButton forward=null;

	public JButton forward() {
	return(forward);
	} // forward()

	public JButton forward(JButton newForward) {
	forward=newForward;
	return(newForward);
	} // forward(JButton)

	protected JLabel info=null;

	public JLabel info() {
	return(info);
	} // info()

	public JLabel info(JLabel newInfo) {
	info=newInfo;
	return(newInfo);
	} // info(JLabel)

	protected JButton printPageButton=null;
	
	public JButton printPageButton() {
	return(printPageButton);
	} // printPageButton()

	public JButton printPageButton(JButton newPrintPageButton) {
	printPageButton=newPrintPageButton;
	return(newPrintPageButton);
	} // printPageButton(JButton)

	protected JButton printAllButton=null;
	
	public JButton printAllButton() {
	return(printAllButton);
	} // printAllButton()

	public JButton printAllButton(JButton newPrintAllButton) {
	printAllButton=newPrintAllButton;
	return(newPrintAllButton);
	} // printAllButton(JButton)

	protected JButton done=null;
	
	public JButton done() {
	return(done);
	} // done()

	public JButton done(JButton newDone) {
	done=newDone;
	return(newDone);
	} // done(JButton)

	protected QRGpanel canvas=null;

	public QRGpanel canvas() {
	return(canvas);
	} // canvas()

	public QRGpanel canvas(QRGpanel newCanvas) {
	canvas=newCanvas;
	return(newCanvas);
	} // canvas(QRGpanel)

	public void show() {
	Dimension size = (Dimension)((VModelPeerModel)gui().selectedModel().modelElement().peer()).cadPane().modelPane().getSize();
	int width=size.width;
	int height=size.height;
	// The buffer is 64 pixels larger than a page each way, so the header, the 44-pixel offset and
	// the corner marks fit around the tile.
	pageImage(((JFrame)gui().frame()).createImage(QRGconstants.PAGE_WIDTH+64, QRGconstants.PAGE_HEIGHT+64));
	setModal(true);
	setTitle("Print Preview: "+gui().selectedModel().label());
	pageNumber(0);
	// Counts only whole tiles. A 2100x1600 pane gives 2*2=4 tile pages, while a pane narrower or
	// shorter than one page gives 0, so the preview opens on the problem statement.
	pageMax((width/QRGconstants.PAGE_WIDTH)*(height/QRGconstants.PAGE_HEIGHT));
        info().setText("Page "+(pageNumber()+1)+" of "+pageMax());
	back().setEnabled(false);
	forward().setEnabled(true);
	drawPage(pageImage().getGraphics(), pageNumber());
	// The dialog is modal, so this call blocks until hide() runs from Done or the close key.
	super.show();
	} // show()

	/**
	 * For a tile, prints the model into a page-sized scratch image offset by the tile origin and
	 * copies it under a header; for page pageMax, lays out the problem statement instead. The
	 * pageNumber parameter shadows the field, so incrementing it only makes the caption one-based.
	 */
	public void drawPage(Graphics pg, int pageNumber) {
        if(gui().selectedModel()!=null) {
	    ImageFilter filter=new RotateFilter(Math.PI/2.0);
	    ImageProducer producer=null;
	    Image rotatedImage=null;
	    Dimension size=(Dimension)((VModelPeerModel)gui().selectedModel().modelElement().peer()).cadPane().modelPane().getSize();
	    int width=size.width;
	    int height=size.height;
	    Image img=((VModelPeerModel)gui().selectedModel().modelElement().peer()).createImage(QRGconstants.PAGE_WIDTH, QRGconstants.PAGE_HEIGHT);
	    Graphics ig=img.getGraphics();
	    Rectangle clipbounds=pg.getClipBounds();
	    // Tiles run left to right, then top to bottom: with 2 tiles per row, page 3 gives r=1,
	    // f=1, so the tile starts at (1024, 768). A pane narrower than PAGE_WIDTH counts as one
	    // tile per row.
	    int r=pageNumber%Math.max(1, width/QRGconstants.PAGE_WIDTH);
	    int f=(int)Math.floor(pageNumber/Math.max(1, width/QRGconstants.PAGE_WIDTH));
	    int h=f*QRGconstants.PAGE_HEIGHT;
	    int w=r*QRGconstants.PAGE_WIDTH;
	    int totalPages=(width/QRGconstants.PAGE_WIDTH)*(height/QRGconstants.PAGE_HEIGHT);
            info().setText("Page "+(pageNumber+1)+" of "+(pageMax()+1)); // +1 is problem statement page
            info().validate();
	    // A Graphics from Image.getGraphics normally has no clip, so getClipBounds returns null
	    // and the whole buffer size is used instead.
	    if(clipbounds==null) {
			clipbounds = new Rectangle(0,0,pageImage().getWidth(null), pageImage().getHeight(null));
			}
	    if(pageNumber!=pageMax()) {
		pageNumber++;
		ig.setColor(QRGconstants.WHITE);
		ig.fillRect(-5, -5, QRGconstants.PAGE_WIDTH+5, QRGconstants.PAGE_HEIGHT+37);
		// Shifting by the tile origin and clipping to the tile makes the model's print draw only
		// the area from (w, h) to (w+PAGE_WIDTH, h+PAGE_HEIGHT), placed at the image's top-left.
		ig.translate(-w, -h);
		ig.setClip(w, h, QRGconstants.PAGE_WIDTH, QRGconstants.PAGE_HEIGHT);
		((VModelFrame)gui().selectedModel().peer()).print(ig);
		pg.setColor(QRGconstants.WHITE);
		// Wipes the buffer first, because the same pageImage is reused for every page.
		pg.fillRect(0,0, clipbounds.width+5, clipbounds.height+5);
		pg.setColor(QRGconstants.BLACK);
		pg.drawString("VModel: "+gui().selectedModel().label(), 10, 8);
		pg.drawString("Student: "+gui().preferences().getString("NAME"), 10, 20);
		pg.drawString("Page: "+pageNumber, 10, 32);
		// Corner marks are 32-pixel ticks at the corners of a 1028x772 box, a page plus 4 pixels,
		// starting 44 pixels in and framing the tile drawn 2 pixels further in.
		pg.translate(44, 44);
		pg.drawLine(0, 0, 0, 32);
		pg.drawLine(0, 0, 32, 0);		
		pg.drawLine(1028, 0, 1028, 32);
		pg.drawLine(1028, 0, 996, 0);
		pg.drawLine(0, 772, 0, 740);
		pg.drawLine(0, 772, 32, 772);		
		pg.drawLine(1028, 772, 1028, 740);
		pg.drawLine(1028, 772, 996, 772);
		pg.setColor(QRGconstants.WHITE);
		pg.translate(2, 2);
		pg.setClip(2, 2, QRGconstants.PAGE_WIDTH, QRGconstants.PAGE_HEIGHT);
		pg.drawImage(img, 0, 0, null);
		}
	    else {
		pageNumber++;
		pg.setColor(QRGconstants.WHITE);
		pg.fillRect(0,0, clipbounds.width+5, clipbounds.height+5);
		pg.setColor(QRGconstants.BLACK);
		pg.drawString("VModel: "+gui().selectedModel().label(), 10, 8);
		pg.drawString("Student: "+gui().preferences().getString("NAME"), 10, 20);
		pg.drawString("Page: "+pageNumber, 10, 32);
		pg.drawString("Problem Statement: ", 10, 44);
		// The text pane is never displayed. It is sized to the area below the 56-pixel header with
		// 10 pixels of margin on each side, then printed straight into pg.
		JTextPane ps=new JTextPane();
		ps.setSize(clipbounds.width-20, clipbounds.height-56);
		ps.setText(gui().selectedModel().problemStatement());
		pg.translate(10, 56);
		ps.print(pg);
		}
            }
	} // drawPage()

	/**
	 * getPrintJob returns null when the user cancels the print dialog, and then nothing is
	 * printed. Otherwise the buffer goes through RotateFilter(PI/2) and is drawn at the job's
	 * origin, so whatever drawPage last painted is what prints.
	 */
	public void printPage() {
        if(gui().selectedModel()!=null) {
          PrintJob pjob=Toolkit.getDefaultToolkit().getPrintJob((JFrame)gui().frame(), gui().selectedModel().label(), null);
          if(pjob!=null) {
            ImageFilter filter=new RotateFilter(Math.PI/2.0);
	    ImageProducer producer=null;
	    Image rotatedImage=null;
	    Graphics pj=null;
	    producer=new FilteredImageSource(pageImage().getSource(), filter);
	    rotatedImage=gui().system().createImage(producer);
	    pj=pjob.getGraphics();
	    pj.drawImage(rotatedImage, 0, 0, null);
	    pjob.end();
	    }
	  }
	} // printPage()

	/**
	 * Back and forward clamp pageNumber to 0..pageMax and enable each button only when a page
	 * exists in its direction. Each then redraws pageImage and repaints the canvas.
	 */
	public void actionPerformed(ActionEvent event) {
	Object source=event.getSource();
	if(source==back()) {
	    pageNumber(pageNumber()-1);
	    if(pageNumber()<0) pageNumber(0);
	    if(pageNumber()<pageMax())
		forward().setEnabled(true);
	    else
		forward().setEnabled(false);
	    if(pageNumber()>0)
		back().setEnabled(true);
	    else
		back().setEnabled(false);
	    drawPage(pageImage().getGraphics(), pageNumber());
	    canvas().repaint();
	    }
	else if(source==forward()) {
	    pageNumber(pageNumber()+1);
	    if(pageNumber()>pageMax()) pageNumber(pageMax());
	    if(pageNumber()<pageMax())
		forward().setEnabled(true);
	    else
		forward().setEnabled(false);
	    if(pageNumber()>0)
		back().setEnabled(true);
	    else
		back().setEnabled(false);
	    drawPage(pageImage().getGraphics(), pageNumber());
	    canvas.repaint();
	    	    }
	else if(source==printPageButton()) {
	    // Makes a buffer only when none exists yet, so printPage always has an image to read.
	    if(pageImage()==null) {
		pageImage(canvas().createImage(QRGconstants.PAGE_WIDTH+48, QRGconstants.PAGE_HEIGHT));
		}
	    printPage();
	    }
	else if(source==printAllButton()) gui().printModel();
	else if(source==done()) {
	    hide();
	    }
	} // actionPerformed()

	public void keyTyped(KeyEvent e) {
	} // keyTyped()

	/**
	 * W with exactly Command or Control closes the dialog; because the modifier test is an
	 * equality, extra modifiers stop it matching. The arrows, plus Backspace and Space on
	 * Macintosh, click the paging buttons so that actionPerformed does the clamping.
	 */
	public void keyPressed(KeyEvent e) {
	int kcode=e.getKeyCode();
	int kmod=e.getModifiers();
	if(kcode==KeyEvent.VK_W && ((kmod==QRGconstants.VKM_COMMAND) || (kmod==QRGconstants.VKM_CONTROL))) { // close...
  	    hide();
 	 }
	if((kcode==KeyEvent.VK_LEFT) || ((QRGutils.detectPlatform()==QRGconstants.MACINTOSH) && kcode==KeyEvent.VK_BACK_SPACE)) { // back page
	    back().doClick();
	    }
	if((kcode==KeyEvent.VK_RIGHT) || ((QRGutils.detectPlatform()==QRGconstants.MACINTOSH) && kcode==KeyEvent.VK_SPACE)) { // forward page
	    forward().doClick();
	    }
  	} // keyPressed()

	public void keyReleased(KeyEvent e) {
	} // keyReleased()

	/**
	 * Builds an eight-cell button row and the canvas. This dialog listens for keys on the dialog,
	 * row, buttons, content pane and canvas, so paging keys work wherever focus is. Forward stays
	 * disabled until show().
	 */
	public PrintPreviewDialog(VModelGUI gui) {
	super();
	this.gui(gui);
	addKeyListener(this);

	JPanel buttons=new JPanel(new GridLayout(1, 8));
	buttons.addKeyListener(this);
	back(new JButton(gui().getImage("back.gif")));
	back().addActionListener(this);
        back().setEnabled(false);
	back().addKeyListener(this);
	buttons.add(back());
	forward(new JButton(gui().getImage("forward.gif")));
	forward().addActionListener(this);
        forward().setEnabled(false);
	forward().addKeyListener(this);
	buttons.add(forward());
        info(new JLabel(" Page 1 of 1"));
	info().addKeyListener(this);
        buttons.add(info());
	buttons.add(new JLabel(" "));
	printPageButton(new JButton("Print Page"));
	printPageButton().addActionListener(this);
	printPageButton().setEnabled(true);
	printPageButton().addKeyListener(this);
	buttons.add(printPageButton());
	printAllButton(new JButton("Print All"));
	printAllButton().addActionListener(this);
	printAllButton().setEnabled(true);
	printAllButton().addKeyListener(this);
	buttons.add(printAllButton());
	buttons.add(new JLabel(" "));
	done(new JButton("Done"));
	done().addActionListener(this);
        done().setEnabled(true);
	done().addKeyListener(this);
	buttons.add(done());
	getContentPane().add(buttons, BorderLayout.SOUTH);
	getContentPane().addKeyListener(this);
	canvas(new QRGpanel() {
		public void paint(Graphics g) {
		    // Fits pageImage inside the canvas keeping its aspect ratio and centres it on the
		    // other axis. For example, a 1088x832 buffer in a 640x400 canvas compares 1.31 with
		    // 639/399=1.60, so it fits to height with scale 399/832=0.48 and shifts about 58
		    // pixels right.
		    double px=(double)pageImage().getWidth(null);
		    double py=(double)pageImage().getHeight(null);
		    double sx=(double)canvas().getWidth()-1;
		    double sy=(double)canvas().getHeight()-1;
		    g.setColor(QRGconstants.WHITE);
		    g.fillRect(0,0,g.getClipBounds().width, g.getClipBounds().height);
		    double scale, xoff, yoff;
		    if((px/py) < (sx/sy)) {  // fit to height
			scale=sy/py;
			xoff=0.5*(sx-(scale*px));
			yoff=0.0;
			}
		    else {  // fit to width
			scale=sx/px;
			xoff=0.0;
			yoff=0.5*(sy-(scale*py));
			}
		    g.translate((int)xoff, (int)yoff);
		    g.drawImage(pageImage(),
				0, 0, (int)(px*scale), (int)(py*scale),
				null);
		    } // paint()
		} // new QRGpanel() { ... }
		); // canvas()
	canvas().addKeyListener(this);
	getContentPane().add(canvas(), BorderLayout.CENTER);
	setSize(640,480);
	} // PrintPreviewDialog() constructor

} // PrintPreviewDialog class
