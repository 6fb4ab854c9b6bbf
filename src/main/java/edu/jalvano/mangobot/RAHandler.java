/*
 * Sends text and commands to a remote console over telnet, opening a fresh session for each call.
 * Each session logs in with USER and PASS, waits for the login confirmation, sends one line and
 * disconnects in a finally block. For commands, whatever output is available afterwards is relayed
 * line by line to an IRC target through the bot. The connection and its streams live in fields
 * that connectToConsole sets and disconnectFromConsole clears.
 */
package edu.jalvano.mangobot;

import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * Server Monitoring/Control class for RA Console usage; sends broadcasts and commands to the remote console over telnet
 */
public class RAHandler {
	
	private MangoBot bot;
	private Config cfg;
	private TelnetClient telnet;
	private PrintStream out;
	private InputStream in;
	
	public RAHandler (Config config, MangoBot bot) {
		this.bot = bot;
		this.cfg = config;
		this.telnet = null;
	}
	
	private void connectToConsole () throws Exception {
		this.telnet = new TelnetClient();
		this.telnet.connect(cfg.raHost, cfg.raPort);
		// From here on, each blocking read gives up with an exception after 10 seconds instead of
		// waiting forever.
		this.telnet.setSoTimeout(10000);
		this.in = this.telnet.getInputStream();
		this.out = new PrintStream(this.telnet.getOutputStream());
		this.out.println("USER " + cfg.raUser);
		this.out.flush();
		Thread.sleep(800);
		this.out.println("PASS " + cfg.raPass);
		this.out.flush();
		Thread.sleep(800);
		// Waits up to 10 s a read for the console's "+Logged in.". The text read is discarded.
		this.readUntil("+Logged in.");
	}
	
	private void disconnectFromConsole () throws Exception {
		this.telnet.disconnect();
		this.out = null;
		this.in = null;
	}
	
	public void sendBroadcast (String text) throws Exception {
		try {
			this.connectToConsole();
			Thread.sleep(800);
			this.out.println("broadcast " + text);
			this.out.flush();
		} finally {
			this.disconnectFromConsole();
		}
	}
	
	public void sendCommand (String cmd, String target) throws Exception {
		try {
			this.connectToConsole();
			Thread.sleep(800);
			this.out.println(cmd);
			this.out.flush();
			Thread.sleep(800);
			this.readLines(target);
		} finally {
			this.disconnectFromConsole();
		}
	}
	
	private String readUntil (String end) 
	throws Exception {
		StringBuffer buffer = new StringBuffer();
		int ch = in.read();
		while (ch != -1)
		{
			buffer.append((char) ch);
			// The cheap last-character test runs first, so the buffer is only turned into a string
			// when a match is possible.
			if (ch == end.charAt(end.length()-1) && buffer.toString().endsWith(end)) {
				return buffer.toString();
			}
			ch = in.read();
		}
		throw new Exception("The console closed the connection: " + buffer.toString().trim());
	}
	
	/**
	 * Reads the available console output and sends each line to the target
	 */
	private void readLines (String target) 
	throws Exception {
		StringBuffer buffer = new StringBuffer();
		while (this.in.available() > 0) {
			// When only one byte is left, a short pause gives the console time to send more before
			// available is checked again. Bytes become chars one at a time, and any text after the
			// last newline is not sent.
			if (this.in.available() == 1) {
				Thread.sleep(100);
			}
			char chr = (char) this.in.read();
			if (chr == '\n') {
				bot.sendLoggedMessage(target, buffer.toString());
				buffer.delete(0, buffer.length());
			} else {
				buffer.append(chr);
			}
		}
	}	
	
}
