/*
 * Builds a Swing panel for To, From and Subject fields, three purpose check boxes and a message
 * area. On Send it opens a socket to a mail server and writes an SMTP session whose body carries
 * the user's message and, if one is selected, the current model as CML. The model is looked up
 * through whichever controller type is running.
 */
package edu.prinotra.vmodel.controllers.classroom;

import edu.prinotra.utils.QRGutils;
import edu.prinotra.vmodel.Model;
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

public class EMailDialog
   extends JPanel
   implements VModelConstants, ActionListener {

   /**
    * The default recipient, used unless the bug-report box is ticked.
    */
   JTextField coachAddress  = new JTextField("coach@school.example");
   JTextField eMailAddress   = new JTextField("");
   JTextField eMailSubject   = new JTextField("VModel");
   JTextArea eMailMessage = new JTextArea(" ");
   JScrollPane eMailMessageScrollPane = new JScrollPane();
   /**
    * The three boxes are not in a button group, so several can be ticked; actionPerformed ranks
    * bug report over help over coach, so ticking bug and help gives the bug address and "Bug
    * Report".
    */
   JCheckBox bugReport  = new JCheckBox( "I think I found a bug in VModel." );
   JCheckBox helpRequest = new JCheckBox( "I need help using VModel."  );
   JCheckBox coachRequest = new JCheckBox( "I am submitting a model for analysis." );

   /**
    * Resets every field and box before showing; the subject becomes "VModel: " rather than the
    * constructor's "VModel".
    */
   public void showPanel(){
      coachAddress.setText("coach@school.example");
      eMailAddress.setText("");
      eMailSubject.setText("VModel: ");
      eMailMessage.setText(" ");

      bugReport.setSelected(false);
      helpRequest.setSelected(false);
      coachRequest.setSelected(false);

      this.validate();
      this.setVisible(true);
   }

	EMailDialog parent=null;

	String iconPath="resources/icons/";
	ImageIcon image=null;
	JLabel imageLabel=null;
	JLabel label=null;
	JPanel textPanel=null;
	JPanel textPanel1=null;
	JPanel textPanel2=null;
	JPanel textPanel3=null;
	JPanel buttonPanel=null;
	JButton back=null;
	JButton ok=null;
	JButton cancel=null;
	JColorChooser clrChooser=null;

	/**
	 * Revalidates after each visibility change so the layout matches the current contents.
	 */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		this.validate();
	}

   /**
    * Only the Send button is handled; events from any other source return at once.
    */
   public void actionPerformed(ActionEvent evt){
		if(evt.getSource()==ok){
         try {
            // Speaks SMTP by hand: each command is followed by one reply line read with readLine,
            // and the replies are only logged, never checked, so a rejected command does not stop
            // the send.
            // The preferences EMAILSERVER and EMAILPORT name the mail host; unset, it is the one
            // named below.
            String server = VModel.preferences().getString("EMAILSERVER");
            int port = VModel.preferences().getInt("EMAILPORT");
            // A server preference of length 0 falls back to eMailServer, and a port of 0 or less
            // falls back to eMailPort, so EMAILPORT 0 connects on port 25.
            Socket sock = new Socket(server.length() > 0 ? server : eMailServer, port > 0 ? port : eMailPort);
            DataInputStream  dis = new DataInputStream(sock.getInputStream());
            PrintStream ps = new PrintStream(sock.getOutputStream());
            QRGutils.debug("EMailDialog", "actionPerformed start="+dis.readLine());
            ps.print("helo "+eMailAddress.getText()+"\r\n");
            QRGutils.debug("EMailDialog", "actionPerformed helo="+dis.readLine());
            ps.print("mail from: "+eMailAddress.getText()+"\r\n");
            QRGutils.debug("EMailDialog", "actionPerformed mail from: "+eMailAddress.getText());
            QRGutils.debug("EMailDialog", "actionPerformed mail="+dis.readLine());
            // The envelope recipient and the TO header below use the same rule: the fixed bugs
            // address if bug report is ticked, otherwise the To field.
            if (bugReport.isSelected())
               ps.print("rcpt to: bugs@school.example"+"\r\n");
            else
               ps.print("rcpt to: "+coachAddress.getText()+"\r\n");
            QRGutils.debug("EMailDialog", "actionPerformed rcpt to: "+coachAddress.getText());
            QRGutils.debug("EMailDialog", "actionPerformed rcpt="+dis.readLine());
            ps.print("data\r\n");
            QRGutils.debug("EMailDialog", "actionPerformed data="+dis.readLine());
            if (bugReport.isSelected())
               ps.print("TO: bugs@school.example"+"\r\n");
            else
               ps.print("TO: "+coachAddress.getText()+"\r\n");
            ps.print("FROM: "+eMailAddress.getText()+"\r\n");
            // The empty line after SUBJECT ends the headers; everything after it is the body.
            ps.print("SUBJECT: "+eMailSubject.getText()+"\r\n\r\n");
            ps.println(QRGutils.projectName()+" v"+
                       QRGutils.projectVersion()+"\n");
            ps.println("Student: \n");
            if (bugReport.isSelected())
               ps.println("REQUEST: Bug Report\n");
            else if (helpRequest.isSelected())
               ps.println("REQUEST: VModel Help\n");
            else
               ps.println("REQUEST: VModel Coach\n");
            ps.println("MESSAGE:");
            ps.println("\""+eMailMessage.getText()+"\"\n");
            // The model is attached only when selectedModel() is not null.
            if (selectedModel()!=null){
               ps.println("Model:");
               ps.println(selectedModel().toCML());
            }
            // A line holding only "." ends the DATA section.
            ps.print("\r\n.\r\n");
            QRGutils.debug("EMailDialog", "actionPerformed data2="+dis.readLine());
            ps.print("quit\r\n");
            QRGutils.debug("EMailDialog", "actionPerformed quit="+dis.readLine());
            ps.flush();
            sock.close();
         }
         catch(Exception exc){
            // Any failure while connecting, writing or reading is printed and reported in an error
            // dialog.
            exc.printStackTrace();
            JOptionPane.showMessageDialog(this, "The message could not be sent: "+exc.getMessage(),
                                          "E-Mail", JOptionPane.ERROR_MESSAGE);
         }
      }
      else return;
   }

    /**
     * The cast requires the running controller to implement this package's Controller.
     */
    public Controller controller() {
	return (Controller)VModel.controller();
    }

    /**
     * The running controller's selected model; MacClassroom, whose controller type is its own,
     * uses this dialog too.
     */
    public Model selectedModel() {
	// The macclassroom type is checked first so that the cast in controller() is not reached for
	// it.
	if (VModel.controller() instanceof edu.prinotra.vmodel.controllers.macclassroom.Controller)
	    return ((edu.prinotra.vmodel.controllers.macclassroom.Controller)VModel.controller()).selectedModel();
	return controller().selectedModel();
    }

	public EMailDialog(){
		super(new BorderLayout());
		// Eleven rows: three label and field pairs, the Purpose label, three check boxes and the
		// Message label.
		textPanel=new JPanel(new GridLayout(11,1));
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
		add(textPanel,BorderLayout.NORTH);

      eMailMessage.setLineWrap(true);
      eMailMessage.setWrapStyleWord(true);
      eMailMessageScrollPane = new JScrollPane(eMailMessage);
		add(eMailMessageScrollPane,BorderLayout.CENTER);

		// The grid has two columns but only the Send button is added.
		buttonPanel=new JPanel(new GridLayout(1,2));
		add(buttonPanel,BorderLayout.SOUTH);

		ok =new JButton("Send") ;
		ok.addActionListener(this);
		buttonPanel.add(ok);

		buttonPanel.setVisible(true);
		setVisible(true);
	}

   /**
    * Default mail host and port, used when the preferences are unset.
    */
   public static final String eMailServer = "relay.school.example";
   public static final int eMailPort = 25; // standard SMTP
}
