package edu.jalvano.mangobot;

import java.util.ArrayList;
import java.util.HashMap;

import org.jibble.pircbot.Colors;
import org.jibble.pircbot.PircBot;
import org.jibble.pircbot.User;

/**
 * Main Mangobot class. Extends PircBot and will hook up and assign specified commands to the CommandHandler instance
 */
public class MangoBot extends PircBot {

	/**
	 * The handler and user manager are injected after construction, and run() refuses to connect
	 * until both are set.
	 */
	private CommandHandler cmdHandler = null;
	private Config cfg;
	private UserManager userMgr;
	private final static String VER = "v2.5";

	/**
	 * Constructor for Bot class
	 * @param config Config object initialized with bot configuration parameters
	 */
	public MangoBot (Config config) {
		this.cfg = config;
		this.userMgr = null;
		this.setName(this.cfg.botName);
		this.setLogin(this.cfg.botLogin);
		this.setVersion("MangoBot " + VER + " - Coded by botdev and based on PircBot 1.4.4 API");
	}
	
	/**
	 * Assigns the bot a CommandHandler instance so that commands can run
	 * @param handler CommandHandler instance that the bot will use
	 */
	public void setCmdHandler (CommandHandler handler) {
		this.cmdHandler = handler;
	}
	
	/**
	 * Assigns the bot a UserManager instance, so it can keep track of the users
	 * @param uMgr UserManager instance that the bot will use
	 */
	public void setUserManager (UserManager uMgr) {
		this.userMgr = uMgr;
	}
	
	/**
	 * Method that begins bot connection and join sequence.
	 * @throws Exception if the CommandHandler or UserManager is missing, or the connection fails
	 */
	public void run () throws Exception {
		this.setVerbose(cfg.verbose);
		if (this.cmdHandler == null) {
			throw new Exception("Error: CommandHandler not initialized");
		}
		if (this.userMgr == null) {
			throw new Exception("Error: UserManager not initialized");
		}
		this.log("Connecting to irc server...");
		// An empty serverPass selects the connect call without a server password.
		if (cfg.serverPass.length() > 0){
			this.connect(cfg.ircServer, cfg.ircPort, cfg.serverPass);
		} else {
			this.connect(cfg.ircServer, cfg.ircPort);
		}
	}

	/**
	 * This method is called whenever someone sends a message to a channel.
	 * @param channel      The channel to which the message was sent.
	 * @param sender       The nick of the person who sent the message.
	 * @param login        The login of the person who sent the message.
	 * @param hostname     The hostname of the person who sent the message.
	 * @param message      The actual message sent to the channel.
	 */
	@Override
	public void onMessage (String channel, String sender, String login, String hostname, String message) {
		// channel is null for private messages forwarded by onPrivateMessage. Those skip the
		// ignore list and logging but still reach command handling.
		if (channel != null && cfg.ignoredChans.contains(channel.toLowerCase())) {
			 return;
		}
		if (channel != null) {
			LogFactory.logMessage(channel, sender, message);
		}
		if (message.charAt(0) == cfg.cmdPrefix) {
			String command = "";
			String args = "";
			// The command is the text between the prefix and the first space, and args keeps the
			// leading space. For example, "!uptime r1" gives "uptime" and " r1".
			if (message.indexOf(" ") >= 0) {
				command = message.substring(1, message.indexOf(" "));
				args = message.substring(message.indexOf(" "));
			} else {
				command = message.substring(1);
				args = "";
			}
			if (Command.isCommand(command) && !Command.getCommand(command).isDisabled()) {
				this.cmdHandler.handle(Command.getCommand(command), args, channel, sender);
			} else {
				// Unknown and disabled commands are both answered by a notice to the sender.
				this.sendNotice(sender, Localization.format("Command.error.invalid", command));
			}
		}
	}

	/**
	 * This method is called whenever a private message is sent to the PircBot.
	 * @param sender       The nick of the person who sent the private message.
	 * @param login        The login of the person who sent the private message.
	 * @param hostname     The hostname of the person who sent the private message.
	 * @param message      The actual message.
	 */
	@Override
	public void onPrivateMessage (String sender, String login, String hostname, String message) {
		this.onMessage(null, sender, login, hostname, message);
	}

	/**
	 * This method is called whenever someone joins a channel.
	 * @param channel      The channel which somebody joined.
	 * @param sender       The nick of the user who joined the channel.
	 * @param login        The login of the user who joined the channel.
	 * @param hostname     The hostname of the user who joined the channel.
	 */
	@Override
	public void onJoin (String channel, String sender, String login, String hostname) {
		if (cfg.ignoredChans.contains(channel.toLowerCase())) {
			 return;
		}
		// The bot's own join is logged, but it gets no greeting, voice or offline messages.
		LogFactory.logJoin(channel, sender);
		if (sender.equals(this.getName())) {
			return;
		}
		if (cfg.greetMsg.length() != 0) {
			// The four realm status flags are passed to the greeting template in order.
			boolean[] stat = cmdHandler.getRealmStatus();
			this.sendNotice(sender, cfg.getGreetMsg(stat[0], stat[1], stat[2], stat[3]));
		}
		if (this.userMgr.needsAutovoice(sender, channel)) {
			// Voice is attempted even when the bot is not opped. The log line only records that it
			// is likely to fail.
			if (!this.isOpped(channel)) {
				this.log("Bot attempting to voice " + sender + " in " + channel + " but is not opped in that channel");
			}
			this.voice(channel, sender);
		}
		String greetMsg = this.userMgr.getGreetMsg(sender, channel);
		if (greetMsg != null) {
			this.sendLoggedMessage(channel, greetMsg);
		}
		this.userMgr.displayOfflineMsgs(sender);
	}

	/**
	 * This method is called whenever someone (usually us) is kicked from any of the channels that we are in.
	 * @param channel          The channel from which the recipient was kicked.
	 * @param kickerNick       The nick of the user who performed the kick.
	 * @param kickerLogin      The login of the user who performed the kick.
	 * @param kickerHostname   The hostname of the user who performed the kick.
	 * @param recipientNick    The unfortunate recipient of the kick.
	 * @param reason           The reason given by the user who performed the kick.
	 */
	@Override
	public void onKick (String channel, String kickerNick, String kickerLogin, String kickerHostname, String recipientNick, String reason) {
		LogFactory.logKick(channel, kickerNick, recipientNick, reason);
		// When the bot itself is kicked, it rejoins the channel, with the key of a "name key"
		// entry of channels.
		if (recipientNick.equalsIgnoreCase(this.getName())) {
			String entry = channel;
			for (String chan : cfg.channels) {
				if (chan.toLowerCase().startsWith(channel.toLowerCase() + " ")) {
					entry = chan;
				}
			}
			this.joinChannel(entry);
		}
	}

	/**
	 * This method is called whenever someone (usually us) changes nick in any of the channels that we are on.
	 * @param oldNick       The old nick.
	 * @param login         The login of the user.
	 * @param hostname      The hostname of the user.
	 * @param newNick       The new nick.
	 */
	@Override
	public void onNickChange (String oldNick, String login, String hostname, String newNick) {
		// A nick change with the bot's name on either side does not log the user out.
		if (!oldNick.equalsIgnoreCase(this.getName()) && !newNick.equalsIgnoreCase(this.getName())) {
			this.userMgr.logOut(oldNick);
		}
		
		// Channels are looked up under the new nick. If there are none, only offline messages are
		// shown.
		ArrayList<String> chans = this.userMgr.getUserChannels(newNick);
		if (chans.size() == 0) {
			this.userMgr.displayOfflineMsgs(newNick);
			return;
		}
		for (String chan : chans) {
			LogFactory.logNickChange(chan, oldNick, newNick);
			// The autovoice map is keyed by lower-cased nick and holds a single channel, so a nick
			// is re-voiced only in that channel.
			HashMap<String,String> avUsers = this.userMgr.getAutovoicedUsers();
			if (avUsers.containsKey(newNick.toLowerCase()) && avUsers.get(newNick.toLowerCase()).equalsIgnoreCase(chan) && !this.userMgr.isVoiced(newNick, chan)) {
				if (!this.isOpped(chan)) {
					this.log("Bot attempting to voice " + newNick + " in " + chan + " but is not opped in that channel");
				}
				this.voice(chan, newNick);
			}
		}
		this.userMgr.displayOfflineMsgs(newNick);
	}

	/**
	 * This method is called whenever someone (usually us) quits from the server.
	 * @param sourceNick    The nick of the user who quit from the server.
	 * @param sourceLogin   The login of the user who quit from the server.
	 * @param sourceHostname The hostname of the user who quit from the server.
	 * @param reason        The reason for quitting the server.
	 */
	@Override
	public void onQuit (String sourceNick, String sourceLogin, String sourceHostname, String reason) {
		if (!sourceNick.equalsIgnoreCase(this.getName())) {
			this.userMgr.logOut(sourceNick);
		}
	}
	
	/**
	 * This method handles all information sent by the IRC server. Primarily used to log quits in every channel the quitting user was in
	 * @param line Raw line sent by the irc server
	 */
	@Override
	protected void handleLine (String line) {
		// This runs before super.handleLine, so the quitting user's channels are read before the
		// library processes the QUIT and onQuit logs the user out.
		String cmd = line.split(" ")[1].toUpperCase();
		if (cmd.equals("QUIT")) {
			String nick = line.split(" ")[0];
			// The nick is the text between the leading ':' and '!'. For example, ":bob!b@host
			// QUIT" gives "bob".
			nick = nick.substring(1, nick.indexOf("!"));
			for (String chan : this.userMgr.getUserChannels(nick)) {
				LogFactory.logQuit(chan, nick);
			}
		}
		super.handleLine(line);	
	}
	
	/**
	 * This method is called whenever someone parts from a channel.
	 * @param channel    the channel which somebody parted from
	 * @param sender     the nick of the user who parted from the channel
	 * @param login      the login of the user who parted from the channel
	 * @param hostname   the hostname of the user who parted from the channel
	 */
	@Override
	public void onPart (String channel, String sender, String login, String hostname) {
		LogFactory.logPart(channel, sender);
	}

	/**
	 * This method is called whenever a ban is set in a channel we are in.
	 * @param channel 		The channel in which the ban is taking place.
	 * @param sourceNick	The nick of the user setting the ban.
	 * @param sourceLogin	The login of the user setting the ban.
	 * @param sourceHostname 	The hostname of the user setting the ban.
	 * @param hostmask		The hostmask of the user being banned.
	 */
	@Override
	public void onSetChannelBan (String channel, String sourceNick, String sourceLogin, String sourceHostname,	String hostmask) {
		LogFactory.logBan(channel,sourceNick,hostmask);
	}
	
	/**
	 * This method is called whenever a ban is revoked in a channel we are in.
	 * @param channel 		The channel in which the ban is taking place.
	 * @param sourceNick	The nick of the user removing the ban.
	 * @param sourceLogin	The login of the user removing the ban.
	 * @param sourceHostname 	The hostname of the user removing the ban.
	 * @param hostmask		The hostmask of the user being unbanned.
	 */
	@Override
	public void onRemoveChannelBan (String channel, String sourceNick, String sourceLogin, String sourceHostname, String hostmask) {
		LogFactory.logUnban(channel, sourceNick, hostmask);
	}
	
	/**
	 * This method is called whenever someone performs an action in a channel
	 * @param sender 		The nick of the user who performed the action
	 * @param login 		The login of the user who performed the action
	 * @param hostname 		The hostname of the user who performed the action
	 * @param target 		The target of the action, be it a channel or our nick
	 * @param action 		The action being performed (from a CTCP ACTION)
	 */
	@Override
	public void onAction (String sender, String login, String hostname, String target, String action) {
		// Actions sent directly to the bot are not logged.
		if (Defines.isChannelName(target)) {
			LogFactory.logAction(target, sender, action);
		}
	}

	/**
	 * This method is called whenever we get disconnected from the IRC server.
	 */
	@Override
	public void onDisconnect () {
		this.log(this.getName() + " has been disconnected, trying to reconnect...");
		LogFactory.logGlobalDisconnect(this.getName());
		// This retries until connected, sleeping reconnectDelay after each failure. The event
		// thread is blocked the whole time.
		while (!this.isConnected()) {
			try {
				this.reconnect();
			} catch (Exception e) {
				this.log("Error on reconnect, retrying in 30 seconds...");
				this.log("Error: " + e.getMessage());
				try {
					Thread.sleep(cfg.reconnectDelay);
				} catch (Exception ex) {
					this.log(e.getMessage());
				}
			}
		}
		this.log(this.getName() + " has successfully reconnected!");
	}



	/**
	 * First event on connection to irc server. Used for Q/NickServ authorization and to join channels or apply modes
	 */
	@Override
	public void onConnect () {
		if (cfg.botPass.length() > 0) {
			// loginType 1 and 2 send NickServ commands as raw lines, and 3 messages QuakeNet's Q
			// service. Any other value skips authentication.
			switch (cfg.loginType) {
			case 1:
				this.sendRawLine("NICKSERV IDENTIFY " + cfg.botPass);
				break;
			case 2:
				this.sendRawLine("NICKSERV LOGIN " + this.getName() + " " + cfg.botPass);
				break;
			case 3:
				this.sendMessage("Q@CServe.quakenet.org", "auth " + this.getName() + " " + cfg.botPass);
				break;
			default:
				break;
			}
		}
		// Each character of applyModes is set as its own user mode. For example, "ix" sends +i and
		// then +x.
		for (char c : cfg.applyModes.toCharArray()) {
			this.setMode(this.getName(), "+" + c);
		}
		for (String chan : cfg.channels) {
			// A channel entry of the form "name key" joins using the text after the first space as
			// the key.
			if (chan.contains(" ")) {
				String c = chan.substring(0, chan.indexOf(" "));
				String p = chan.substring(chan.indexOf(" ") + 1);
				this.joinChannel(c, p);
			} else {
				this.joinChannel(chan);
			}

		}
	}

	/**
	 * Determines whether MangoBot has op privileges on the specified channel
	 * @param channel Channel to be checked
	 * @return True if MangoBot is opped on the specified channel, false if not
	 */
	public boolean isOpped (String channel) {
		User[] users = this.getUsers(channel);
		if (users.length == 0) {
			return false;
		}
		for (User user : users) {
			if (user.getNick().equalsIgnoreCase(this.getName()) && user.isOp()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Pushes a message line to the console or to file for server resident applications (verbose mode, this method replicates PircBot's default behavior, non-verbose will log to file)
	 */
	@Override
	public void log (String line) {
		// With a Logger and non-verbose mode, lines go to file. Otherwise PircBot prints them as
		// usual.
		if (Logger.getInstance() != null && !cfg.verbose) {
			Logger.getInstance().logToFile(line);
		} else {
			super.log(line);
		}
	}
	
	/**
	 * Sends the specified message to the specified target while logging it. Allows color filtering if selected in the config
	 * @param target Target of the message (nick or channel)
	 * @param message Message string to be sent
	 */
	public void sendLoggedMessage (String target, String message) {
		// Only channel targets are logged, and the logged text keeps any colour codes that are
		// stripped from the sent message.
		if (Defines.isChannelName(target)) {
			LogFactory.logMessage(target, this.getName(), message);
		}
		if (cfg.disableColors) {
			message = Colors.removeFormattingAndColors(message);
		}
		super.sendMessage(target, message);
	}
	
	/**
	 * Sends the specified message as an action to the specified target while logging it
	 * @param target Target of the action (nick or channel)
	 * @param message Message string to be sent as an Action
	 */
	public void sendLoggedAction (String target, String message) {
		if (Defines.isChannelName(target)) {
			LogFactory.logAction(target, this.getName(), message);
		}
		super.sendAction(target, message);
	}
}
