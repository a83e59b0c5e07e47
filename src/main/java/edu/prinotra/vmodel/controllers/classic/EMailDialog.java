/*
 * Collects a message in a modal dialog and mails it by speaking SMTP directly over a socket. The
 * dialog owns the input fields and resets them in show(), and the nested InfoPane lays those same
 * fields out above Ok and Cancel buttons. Pressing Ok reads the mail server, port and sender's
 * name from the gui's preferences, builds the headers and body from the fields and the selected
 * model, and sends them. On success, and on Cancel, the dialog hides, which ends the modal show().
 * On any failure the pane reappears, so the user can try again.
 */
package edu.prinotra.vmodel.controllers.classic;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.Socket;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EMailDialog extends JDialog implements VModelConstants {
	/**
	* Pane holding the message fields and the Ok/Cancel buttons; sends the mail over SMTP.
	*/
	public static class InfoPane extends JPanel implements ActionListener {
		/**
		 * dialog supplies the fields and gui, and parent supplies the root pane, the content pane
		 * and hide(). Both callers in this file pass the dialog itself for both, so the two refer
		 * to one object.
		 */
		private final EMailDialog dialog;
		EMailDialog parent = null;

		String iconPath = "resources2/icons/";
		ImageIcon image = null;
		JLabel imageLabel = null;
		JLabel label = null;
		JPanel textPanel = null;
		JPanel textPanel1 = null;
		JPanel textPanel2 = null;
		JPanel textPanel3 = null;
		JPanel buttonPanel = null;
		JButton back = null;
		JButton ok = null;
		JButton cancel = null;
		JColorChooser clrChooser = null;

		public void setVisible(boolean b)
		{
			// Makes Ok the root pane's default button, so pressing Enter in the dialog sends the
			// message.
			if (b)
				parent.getRootPane().setDefaultButton(ok);

			super.setVisible(b);
			validate();
		}	

		public void actionPerformed(ActionEvent e)
		{
			// The pane is hidden before sending, and the catch below shows it again if anything
			// fails.
			setVisible(false);

			if (e.getSource() == ok) {
				try {
					// Speaks SMTP by hand: each command is sent with CRLF and one reply line is
					// read after it, so every readLine must stay paired with its command or later
					// replies will be misattributed.
					// The preferences EMAILSERVER and EMAILPORT name the mail host; unset, it is
					// the one named below.
					String server = dialog.gui().preferences().getString("EMAILSERVER");
					int port = dialog.gui().preferences().getInt("EMAILPORT");
					// An empty server string or a port of zero or less falls back to the class
					// constants, so a port preference of 0 connects on port 25.
					Socket sock = new Socket(server.length() > 0 ? server : eMailServer, port > 0 ? port : eMailPort);
					DataInputStream dis = new DataInputStream(sock.getInputStream());
					PrintStream ps = new PrintStream(sock.getOutputStream());

 					QRGutils.debug("EMailDialog", "actionPerformed start="+dis.readLine());

					ps.print("helo "+dialog.eMailAddress.getText()+"\r\n");
 					QRGutils.debug("EMailDialog", "actionPerformed helo="+dis.readLine());
					ps.print("mail from: "+dialog.eMailAddress.getText()+"\r\n");
 					QRGutils.debug("EMailDialog", "actionPerformed mail from: "+dialog.eMailAddress.getText());
 					QRGutils.debug("EMailDialog", "actionPerformed mail="+dis.readLine());

					// The bug report box takes priority over the To field for both the envelope
					// recipient here and the TO header below.
					if (dialog.bugReport.isSelected()) {
						ps.print("rcpt to: bugreports@lab.example\r\n");
					} else {
						ps.print("rcpt to: " + dialog.coachAddress.getText() +"\r\n");
					}
					QRGutils.debug("EMailDialog", "actionPerformed rcpt to: " + dialog.coachAddress.getText());
					QRGutils.debug("EMailDialog", "actionPerformed rcpt="+dis.readLine());

					ps.print("data\r\n");
 					QRGutils.debug("EMailDialog", "actionPerformed data="+dis.readLine());

					if (dialog.bugReport.isSelected()) {
						ps.print("TO: bugreports@lab.example\r\n");
					} else {
						ps.print("TO: "+dialog.coachAddress.getText()+"\r\n");
					}
					ps.print("FROM: "+dialog.eMailAddress.getText()+"\r\n");
					// The extra CRLF ends the headers, so everything printed after it is the
					// message body.
					ps.print("SUBJECT: "+dialog.eMailSubject.getText()+"\r\n\r\n");
					ps.println("VModel v0.54\n");
					ps.println("Student: "+dialog.gui().preferences().getString("NAME")+"\n");
					// The checkboxes are not grouped, so several can be ticked at once. Bug report
					// wins over help, and the coach label is used otherwise, even when no box is
					// ticked.
					if (dialog.bugReport.isSelected()) {
						ps.println("REQUEST: Bug Report\n");
					} else {
						if (dialog.helpRequest.isSelected()) {
							ps.println("REQUEST: VModel Help\n");
						} else {
							ps.println("REQUEST: VModel Coach\n");
						}
					}
					ps.println("MESSAGE:");
					ps.println("\""+dialog.eMailMessage.getText()+"\"\n");

					// println writes the selected model element's string form into the body; with
					// no selected model, this section is left out.
					if (dialog.gui().selectedModel() != null) {
 						ps.println("Model:");
						ps.println(dialog.gui().selectedModel().modelElement());
					}

					// A line holding only a dot ends the DATA section; the reply read next is the
					// server's answer to the whole message.
					ps.print("\r\n"+"."+"\r\n");
 					QRGutils.debug("EMailDialog", "actionPerformed data2="+dis.readLine());

					ps.print("quit\r\n");
 					QRGutils.debug("EMailDialog", "actionPerformed quit="+dis.readLine());
					ps.flush();

					sock.close();
				} catch(Exception exc) {
					exc.printStackTrace();
					JOptionPane.showMessageDialog(parent, "The message could not be sent: " + exc.getMessage(), "E-Mail", JOptionPane.ERROR_MESSAGE);
					setVisible(true);
					return;
				}
				// Hiding the modal dialog lets the blocked show() call return.
				parent.hide();
			} else if (e.getSource() == cancel) {
				parent.hide();
			} 
		}

		public InfoPane(EMailDialog dialog, EMailDialog parent)
		{
			super(new BorderLayout());
			this.dialog = dialog;

			this.parent = null;
			textPanel = null;
			textPanel1 = null;
			textPanel2 = null;
			buttonPanel = null;
			back = null;
			ok = null;
			cancel = null;
			imageLabel = null;
			clrChooser = null;

			// parent must be set before the setVisible(true) call at the end, which reaches
			// parent's root pane.
			this.parent = parent;
			setOpaque(false);
			textPanel = new JPanel();
			textPanel.add(new JLabel("To:"));
			textPanel.add(dialog.coachAddress);

			textPanel.add(new JLabel("From:"));
			textPanel.add(dialog.eMailAddress);

			textPanel.add(new JLabel("subject:"));
			textPanel.add(dialog.eMailSubject);

			textPanel.add(new JLabel("Purpose:"));
			textPanel.add(dialog.bugReport);
			textPanel.add(dialog.helpRequest);
			textPanel.add(dialog.coachRequest);

			textPanel.add(new JLabel("Message:"));
			textPanel.add(dialog.eMailMessage);
			// setSize has no effect under the BorderLayout of this pane; in the center the panel
			// gets all the height above the buttons, so its FlowLayout wraps every field into view.
			textPanel.setSize(getPreferredSize().width, 200);
			add(textPanel, BorderLayout.CENTER);

			buttonPanel = new JPanel(new GridLayout(1,2));
			add(buttonPanel, BorderLayout.SOUTH);

			ok = new JButton("Ok");
			ok.addActionListener(this);
			buttonPanel.add(ok);

			cancel = new JButton("Cancel");
			cancel.addActionListener(this);
			buttonPanel.add(cancel);

			buttonPanel.setVisible(true);
			// The pane places itself in the center of the parent's content pane, so building it
			// once is enough; later shows only make it visible again.
			parent.getContentPane().add(this, BorderLayout.CENTER);
			setVisible(true);
		}
	}

	
	/**
	* Provide accessor methods for the instance variable <code>gui</code>.
	*/
	protected VModelGUI gui = null;
	public VModelGUI gui() {
		return gui;
	}
	public VModelGUI gui(VModelGUI g) {
		gui = g;
		return gui;
	}

	/**
	* Provide accessor methods for the instance variable <code>infoPane</code>.
	*/
	protected InfoPane infoPane = null;
	/**
	 * Fallback host and port used when the EMAILSERVER or EMAILPORT preference is empty or not
	 * positive.
	 */
	public static final String eMailServer = "mail-relay.example";
	public static final int eMailPort = 25;
	public InfoPane infoPane() {
		return infoPane;
	}
	public InfoPane infoPane(InfoPane l) {
		infoPane = l;
		return infoPane;
	}
	/**
	 * Builds the pane on the first call and only re-shows it after that. The constructor and
	 * show() both pass this dialog, so the fields are laid out once.
	 */
	public InfoPane infoPane(EMailDialog l) {
		validate();
		if (infoPane() == null) {
			infoPane(new InfoPane(this, l));
		} else {
			infoPane().setVisible(true);
		}
		return infoPane();
	}

	/**
	 * These components are added into InfoPane and read when Ok is pressed; show() resets their
	 * contents before each use.
	 */
	JTextField coachAddress = new JTextField("coach@lab.example");
	JTextField eMailAddress = new JTextField("");
	JTextField eMailSubject = new JTextField("VModel");
	TextArea eMailMessage = new TextArea(" ", 4, 40, TextArea.SCROLLBARS_BOTH);
	JCheckBox bugReport = new JCheckBox("I think I found a bug in VModel.");
	JCheckBox helpRequest = new JCheckBox("I need help using VModel.");
	JCheckBox coachRequest = new JCheckBox("I am submitting a model for analysis.");

	/**
	 * Needs a selected model, since the subject is built from its label. Because the dialog is
	 * modal, super.show() blocks until Ok succeeds or Cancel is pressed.
	 */
	public void show() {
		coachAddress.setText("coach@lab.example");
		eMailAddress.setText(gui().preferences().getString("EMAIL"));
		eMailSubject.setText("VModel: " + gui().selectedModel().label());
		eMailMessage.setText(" ");
		bugReport.setSelected(false);
		helpRequest.setSelected(false);
		coachRequest.setSelected(false);
		infoPane(this);
		validate();
		super.show();
	}
	
	public EMailDialog(VModelGUI gui) {
		super((Frame)null, "VModel Preferences");
		// Sets a fixed size of 430 by 385 pixels; the pane is created here, before any show().
		setSize(438-8, 388-3);
		setModal(true);
		gui(gui);
		infoPane(this);
	}
}
