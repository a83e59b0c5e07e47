/*
 * SMTP stand-in: a small mail host for this machine, standing in for the coach's mail relay that
 * the e-mail dialogs name, which is not reachable here. It listens on 127.0.0.1 only, answers the
 * commands that the dialogs send (HELO, MAIL FROM, RCPT TO, DATA and the closing dot, QUIT) with
 * the replies SMTP gives (an empty address is refused with 501, a command out of order with 503,
 * anything else with 500), and keeps each message it receives as a text file message-N.txt in its
 * folder: the sender, the recipients, a blank line, then the text as sent.
 *
 * Start:  java -cp target/vmodel-0.6.jar smtp.SMTPStandIn [port [folder]]
 * (port 2525 and folder "mailbox" by default; stop it with Ctrl+C.)
 */
package smtp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class SMTPStandIn implements Runnable {

	protected ServerSocket server;
	protected File folder;

	/**
	 * Listens on 127.0.0.1 at the port given (0: any free port) and keeps the messages in folder.
	 */
	public SMTPStandIn(int port, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int port() {
		return server.getLocalPort();
	}

	public File folder() {
		return folder;
	}

	/** Starts answering connections on a thread of its own. */
	public SMTPStandIn start() {
		Thread thread = new Thread(this, "SMTPStandIn");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				Thread session = new Thread(new Runnable() {
					public void run() {
						session(client);
					}
				}, "SMTPStandIn session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** One SMTP conversation. */
	protected void session(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), "ISO-8859-1"));
			String sender = null;
			Vector recipients = new Vector();
			reply(out, "220 localhost SMTP stand-in ready");
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String command = line.trim().toUpperCase();
				// EHLO, RSET and NOOP get 500 here, unlike an SMTP server, which must accept them.
				if (command.startsWith("HELO")) {
					reply(out, command.length() > 4 ? "250 localhost" : "501 Syntax: HELO hostname");
				} else if (command.startsWith("MAIL FROM:")) {
					String address = line.trim().substring(10).trim();
					if (address.length() == 0) {
						reply(out, "501 Syntax: MAIL FROM:<address>");
					} else {
						sender = address;
						recipients.removeAllElements();
						reply(out, "250 OK");
					}
				} else if (command.startsWith("RCPT TO:")) {
					String address = line.trim().substring(8).trim();
					if (sender == null) {
						reply(out, "503 need MAIL before RCPT");
					} else if (address.length() == 0) {
						reply(out, "501 Syntax: RCPT TO:<address>");
					} else {
						recipients.addElement(address);
						reply(out, "250 OK");
					}
				} else if (command.equals("DATA")) {
					if (recipients.isEmpty()) {
						reply(out, "503 need RCPT before DATA");
						continue;
					}
					reply(out, "354 End data with <CR><LF>.<CR><LF>");
					StringBuffer text = new StringBuffer();
					String data = in.readLine();
					// readLine also ends a line at a bare CR or LF, where SMTP ends lines only
					// with CRLF.
					for (; data != null && !data.equals("."); data = in.readLine()) {
						// a leading dot was doubled by the sender (RFC 5321 4.5.2)
						text.append(data.startsWith(".") ? data.substring(1) : data).append('\n');
					}
					if (data == null) {
						break; // the connection ended before the closing dot: nothing is kept
					}
					File kept = keep(sender, recipients, text.toString());
					reply(out, "250 OK kept as " + kept.getName());
					sender = null;
					recipients.removeAllElements();
				} else if (command.equals("QUIT")) {
					reply(out, "221 localhost closing");
					break;
				} else {
					reply(out, "500 command not recognized");
				}
			}
			client.close();
		} catch (IOException e) {
			System.err.println("SMTPStandIn: " + e);
		}
	}

	protected void reply(PrintWriter out, String line) {
		out.print(line + "\r\n");
		out.flush();
	}

	/** Writes the message to the next free message-N.txt in the folder. */
	protected synchronized File keep(String sender, Vector recipients, String text) throws IOException {
		int n = 1;
		while (new File(folder, "message-" + n + ".txt").exists()) {
			n++;
		}
		File file = new File(folder, "message-" + n + ".txt");
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
		w.write("Sender: " + sender + "\n");
		for (int i = 0; i < recipients.size(); i++) {
			w.write("Recipient: " + recipients.elementAt(i) + "\n");
		}
		w.write("\n");
		w.write(text);
		w.close();
		System.out.println("SMTPStandIn: kept " + file.getPath());
		return file;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 2525;
		File folder = new File(args.length > 1 ? args[1] : "mailbox");
		SMTPStandIn standIn = new SMTPStandIn(port, folder);
		System.out.println("SMTPStandIn: listening on 127.0.0.1:" + standIn.port() + ", keeping messages in " + folder.getAbsolutePath());
		standIn.run();
	}
}
