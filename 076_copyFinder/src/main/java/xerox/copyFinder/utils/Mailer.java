package xerox.copyFinder.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Minimal SMTP client talking to port 25 on the local host; each send opens and closes its own
 * connection.
 */
public final class Mailer {
	
	private String machine;
	private static int port= 25;
	private String sender;
	private Socket io;
	private BufferedReader in;
	private PrintWriter out;
 
	
	public Mailer(String sender){
		this.sender = sender;
		}



	/**
	 * sends the message to the recipient with the specific subject.
	 *
	 * @param recipient : the recipient of the mail
	 * @param subject : the subject of the mail
	 * @param message : the message to send to the recipient
	 * @param html : true to send the message as text/html
	 */
	public void send(String recipient, String subject, String message, boolean html) throws IOException	{
		// Server replies are read but never checked, so a refused sender or recipient does not
		// raise an error.
		this.open();
		this.out.println("RSET");
		this.in.readLine();
		this.out.println(new StringBuffer("MAIL FROM: ").append(this.sender).toString());
		this.in.readLine();
		this.out.println(new StringBuffer("RCPT TO: ").append(recipient).toString());
		this.in.readLine();
		this.out.println("DATA");
		this.in.readLine();
		// Headers go straight after DATA; the blank line after Subject ends the headers.
		if(html){
			this.out.println("Content-Type: text/html");
			}
		this.out.println(new StringBuffer("Subject: ").append(subject).toString());
		this.out.println();
		this.out.println(message);
		// A line holding only "." ends DATA, so a body line that is just "." ends the message
		// early.
		this.out.println(".");
		this.in.readLine();
		this.close();
		}
	
	
	public void send(String recipient, String subject, String message) throws IOException	{
		this.send(recipient, subject, message, false);
		}	
	
	
	
	/**
	 * connects the java process to the mail server of the local host
	 *
	 */
	private void open() throws UnknownHostException, IOException	{
		// The local host name is both the server to connect to and the HELO name.
		this.machine = InetAddress.getLocalHost().getHostName();
		this.io = new Socket(this.machine, Mailer.port);
            	this.in = new BufferedReader(new InputStreamReader(this.io.getInputStream()));
            	// Autoflush is on, so each println reaches the server before the following
            	// readLine blocks.
            	this.out = new PrintWriter(this.io.getOutputStream(), true);
		// pass the helo
		this.in.readLine();
		this.out.println(new StringBuffer("HELO ").append(this.machine).toString());
		this.in.readLine();
		}



	/**
	 * deconnect the java process from the mail server
	 *
	 */
	 private void close() throws IOException {
	 	this.out.println("QUIT");
		this.in.readLine();
		this.in.close();
		this.out.close();
		this.io.close();
		}
	

	}
