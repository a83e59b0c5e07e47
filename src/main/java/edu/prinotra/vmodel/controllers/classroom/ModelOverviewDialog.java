/*
 * Shows the selected model as one overview image or as a paged print preview in a dialog, and
 * sends either view to the printer. show() finds the bounding box of the visible instance peers
 * and splits it into 648 by 468 tiles. It then renders into the shared pageImage through drawPage
 * (overview) or drawPage2 (one preview page). The canvas scales that image to fit the dialog. The
 * print methods set printingP so that show() redraws without displaying the dialog, then rotate
 * each page image a quarter turn onto a PrintJob. The back and forward buttons step pageNumber and
 * redraw through drawPage2.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.ImageCache;
import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGpanel;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Instance;
import edu.prinotra.vmodel.Model;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;
import edu.prinotra.vmodel.controllers.common.HTMLpanel;
import edu.prinotra.vmodel.controllers.common.RotateFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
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
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * The dialog listens to its own buttons and to keys from most of its components. Its two toolbars
 * switch the canvas between the overview image and the single-page preview.
 */
public class ModelOverviewDialog extends JDialog
             implements VModelConstants, ActionListener, KeyListener {

    // preview mode flag
    protected boolean previewP = false;
    /**
     * When true, show() builds a 692 by 512 page image and draws it with drawPage2. When false,
     * the image is sized to the whole model and drawn with drawPage.
     */
    public boolean previewP() {return previewP;}
    public boolean previewP( boolean b ) {return previewP = b;}

    // the image to print or preview
    protected Image pageImage = null;
    public Image pageImage() {return pageImage;}
    public Image pageImage( Image i ) {return pageImage = i;}

    // ok button
    protected JButton done = null;
    public JButton done() {return done;}
    public JButton done( JButton b ) {return done = b;}

    // print button1
    protected JButton printButton = null;
    /**
     * Lazily created; its action and key listeners are attached in tools(), not here.
     */
    public JButton printButton() {
        if( printButton == null )
        printButton = new JButton("Print",
                               ImageCache.getImage("print.gif"));
        return printButton;
    }
    protected JButton printPreviewButton = null;
    /**
     * Lazily created; it wires its own listener, which switches the dialog into preview mode.
     */
    public JButton printPreviewButton() {
        if( printPreviewButton == null ) {
        printPreviewButton = new JButton("Print Preview",
        ImageCache.getImage("printpreview.gif"));
        printPreviewButton.setToolTipText("Print Preview");
        printPreviewButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    showPreview();
                }
        });
        }
        return printPreviewButton;
    }

    // model overview button2
    protected JButton modelOverviewButton = null;
    /**
     * Lazily created and placed in the preview toolbar, where it switches back to the overview.
     */
    public JButton modelOverviewButton() {
        if( modelOverviewButton == null ) {
        modelOverviewButton = new JButton("Model Overview",
        ImageCache.getImage("preview.gif"));
        modelOverviewButton.setToolTipText("Print Preview");
        modelOverviewButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    showOverview();
                }
        });
        }
        return modelOverviewButton;
    }

    // the canvas
    protected QRGpanel canvas = null;
    public QRGpanel canvas() {return canvas;}
    public QRGpanel canvas( QRGpanel c ) {return canvas = c;}

    // the current controller window
    public Controller controller() {return (Controller) VModel.controller();}

    // current page number
    protected int pageNumber = 0;
    /**
     * Zero-based index of the page drawn by drawPage2, and also of the page printed by printPage.
     */
    public int pageNumber() {return pageNumber;}
    public int pageNumber( int i ) {return pageNumber = i;}
    // current page max
    protected int pageMax = 1;
    /**
     * In preview mode, show() sets this to the index of the last page, so the info label shows
     * pageMax()+1 as the total. In overview mode it holds the tile count instead.
     */
    public int pageMax() {return pageMax;}
    public int pageMax( int i ) {return pageMax = i;}

    // back button
    protected JButton back = null;
    public JButton back() {return back;}
    public JButton back( JButton b ) {return back = b;}
    // forward button
    protected JButton forward = null;
    public JButton forward() {return forward;}
    public JButton forward( JButton b ) {return forward = b;}
    // info data
    protected JLabel info = null;
    public JLabel info() {return info;}
    public JLabel info( JLabel l ) {return info = l;}
    // print button
    protected JButton printPageButton = null;
    public JButton printPageButton() {return printPageButton;}
    public JButton printPageButton( JButton b ) {return printPageButton = b;}
    // print button
    protected JButton printAllButton = null;
    public JButton printAllButton() {return printAllButton;}
    public JButton printAllButton( JButton b ) {return printAllButton = b;}
    // coach panel
    public HTMLpanel coachPanel = null;

    /**
     * While true, show() only rebuilds pageImage and does not make the dialog modal or visible,
     * and drawCornerMarks draws nothing.
     */
    protected boolean printingP = false;

    // show overview
    public void showOverview() {
        // Resets to the first page and makes the overview toolbar the one shown beside Done.
        previewP(false);
        pageNumber(0);
        tools2().setVisible(false);
        tools().setVisible(true);
        // The toolbar fills the dialog width left of the Done button, less 10 pixels, with a
        // height 10 pixels under Done's height.
        tools().setSize(getWidth()-done().getWidth()-10,done.getHeight()-10);
        tools().setPreferredSize(tools().getSize());
        show();
    }

    // show the print preview
    public void showPreview() {
        // Starts the preview on page 0, so back is disabled and forward enabled before show()
        // recomputes the page count.
        previewP(true);
        pageNumber(0);
        back().setEnabled(false);
        forward().setEnabled(true);
        tools().setVisible(false);
        tools2().setVisible(true);
        tools2().setSize(getWidth()-done().getWidth()-10,done.getHeight()-10);
        tools2().setPreferredSize(tools2().getSize());
        show();
    }

    // show the dialog
    public void show() {
        // Rebuilds the page layout and image from the current model on every call, including the
        // calls made while printing.
        ModelPane modelpane = controller().selectedWindow().modelPane();
        Model model = controller().currentModel();
        // select nothing
        modelpane.deselectAll();
        // Selection is cleared first, so the rendered image carries no selection marks; then the
        // model is checked with CHECKALL.
        controller().checkModel(model,
            Model.CHECKALL);
        Dimension size = modelpane.componentpane().getSize();
        int width = 0;
        int height = 0;
        // The minimums start at the pane size and the maximums at zero, so the first visible peer
        // sets the box.
        int minX = size.width;
        int minY = size.height;
        int maxX = 0;
        int maxY = 0;
        Point fpos = null;
        Dimension fsiz = null;
        int fsizW = 0;
        int fsizH = 0;
        Instance instance = null;
        PeerElement peer = null;
        // Each peer is refreshed before its location and size are read, so the box matches what
        // will be drawn.
        modelpane.reView();
        for( Enumeration instances =
        model.instances().elements();
        instances.hasMoreElements(); ) {
            instance = (Instance) instances.nextElement();
            peer = (PeerElement) instance.peer();
            peer.updatePeer();
            if( peer.isVisible() ) {
                fpos = peer.getLocation();
                fsiz = peer.getSize();
                fsizW = fsiz.width;
                fsizH = fsiz.height;
                minX = (int)Math.min(minX,fpos.x);
                minY = (int)Math.min(minY,fpos.y);
                maxX = (int)Math.max(maxX,fpos.x+fsizW);
                maxY = (int)Math.max(maxY,fpos.y+fsizH);
            }
        }
        // An empty model, or one with no visible instance, still gets one blank page-sized area,
        // so the page count and image size are never zero or negative.
        if( model.instances().isEmpty() || maxX < minX || maxY < minY ) {
            minY = 0;
            minX = 0;
            maxX = 648;
            maxY = 468;
            width = maxX - minX;
            height = maxY - minY;
        }
        else {
            width = maxX - minX;
            height = maxY - minY;
        }
        // These saved bounds are read by drawPage and drawPage2 to shift and tile the drawing.
        modelMinX = minX;
        modelMinY = minY;
        modelWidth = width;
        modelHeight = height;
        // Tiles are counted separately per axis, for example a 1000 by 500 box gives 2 columns and
        // 2 rows.
        modelPagesX = (int) Math.ceil(width/648d);
        modelPagesY = (int) Math.ceil(height/468d);
        // In overview mode this product is the tile count, e.g. 4 for the box above.
        pageMax((int) Math.ceil(width/648d)*(int) Math.ceil(height/468d));
        //create the Coachpanel
        if( previewP() ) {
            // A 648 by 468 content area plus 22 pixels of margin on each side gives the 692 by 512
            // preview image.
            pageImage(controller().frame().createImage(648+44,468+44));
            coachPanel = new HTMLpanel();
            coachPanel.setSize(648,468);
            coachPanel.setPreferredSize(coachPanel.getSize());
            coachPanel.viewPane().setSize(648,468);
            coachPanel.viewPane().setPreferredSize(coachPanel.getSize());
            String text =
            "<HTML><HEAD><TITLE>Ask Doc V.</TITLE></HEAD><BODY>";
            text += controller().updateContextHelp();
            text += "</BODY></HTML>";
            coachPanel.viewPane().setContentType("text/html");
            coachPanel.viewPane().setText(text);
            // The help text adds pages after the model tiles, one per 468 pixels of view pane
            // height. The -1 turns the count into a last index: 4 tiles and one 468-high help page
            // give pageMax 4, shown as "of 5".
            pageMax(-1+pageMax()+
                (int) Math.ceil((coachPanel.viewPane().getHeight())/468d));
        }
        else pageImage(controller().frame().createImage(width+44,height+44));
        // Only one page is drawn here; the preview buttons redraw other pages later through
        // actionPerformed.
        if( previewP() )
            drawPage2(pageImage().getGraphics(), pageNumber());
        else drawPage(pageImage().getGraphics(), pageNumber());
        // The title joins the USERNAME preference and the selected model's name.
        if( !printingP ) {
            setModal(true);
            setTitle(VModel.preferences().getString("USERNAME")+" : "+
                controller().selectedModel().name());
            super.show();
            repaint();
        }
    }

    // measurements to track
    public int modelMinX = 0;
    /**
     * These are set together by show() and are only meaningful after it has run.
     */
    public int modelMinY = 0;
    public int modelWidth = 0;
    public int modelHeight = 0;
    public int modelPagesX = 0;
    public int modelPagesY = 0;

    /**
     * Marks the four corners of the page with 32-pixel ticks, scaled from the image size. In
     * printing mode it draws nothing, so printed preview pages carry no corner marks.
     */
    public void drawCornerMarks( Graphics pg ) {
        if( !printingP ) {
            int width = pageImage().getWidth(null);
            int height = pageImage().getHeight(null);
            //draw corner marks on the pageImage:
            pg.drawLine(0, 0, 0, 32); // upper 1 left 1
            pg.drawLine(0, 0, 32, 0); // upper 1 left 2
            pg.drawLine(width-44+4, 0, width-44+4, 32); // upper 2 left 1
            pg.drawLine(width-44+4, 0, width-44+4-32, 0); // upper 2 left 2
            pg.drawLine(0, height-33+4, 0, height-33+4-32); // upper 3 left 1
            pg.drawLine(0, height-33+4, 32, height-33+4); // upper 3 left 2
            pg.drawLine(
            width-44+4, height-33+4, width-44+4, height-33+4-32); // upper 4 l1
            pg.drawLine(
            width-44+4, height-33+4, width-44+4-32, height-33+4); // upper 4 l2
        }
    }

    /**
     * Draws the whole model at full size into the overview image, whose size was set from the
     * model's bounding box plus 44. The pageNumber argument is not read.
     */
    public void drawPage( Graphics pg, int pageNumber ) {
        int minX = modelMinX;
        int minY = modelMinY;
        if( controller().selectedModel() != null ) {
            int width = pageImage().getWidth(null);
            int height = pageImage().getHeight(null);
            Rectangle clipbounds = pg.getClipBounds();
            if( clipbounds == null )
                clipbounds = new Rectangle(0,0,
                    pageImage().getWidth(null),
                    pageImage().getHeight(null));
            // clear the draw area
            pg.setColor(QRGconstants.WHITE);
            // The fill covers the clip area plus 5 pixels. With no clip set, it covers the whole
            // image, so old content is erased.
            pg.fillRect(0, 0, clipbounds.width+5, clipbounds.height+5); //page
            pg.setColor(QRGconstants.BLACK);
            //translate 22 to allow for pageImage printer margins
            pg.translate(22, 22);
            //draw corner marks
            pg.drawLine(0, 0, 0, 32); // upper 1 left 1
            pg.drawLine(0, 0, 32, 0); // upper 1 left 2
            pg.drawLine(width-44+4, 0, width-44+4, 32); // upper 2 left 1
            pg.drawLine(width-44+4, 0, width-44+4-32, 0); // upper 2 left 2
            pg.drawLine(0, height-44+4, 0, height-44+4-32); // upper 3 left 1
            pg.drawLine(0, height-44+4, 32, height-44+4); // upper 3 left 2
            pg.drawLine(
            width-44+4, height-44+4, width-44+4, height-44+4-32); // upper 4 l1
            pg.drawLine(
            width-44+4, height-44+4, width-44+4-32, height-44+4); // upper 4 l2
            pg.setColor(QRGconstants.WHITE);
            //translate 2 to allow for pageImage printer margins
            pg.translate(2, 2);
            // After both translations the model area starts at 24,24. It is clipped to width-44 by
            // height-44, which equals the model's bounding box.
            pg.setClip(0,0,width-44,height-44);
            pg.fillRect(0, 0, width-44, height-44); //model
            // Light blue guides show where the printed tiles will split the model.
            drawguides(pg, width-44, height-44);
            // Shifting by the saved minimums puts the top-left visible instance at the corner of
            // the clipped area.
            pg.translate(-minX, -minY);
            // Connections are drawn before the components, so components paint over the lines.
            controller().selectedWindow().modelPane().drawConnections(pg);
            controller().selectedWindow().modelPane().
                componentpane().printComponents(pg);
        }
    }

    /**
     * Draws one preview page into the 692 by 512 image. Indices below the tile count show a model
     * tile; higher indices show slices of the help text.
     */
    public void drawPage2( Graphics pg, int pageNumber ) {
        int minX = modelMinX;
        int minY = modelMinY;
        if( controller().selectedModel() != null ) {
            int width = pageImage().getWidth(null);
            int height = pageImage().getHeight(null);
            Rectangle clipbounds = pg.getClipBounds();
            // The label is updated before the footer is drawn, because the footer string reuses
            // its text.
            info().setText("Page "+(pageNumber+1)+" of "+(pageMax()+1));
            if( clipbounds == null )
                clipbounds = new Rectangle(0,0,
                    pageImage().getWidth(null),
                    pageImage().getHeight(null));
            // Tiles run down each column first, matching the numbering used by drawguides.
            if( pageNumber < modelPagesX*modelPagesY ) {
                // clear the draw area
                pg.setColor(QRGconstants.WHITE);
                pg.fillRect(0, 0, clipbounds.width+5, clipbounds.height+5);
                pg.setColor(QRGconstants.BLACK);
                //translate 22 to allow for pageImage printer margins
                pg.translate(22, 22);
                //draw corner marks
                drawCornerMarks(pg);
                // The footer's y of height-30 in the translated space lands below the 468-pixel
                // content area. For a 512-high image, that is 504 absolute, inside the bottom
                // margin.
                pg.drawString(
                    controller().currentModel().getString("USERID")+" : "+
                    controller().currentModel().name()+" : "+
                    info().getText(),2,height - 44 + 4 + 10);
                pg.setColor(QRGconstants.WHITE);
                //translate 2 to allow for pageImage printer margins
                pg.translate(2, 2);
                pg.setClip(0,0,width-44,height-44);
                pg.fillRect(0, 0, width-44, height-44); //model
                drawguides2(pg, width-44, height-44, pageNumber);
                // Column is (pageNumber/modelPagesY)%modelPagesX and row is
                // pageNumber%modelPagesY. With 2 rows, page 3 is column 1, row 1, so the model
                // shifts left 648 and up 468 beyond the minimums.
                pg.translate(
                    -minX-((pageNumber/modelPagesY)%modelPagesX)*648,
                    -minY-(pageNumber%modelPagesY)*468);
                controller().selectedWindow().modelPane().drawConnections(pg);
                controller().selectedWindow().modelPane().
                   componentpane().printComponents(pg);
            }
            else {
                // clear the draw area
                pg.setColor(QRGconstants.WHITE);
                pg.fillRect(0, 0, clipbounds.width+5, clipbounds.height+5);
                pg.setColor(QRGconstants.BLACK);
                //translate 22 to allow for pageImage printer margins
                pg.translate(22, 22);
                //draw corner marks
                drawCornerMarks(pg);
                pg.drawString(
                    controller().currentModel().getString("USERID")+" : "+
                    controller().currentModel().name()+" : "+
                    info().getText(),2,height - 44 + 4 + 10);
                pg.setColor(QRGconstants.WHITE);
                //translate 2 to allow for pageImage printer margins
                pg.translate(2, 2);
                pg.setClip(0,0,width-44,height-44);
                pg.fillRect(0, 0, width-44, height-44); //model
                drawguides2(pg, width-44, height-44, pageNumber);
                // The help text scrolls up 468 pixels per help page. With 4 tiles, page 5 shows
                // the text's second 468-pixel slice.
                pg.translate(
                    0,-((pageNumber-modelPagesX*modelPagesY)*468));
                // The help pane built in show() prints straight into the clipped page area.
                coachPanel.viewPane().print(pg);
            }
        }
    }

    /**
     * Outlines the area and draws a grid every 648 by 468 pixels, labelling each cell. For 1000 by
     * 500, Page 1 is at 10,20, Page 2 at 10,488, Page 3 at 658,20 and Page 4 at 658,488.
     */
    public void drawguides( Graphics g, int w, int h ) {
        Color c = g.getColor();
        g.setColor(QRGconstants.LIGHTBLUE);
        int page = 0;
        g.drawRect(0, 0, w-1, h-1);
        for( int x = 0; x < w; x += 648 )
            g.drawLine(x, 0, x, h);
        for( int y = 0; y < h; y += 468 )
            g.drawLine(0, y, w, y);
        // Column-major order keeps the labels in step with the tile order used by drawPage2.
        for( int x = 0; x < w; x += 648 )
            for( int y = 0; y < h; y += 468 )
                g.drawString("Page "+(page++ +1), x+10, y+20);
        g.setColor(c);
    }
    /**
     * Outlines the page area and labels only the given zero-based page, shown counting from 1.
     */
    public void drawguides2( Graphics g, int w, int h, int page ) {
        Color c = g.getColor();
        g.setColor(QRGconstants.LIGHTBLUE);
        g.drawRect(0, 0, w-1, h-1);
        g.drawString("Page "+(page +1), 10, 20);
        g.setColor(c);
    }

    // outputs the page image to the printer
    public void printPage() {
        // The whole print path is caught, so any failure is written to the debug log instead of
        // reaching the caller.
        try{
            if( controller().selectedModel() != null ) {
                PrintJob pjob =
                   Toolkit.getDefaultToolkit().getPrintJob(controller().frame(),
                "VModel", null);
                if( pjob != null ) {
                    // Rebuilds pageImage for the current mode and page without showing the dialog;
                    // it is cleared again before rendering.
                    printingP = true;
                    show();
                    printingP = false;
                    // create the rotated image model
                    ImageFilter filter = new RotateFilter(Math.PI/2);
                    ImageProducer producer = null;
                    Image rotatedImage = null;
                    Graphics pj = null;
                    // rotate image
                    producer = new FilteredImageSource(
                        pageImage().getSource(), filter);
                    // The rotated image turns the landscape page upright on the printer page, and
                    // is drawn at offset 50,50.
                    rotatedImage = controller().frame().createImage(producer);
                    pj = pjob.getGraphics();
                    pj.drawImage(rotatedImage, 50, 50, null);
                    pjob.end();
                }
            }
        } catch (Exception e) {
            QRGutils.debug("ModelOverviewDialog.printPage",
                "Error while printing.");
            QRGutils.debugStackTrace(e);
        }
        // Runs on every path, including a cancelled dialog or an error, so the dialog is rebuilt
        // and shown again.
        show();
    }

    // outputs model image to the printer
    public void printModel() {
        // The mode and page are saved so the user's view can be restored after printing every
        // page.
        boolean prevP = previewP();
        int page = pageNumber();
        // Printing always uses the paged preview layout, even from the overview toolbar.
        previewP(true);
        try {
            if( controller().selectedModel() != null ) {
                PrintJob pjob =
                   Toolkit.getDefaultToolkit().getPrintJob(controller().frame(),
                "VModel", null);
                if( pjob != null ) {
                    printingP = true;
                    // The bound reads pageMax() on each pass, after show() has recomputed it for
                    // preview mode. Pages 0 through the last index are all printed.
                    for( int p = 0; p <= pageMax(); p++ ) {
                        pageNumber(p);
                        // Rebuilds pageImage for page p only, since printingP stops the dialog
                        // from showing.
                        show();
                        // create the rotated image model
                        ImageFilter filter = new RotateFilter(Math.PI/2);
                        ImageProducer producer = null;
                        Image rotatedImage = null;
                        Graphics pj = null;
                        // rotate image
                        producer = new FilteredImageSource(
                            pageImage().getSource(), filter);
                        rotatedImage = controller().frame().createImage(producer);
                        pj = pjob.getGraphics();
                        pj.drawImage(rotatedImage, 50, 50, null);
                        // Each getGraphics call starts a new printer page; disposing it finishes
                        // that page before the next one.
                        pj.dispose();
                    }
                    pjob.end();
                    printingP = false;
                }
            }
        } catch (Exception e) {
            QRGutils.debug("ModelOverviewDialog.printPage",
                "Error while printing.");
            QRGutils.debugStackTrace(e);
        }
        // The saved mode and page are restored and the dialog is shown again.
        previewP(prevP);
        pageNumber(page);
        show();
    }

    // event handling methods
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Back and forward clamp the page to 0 through pageMax(), and disable whichever button has
        // reached its end. Only the page is redrawn, reusing the layout from the last show().
        if( source == back() ) {
            pageNumber( pageNumber()-1 );
            if( pageNumber() < 0 )
                pageNumber(0);
            if( pageNumber() < pageMax() )
                forward().setEnabled(true);
            else forward().setEnabled(false);
            if( pageNumber() > 0 )
                back().setEnabled(true);
            else back().setEnabled(false);
            drawPage2(pageImage().getGraphics(), pageNumber());
            canvas().repaint();
        }
        else if( source == forward() ) {
            pageNumber( pageNumber()+1 );
            // Stepping past the last index stays on pageMax(), and the forward button becomes
            // disabled.
            if( pageNumber() > pageMax() )
                pageNumber(pageMax());
            if( pageNumber() < pageMax() )
                forward().setEnabled(true);
            else forward().setEnabled(false);
            if( pageNumber() > 0 )
                back().setEnabled(true);
            else back().setEnabled(false);
            drawPage2(pageImage().getGraphics(), pageNumber());
            canvas.repaint();
        }
        else if( source == printPageButton() ) {
            // A 696 by 468 image is made on the canvas if none exists yet; printPage then rebuilds
            // pageImage through show().
            if( pageImage() == null )
                pageImage(canvas().createImage(696, 468));
            printPage();
        }
        else if( source == printAllButton() ) printModel();
        else if( source == printButton() ) printModel();
        else if( source == done() ) hide();
    }

    // not implemented
    public void keyTyped( KeyEvent e ) {}
    // called on a key press
    public void keyPressed( KeyEvent e ) {
        // The modifiers must equal Meta or Ctrl alone, so a combination such as Ctrl+Shift+W does
        // not close the dialog.
        int kcode = e.getKeyCode();
        int kmod = e.getModifiers();
        // close on Meta-W or Ctrl-W
        if( kcode == KeyEvent.VK_W &&
            (kmod == KeyEvent.META_MASK || kmod == KeyEvent.CTRL_MASK))
            hide();
    }
    // not implemented
    public void keyReleased( KeyEvent e ) {}

    // button panel
    protected JPanel buttons = new JPanel(new BorderLayout());
    /**
     * Holds Done on the east side, the overview toolbar in the centre and the preview toolbar on
     * the west.
     */
    public JPanel buttons() {return buttons;}

    // model overview toolbar
    protected JToolBar tools = null;
    /**
     * Built once: a fixed toolbar with the print and print-preview buttons. The dialog is
     * registered as the print button's action and key listener here.
     */
    public JToolBar tools() {
        if( tools == null ) {
            tools = new JToolBar();
            tools.setFloatable(false);
            // A grid of one row and 18 columns gives each button the same width.
            tools.setLayout(new GridLayout(1,18));
            tools().add(printButton());
            printButton().addActionListener(this);
            printButton().setEnabled(true);
            printButton().addKeyListener(this);
            tools().add(printPreviewButton());
            tools().addSeparator();

        }
    return tools;
    }

    // print preview toolbar
    protected JToolBar tools2 = null;
    /**
     * Built once: back, forward, the page label, print-all, print-page and the overview button,
     * with the dialog as listener. Back and forward start disabled until showPreview or paging
     * enables them.
     */
    public JToolBar tools2() {
        if( tools2 == null ) {
            tools2 = new JToolBar();
            tools2.setFloatable(false);
            back(new JButton(ImageCache.getImage("back.gif")));
            back().setToolTipText("View Previous Page");
            back().addActionListener(this);
            back().setEnabled(false);
            back().addKeyListener(this);
            tools2.add(back());
            forward(new JButton(ImageCache.getImage("forward.gif")));
            forward().setToolTipText("View Next Page");
            forward().addActionListener(this);
            forward().setEnabled(false);
            forward().addKeyListener(this);
            tools2.add(forward());
            info(new JLabel(" "+"Page 1 of 1"));
            info().addKeyListener(this);
            tools2.add(info());
            tools2.addSeparator();
            printAllButton(new JButton(ImageCache.getImage("print.gif")));
            printAllButton().setToolTipText("Print All");
            printAllButton().addActionListener(this);
            printAllButton().setEnabled(true);
            printAllButton().addKeyListener(this);
            tools2.add(printAllButton());
            printPageButton(new JButton(ImageCache.getImage("printpage.gif")));
            printPageButton().setToolTipText("Print Page");
            printPageButton().addActionListener(this);
            printPageButton().setEnabled(true);
            printPageButton().addKeyListener(this);
            tools2.add(printPageButton());
            tools2.addSeparator();
            tools2.add(modelOverviewButton());
            tools2.addSeparator();
            
        }
    return tools2;
    }
    
    // constructor
    public ModelOverviewDialog() {
        // build the dialog
        tools().setVisible(true);
        // Both toolbars are created and made visible here; showOverview and showPreview later hide
        // one of them.
        tools2().setVisible(true);
        addKeyListener(this);
        // Key listeners on the panel, buttons, content pane and canvas let Ctrl-W or Meta-W close
        // the dialog wherever focus is.
        buttons().add(tools(), BorderLayout.CENTER);
        buttons().addKeyListener(this);
        done(new JButton("Done"));
        done().addActionListener(this);
        done().setEnabled(true);
        done().addKeyListener(this);
        buttons.add(done(), BorderLayout.EAST);
        buttons.add(tools(), BorderLayout.CENTER);
        // Done goes on the east edge so the toolbar widths computed in showOverview and
        // showPreview fit beside it.
        buttons.add(tools2(), BorderLayout.WEST);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getContentPane().addKeyListener(this);
        // create the canvas where the image will be drawn
        canvas(new QRGpanel(){ public void paint( Graphics g ) {
                // The canvas reads pageImage on every paint, so it shows whatever show(),
                // drawPage2 or paging last rendered.
                double px = pageImage().getWidth(null);
                double py = pageImage().getHeight(null);
                double sx = canvas().getWidth()-1;
                double sy = canvas().getHeight()-1;
                double scale;
                double xoff;
                double yoff;

              g.setColor( QRGconstants.WHITE );
              g.fillRect(0,0,g.getClipBounds().width,g.getClipBounds().height);

              // maintain apect ratio set scale
              if( px/py < sx/sy ) {
                  // A canvas wider than the image's ratio is fitted by height and centred across.
                  // For a 692 by 512 image on a 639 by 400 canvas, the scale is 400/512 and the x
                  // offset is about 49.
                  scale = sy/py;
                  xoff = .5*(sx - scale*px);
                  yoff = 0;
              } else {
                  // A narrower canvas is fitted by width and centred vertically.
                  scale = sx/px;
                  xoff = 0;
                  yoff = .5*(sy - scale*py);
              }
              // translate and draw the image
              g.translate( (int)xoff, (int)yoff );
              // The image is drawn scaled to keep its aspect ratio within the canvas.
              g.drawImage( pageImage(), 0, 0,
                   (int)( px*scale ), (int)( py*scale ), null );
            } } );
        // The canvas is placed in the centre of the content pane, above the button panel.
        canvas.addKeyListener(this);
        getContentPane().add(canvas, BorderLayout.CENTER);
        // set the size
        setSize(640, 480);
    }

}
