package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.VModel;
import edu.prinotra.vmodel.VModelConstants;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.Socket;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
A panel for sending an e-mail message, optionally with the selected model, over SMTP.
*/
public class EMailDialog
	extends JPanel
	implements VModelConstants, ActionListener
{

	/**
	 * Messages go out over plain SMTP on port 25, with no login and no encryption.
	 */
	public static final String eMailServer = "smtp.mail.example";
	public static final int eMailPort = 25;

	/** 
	The surrogate interface components.
	*/
	
	JTextField coachAddress = new JTextField("coach@mail.example");
	JTextField eMailAddress = new JTextField("");
	JTextField eMailSubject = new JTextField("VModel");
	JTextArea eMailMessage = new JTextArea(" ");
	JScrollPane eMailMessageScrollPane = new JScrollPane();
	JCheckBox bugReport = new JCheckBox("I think I found a bug in VModel.");
	JCheckBox helpRequest = new JCheckBox("I need help using VModel.");
	JCheckBox coachRequest = new JCheckBox("I am submitting a model for analysis.");
    
    /**
     * Resets every field to its default, so nothing from the previous message carries over.
     */
    public void showPanel() {

		coachAddress.setText("coach@mail.example");
		eMailAddress.setText("");
		eMailSubject.setText("VModel: ");
		eMailMessage.setText(" ");
		bugReport.setSelected(false);
		helpRequest.setSelected(false);
		coachRequest.setSelected(false);

		validate();
		setVisible(true);
	
	}
	
	/**
	Holds the parent dialog so that it can be hidden when this dialog is closed.
	*/
	EMailDialog parent = null;
	// END surrogate panel

	/**
	The path of the icon folder.
	*/
	String iconPath = "resources/icons/";

	/**
	Set up the interface components.
	*/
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

    /**
    Show or hide the current dialog.
    */
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		validate();
	}

	////////////////////////////////////////////////////////////////////////////
	// BLOCK 11 -- ActionListener Methods
	////////////////////////////////////////////////////////////////////////////
	/**
	Respond to widgets being activated.
	Called when a widget is pressed.
	*/
	public void actionPerformed(ActionEvent event)
	{
		
		// The panel is hidden first, so the send runs with no visible feedback; any failure is
		// reported in an error dialog.
		setVisible(false);
		if(event.getSource() == ok)
		{	// Send the contact information to a server.
			try {
				// The SMTP exchange runs on the event thread, so the interface blocks until the
				// server replies or the socket fails.
				Socket server = new Socket(eMailServer, eMailPort);
				DataInputStream serverInput =
								new DataInputStream(server.getInputStream());
				PrintStream serverOutput =
								new PrintStream(server.getOutputStream());
				
				// Handshake Code.
				// This code is actually the SMTP passive open.
				
				QRGutils.debug("EMailDialog",
						"actionPerformed start=" +
						serverInput.readLine());
				// It might be a good idea to parse the original string from the SMP server right here to make sure
				// we are talking to the sever, but for now we will just assume it is correct.
				
				serverOutput.print("helo " + eMailAddress.getText() +
												"\r\n");
				QRGutils.debug("EMailDialog",
								"actionPerformed helo=" +
								serverInput.readLine());
				
				// Open the SMTP connection.
				// This code is actually the SMTP open.
				serverOutput.print("mail from: " + eMailAddress.getText() + "\r\n");
				QRGutils.debug("EMailDialog",
								"actionPerformed mail from: " +
								eMailAddress.getText());
				QRGutils.debug("EMailDialog",
								"actionPerformed mail=" +
								serverInput.readLine());

				// Transfer the email.
				// This code is actually the SMTP send.
				if (bugReport.isSelected()) {
					// A bug report goes to the fixed bug address and ignores the To field; the
					// debug line below still logs the coach address.
					serverOutput.print("rcpt to: bugreports@mail.example\r\n");
				} else {
					serverOutput.print("rcpt to: " + coachAddress.getText() + "\r\n");
				}
				QRGutils.debug("EMailDialog", "actionPerformed rcpt to: " + coachAddress.getText());
				
				QRGutils.debug("EMailDialog",
								"actionPerformed rcpt=" +
								serverInput.readLine());

				// Specify that data is to follow.
				// This is part of the SMTP send.
				serverOutput.print("data\r\n");
				QRGutils.debug("EMailDialog", "actionPerformed data=" + serverInput.readLine());

				if (bugReport.isSelected()) {
					serverOutput.print("TO: bugreports@mail.example\r\n");
				} else {
					serverOutput.print("TO: " + coachAddress.getText() + "\r\n");
				}
				serverOutput.print("FROM: " + eMailAddress.getText() + "\r\n");
				// A blank line ends the headers; everything after it is the message body.
				serverOutput.print("SUBJECT: " + eMailSubject.getText() + "\r\n\r\n");
				// println ends lines with the platform line separator, not the CRLF that the SMTP
				// commands use.
				serverOutput.println(QRGutils.projectName() + " v" + QRGutils.projectVersion() + "\n");
				serverOutput.println("Student: \n");
				if (bugReport.isSelected()) {
					serverOutput.println("REQUEST: Bug Report\n");
				} else if (helpRequest.isSelected()) {
					serverOutput.println("REQUEST: VModel Help\n");
				} else {
					serverOutput.println("REQUEST: VModel Coach\n");
				}
				serverOutput.println("MESSAGE:");
				serverOutput.println("\"" + eMailMessage.getText() + "\"" + "\n");

				if (controller().selectedModel() != null) {
					serverOutput.println("Model:");
					serverOutput.println(controller().selectedModel().toCML());
				}					
				// A line holding only "." ends the DATA section. A message line that is only "."
				// would end it early, because dot-stuffing is not applied.
				serverOutput.print("\r\n.\r\n");
				QRGutils.debug("EMailDialog", "actionPerformed data2=" + serverInput.readLine());

				// Send a quit message.
				// This is the SMTP quit.
				serverOutput.print("quit\r\n");
				QRGutils.debug("EMailDialog", "actionPerformed quit=" + serverInput.readLine());
				// print is not flushed until here, so all commands may sit in the buffer while
				// readLine waits for replies.
				serverOutput.flush();

				// Close the socket.
				server.close();

			} catch (Exception exc) {
				exc.printStackTrace();
				JOptionPane.showMessageDialog(null,
						"The message could not be sent: " + exc.getMessage(),
						"E-Mail", JOptionPane.ERROR_MESSAGE);
			}

			// Hide the dialog.
			parent.hide();
		} else if(event.getSource() == cancel) {
		
			// Hide the dialog.
			parent.hide();
		
		}
	}
		
	/**
	The VModel controller.
	*/
	public Controller controller()
	{ return (Controller)VModel.controller(); }
    	
	public EMailDialog() {
		
		super(new BorderLayout());
	
	// For the text panel.
		textPanel = new JPanel(new GridLayout(11,1));
		
		textPanel.add(new JLabel("To:"));
		textPanel.add(coachAddress);

		textPanel.add(new JLabel("From:"));
		textPanel.add(eMailAddress);

		textPanel.add(new JLabel("Subject:"));
		textPanel.add(eMailSubject);

		textPanel.add(new JLabel("Purpose:"));
		textPanel.add(coachRequest);
		textPanel.add(helpRequest);
		textPanel.add(bugReport);
	
		textPanel.add(new JLabel("Message:"));
		add(textPanel, "North");

		eMailMessage.setLineWrap(true);
		eMailMessage.setWrapStyleWord(true);
		eMailMessageScrollPane = new JScrollPane(eMailMessage);
		add(eMailMessageScrollPane, "Center");


	// For the button panel.
		buttonPanel = new JPanel(new GridLayout(1,2));
		add(buttonPanel, "South");
	
	// For the OK Button.
		ok = new JButton("Send");
		ok.addActionListener(this);
		buttonPanel.add(ok);

		// Make everything visible.
		buttonPanel.setVisible(true);
		setVisible(true);

	}

}
