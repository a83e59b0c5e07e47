/*
 * Shows status messages in a read-only, word-wrapping text area. setText restarts two Swing
 * timers: one blanks the text 8 seconds later, and the other blinks the background for a short
 * burst. The static self, set at the end of the constructor, lets other code post messages through
 * showText and displayText. displayText only replaces the text and does not start either timer.
 */
package edu.prinotra.vmodel.controllers.common;

import edu.prinotra.utils.QRGconstants;
import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.VModelConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

public class VModelStatusBar extends JPanel implements VModelConstants
   {
    protected static VModelStatusBar self = null;
    public static VModelStatusBar self(){return self;}
    public static VModelStatusBar self(VModelStatusBar statusBar){self = statusBar;return statusBar;}

    protected JTextArea textfield = null;
    public JTextArea textfield(){return textfield;}
    public JTextArea textfield(JTextArea newTextfield){textfield = newTextfield;return newTextfield;}

    protected Timer timer = null;
    public Timer timer(){return timer;}
    public Timer timer(Timer newTimer){timer = newTimer;return newTimer;}

    protected Timer flashtimer = null;
    public Timer flashtimer(){return flashtimer;}
    public Timer flashtimer(Timer newTimer){flashtimer = newTimer;return newTimer;}

    protected boolean flashflag = true;
    protected int flashcount = 0;        
    /**
     * Both timers must already exist, and the constructor creates them before its own first
     * setText call; restarting them gives each new message the full 8 seconds and a fresh blink.
     */
    public void setText(String text)
       {
        timer().restart();
        flashtimer().restart();
        textfield().setText(text);
        textfield.invalidate();
        doLayout();
       }
    
    /**
     * Does nothing until a status bar has been constructed, and turns null into an empty string;
     * because no timer is restarted, the text stays until another call replaces it or a running
     * clear timer fires.
     */
    public static void displayText(String text)
       {
        if (self != null)
           {
            if (text == null)
               {
                text = "";
               }
            self.textfield().setText(text);
            self.textfield.invalidate();
            self.doLayout();
           }
       }

    /**
     * Returns its argument, so callers can show a message and use it in the same expression; a
     * null argument goes straight to setText.
     */
    public static String showText(String text)
       {
        if (self != null) self.setText(text);
        return text;
       }        
       
    public VModelStatusBar()
       {
        super();
        setLayout(new BorderLayout());
        setBorder(new LineBorder(QRGconstants.GREY, 2));
        textfield(new JTextArea());
        textfield().setBorder(new BevelBorder(BevelBorder.LOWERED));
        textfield().setEditable(false);
        textfield().setLineWrap(true);
        textfield().setWrapStyleWord(true);
        // Disabled so it takes no caret or focus; the black disabled color keeps the text
        // readable.
        textfield().setEnabled(false);
        textfield().setDisabledTextColor(Color.black);
        textfield().setOpaque(false);
        add(textfield(), BorderLayout.CENTER);
        timer(new Timer( 8000, // clears the message after 8s
                 new ActionListener()
                   {
                    public void actionPerformed(ActionEvent evt)
                       {
                        textfield().setText(" ");
                        timer().stop();
                        flashtimer().stop();
                       }
                   }));
        flashtimer(new Timer(75, // blinks the background a few times, 75 ms apart
                 new ActionListener()
                   {
                    public void actionPerformed(ActionEvent evt)
                       {
                        // Each tick toggles opacity, so the dark grey shows on every other tick:
                        // flashflag starts true, so tick 1 is opaque, tick 2 is clear, and so on.
                        textfield().setBackground(QRGconstants.DARKGREY);
                        textfield().setOpaque(flashflag);
                        flashflag = !flashflag;
                        flashcount++;
                        // After the eighth tick, about 600 ms at 75 ms each, the blinking stops
                        // and the area returns to white and transparent; eight toggles also leave
                        // flashflag true again for the next burst.
                        if (flashcount > 7)
                           {
                            flashtimer().stop();
                            flashcount = 0;
                            textfield().setBackground(Color.white);
                            textfield().setOpaque(false);
                           }
                        textfield().repaint();
                       }
                   }));
        setVisible(true);
        // The startup message includes free and total JVM memory in bytes.
        setText(QRGutils.projectName() + " v" + QRGutils.projectVersion() + " Copyright " + QRGutils.projectCopyright() + " " + QRGutils.projectCopyrightAttribution() + "  Memory:" + Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory());
        // Publishes this status bar for the static methods; a later instance replaces it.
        self(this);
       }
   }
