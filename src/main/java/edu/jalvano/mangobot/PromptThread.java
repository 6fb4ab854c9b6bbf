/*
 * Reads console lines on its own thread and turns each one into an IRC action on the shared bot:
 * say, emote, join, part, op, deop or kick, each written as a keyword followed by a target and its
 * arguments. A command runs only while the bot is connected and while holding the bot's monitor.
 * Lines that arrive while the bot is offline, or that lack their arguments, are dropped.
 */
package edu.jalvano.mangobot;

import java.util.Scanner;

/**
 * Separate Thread for Prompt access to the bot (begins running if specified in the cfg file) 
 */
public class PromptThread extends Thread {
	private MangoBot bot;
	private Scanner reader;
	
	/**
	 * Default Constructor
	 * @param bot Bot that console commands are sent to
	 */
	public PromptThread (MangoBot bot) {
		this.bot = bot;
		this.reader = new Scanner(System.in);
		this.setName("PromptThread");
	}

	/**
	 * Reads console lines and executes say, emote, join, part, op, deop and kick commands
	 */
	@Override
	public void run () {
		boolean running = true;
		while (running) {
			String line = this.reader.nextLine();
			if (line == null) {
				continue;
			}
			try {
			// Holding the bot's lock keeps a console command from interleaving with other code
			// that synchronizes on the same bot.
			synchronized (this.bot) {
			if (this.bot.isConnected()) {
				if (line.startsWith("say ")) {
					line = line.substring(4);
					// A say line needs both a target and a message: "say #chan hi there" gives
					// target "#chan" and message "hi there", while a bare target is skipped.
					if (line.indexOf(" ") < 0) {
						continue;
					}
					String target = line.substring(0,line.indexOf(" "));
					String message = line.substring(line.indexOf(" ")+1);
					bot.sendLoggedMessage(target, message);
				} else if (line.startsWith("emote ")) {
					line = line.substring(6);
					if (line.indexOf(" ") < 0) {
						continue;
					}
					String channel = line.substring(0,line.indexOf(" "));
					String message = line.substring(line.indexOf(" ")+1);
					bot.sendLoggedAction(channel, message);
				} else if (line.startsWith("join ")) {
					String[] args = line.substring(5).split(" ");
					if (args[0].length() == 0) {
						continue;
					}
					if (args.length == 1) {
						bot.joinChannel(args[0]);
					} else {
						bot.joinChannel(args[0], args[1]);
					}
				} else if (line.startsWith("part ")) {
					bot.partChannel(line.substring(5));
				} else if (line.startsWith("op ")) {
					String[] args = line.substring(3).split(" ");
					if (args.length < 2) {
						continue;
					}
					bot.op(args[0], args[1]);
				} else if (line.startsWith("deop ")) {
					String[] args = line.substring(5).split(" ");
					if (args.length < 2) {
						continue;
					}
					bot.deOp(args[0], args[1]);
				} else if (line.startsWith("kick ")) {
					String[] args = line.substring(5).split(" ");
					if (args.length < 2) {
						continue;
					}
					if (args.length > 2) {
						// The reason is cut from the raw line rather than rebuilt from args, so
						// "kick #c bob go away" sends "go away" with its spacing kept.
						String msg = line.substring(("kick " + args[0] + " " + args[1] + " ").length());
						bot.kick(args[0], args[1], msg);
					} else {
						bot.kick(args[0], args[1]);
					}
				}
			}
			}
			} catch (Exception e) {
				// A failing command is printed, and the loop moves on to the next line.
				System.out.println(e.toString());
			}
		}
		
	}
}
