/*
 * Routes chat commands to one private handler per command and sends the results back as chat
 * messages. `handle` drops ignored senders and, for commands that act on a channel, takes the
 * channel from the first argument word. It then checks the sender's permission level and calls
 * `handle<Name>Command(String)` by reflection. Before any handler runs, `handle` stores the
 * current channel and sender in two fields, and every handler reads them from there. Handlers
 * fetch data from the database, remote-access, status-check, event and user helpers, then send
 * each returned line on its own. Replies go to the channel, or to the sender when the command came
 * by private message.
 */
package edu.jalvano.mangobot;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class CommandHandler {
	private Config cfg;
	private UserManager userMgr;
	private MangoBot bot;
	private DBHandler dbHandler;
	private RAHandler raHandler;
	private StatusChecker checker;
	private EventManager eventMgr;
	/**
	 * Channel for the command being handled. `handle` sets it before each handler call. Null means
	 * the command came by private message, and every handler uses that to choose between a channel
	 * reply and a reply to the sender. For channel-parameter commands it holds the channel named
	 * in the arguments instead.
	 */
	private String currChannel;
	/**
	 * Nick of the user whose command is being handled. `handle` sets it before calling a handler.
	 * Syntax and permission notices go to this nick.
	 */
	private String currSender;
	
	/**
	 * Creates a new CommandHandler object which takes a config, a user manager, a MangoBot instance,
	 * a DBHandler instance, an RAHandler instance, a status checker and an event manager as parameters.
	 *
	 */
	public CommandHandler(Config config, UserManager uMgr, MangoBot bot, DBHandler dbHandler, RAHandler raHandler, StatusChecker checker, EventManager eMgr) {
		this.bot = bot;
		this.cfg = config;
		this.userMgr = uMgr;
		// Start as empty strings, not null, until the first `handle` call sets them.
		this.currChannel = "";
		this.currSender = "";
		this.dbHandler = dbHandler;
		this.raHandler = raHandler;
		this.checker = checker;
		this.eventMgr = eMgr;
	}
	
	/**
	 * Randomly chooses a slap from the slaps List, replaces $target$ with the target's name and returns it.
	 */
	private String getSlap(String target) {
		target = target.trim();
		// `Math.random()` is in [0, 1), so the truncated product is a valid index from 0 to
		// size-1. For example, 4 slaps and a random 0.8 give 3.2, which truncates to index 3. An
		// empty list makes `get` throw, and `handle`'s catch reports that as a generic error.
		int ranNum = (int) (Math.random() * cfg.slaps.size());
		String result = cfg.slaps.get(ranNum);
		// Replaces every occurrence of the placeholder, so a template may name the target more
		// than once.
		result = result.replace("$target$", target);
		return result;
	}
	
	/**
	 * Returns a message to a target user or channel regarding a SQLException
	 * @param e (SQLException) SQLException to be shown
	 * @param target (String) Target to send the message to
	 */
	private void showDBException(SQLException e, String target) {
		// Two connection failures get a fixed short text found by substring match. Any other SQL
		// error is shown with its full message after the same prefix.
		if (e.getMessage().contains("Connection timed out: connect")) {
			bot.sendLoggedMessage(target, "DB Error: Connection timed out: connect");
		} else if (e.getMessage().contains("Connection refused: connect")) {
			bot.sendLoggedMessage(target, "DB Error: Connection refused: connect");
		} else {
			bot.sendLoggedMessage(target, "DB Error: " + e.getMessage());
		}
	}
	
	/**
	 * Returns the status for realm1, realm2, realm3 and realm4
	 * @return a boolean array containing the result of the status check for realm1, realm2, realm3 and realm4
	 */
	public boolean[] getRealmStatus() {
		// The four checks run in order, and index 0 to 3 matches realm1 to realm4.
		// `handleCheckCommand` passes them by position to `getTopicText`, so the order must stay
		// the same.
		return new boolean[] {
			checker.check(cfg.realm1),
			checker.check(cfg.realm2),
			checker.check(cfg.realm3),
			checker.check(cfg.realm4)
		};
	}
	
	/**
	 * Handles commands
	 * @param cmd (Command) the Command entry with various details about the command
	 * @param args (String) the arguments sent with the command
	 * @param channel (String) the channel from which the command was sent (null if command was received via PM)
	 * @param sender (String) the nick of the user who used the command
	 */
	public void handle(Command cmd, String args, String channel, String sender) {
		// The ignore list holds lowercase nicks (`handleIgnoreCommand` adds them lowercased), so
		// the sender is lowercased before the lookup. Super users are never blocked, even if
		// listed.
		if (userMgr.getIgnoredUsers().contains(sender.toLowerCase()) && !userMgr.isSuperUser(sender))
			return;
		
		// The fields must be set before the handler is invoked, because handlers take no channel
		// or sender parameter and read these fields instead.
		currChannel = channel;
		currSender = sender;
		args = args.trim();
		
		// if the command is sent in the channel and requires a channel parameter, 
		// use the first word as the channel
		if (cmd.getName().equals("say") || cmd.getName().equals("emote") ||
				cmd.getName().equals("slap") || cmd.getName().equals("op") ||
				cmd.getName().equals("deop") || cmd.getName().equals("kick") ||
				cmd.getName().equals("ban") || cmd.getName().equals("unban") ||
				cmd.getName().equals("refresh")) {
			// For these commands the channel is always the first argument word, even when the
			// command was typed in a channel or by private message. For example, "say #chan hello"
			// gives currChannel "#chan" and leaves "hello" to be passed on.
			currChannel = args.split(" ")[0];
			// Empty args split into a single empty string, so a missing channel shows up here as
			// "".
			if (currChannel.equals("")) {
				bot.sendNotice(currSender, Localization.format("Command.error.syntax", cmd.getSyntax()));
				return;
			}
			// The channel is the first word, so `indexOf` finds it at 0 and the remainder starts
			// just after it. For "#chan hello", 0 + 5 gives " hello", which trims to "hello".
			args = args.substring(args.indexOf(currChannel) + currChannel.length()).trim();
		}
		
		// check whether the user has the needed permission level
		// i.e. if the command's level is higher than the user's level
		if (cmd.getLevel() > userMgr.getCmdPermission(currSender, currChannel)) {
			// Registered users who lack the level are told to log in, unless the command needs
			// SUPER and they are not a super user. Unknown users are simply refused.
			if (userMgr.isUser(currSender)) {
				if (cmd.getLevel() == Command.SUPER && !userMgr.isSuperUser(currSender))
					bot.sendNotice(currSender, Localization.getString("Command.error.notallowed"));
				else
					bot.sendNotice(currSender, Localization.getString("Command.error.login"));
			}
			else {
				bot.sendNotice(currSender, Localization.getString("Command.error.notallowed"));
			}
			return;
		}
		
		try {
			// `getDeclaredMethod` also finds private methods, and the call is made from inside
			// this class. So every handler can stay private, but it must take exactly one String
			// parameter.
			Class<? extends CommandHandler> cls = getClass();
			// we use reflection to get the method for the command we need and run(invoke) it.
			// the method's name has to follow the following format: "handleCOMMANDNAMECommand"
			// (note that command names will be changed to reflect that format:
			// the first character will be converted to uppercase and the rest to lowercase)
			String cmdName = cmd.getName().substring(0, 1).toUpperCase() + 
					cmd.getName().substring(1).toLowerCase();
			cls.getDeclaredMethod("handle" + cmdName + "Command", String.class).invoke
				(this, args);
		} catch (Exception e) {
			LogFactory.logExceptionToConsole(e);
			bot.sendNotice(sender, Localization.getString("Command.error.error"));
		}
		return;
	}
	
	/** Handles the slap command */
	private void handleSlapCommand(String args) {
		// By now args is trimmed and stripped of the channel word, so only the slap target is
		// left.
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("slap").getSyntax()));
			return;
		}
		bot.sendLoggedAction(currChannel, getSlap(args));
	}
	
	/** Handles the check command */
	private void handleCheckCommand(String args) {
		// Ignores its arguments. It runs a fresh status check on all four realms and sends the
		// formatted topic text as a normal message.
		String target = (currChannel == null ? currSender : currChannel);
		boolean[] stat = getRealmStatus();
		bot.sendLoggedMessage(target, cfg.getTopicText(stat[0], stat[1], stat[2], stat[3]));
	}
	
	/** Handles the say command */
	private void handleSayCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("say").getSyntax()));
			return;
		}
		bot.sendLoggedMessage(currChannel, args.trim());
	}
	
	/** Handles the emote command */
	private void handleEmoteCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("emote").getSyntax()));
			return;
		}
		bot.sendLoggedAction(currChannel, args.trim());
	}
	
	/** Handles the players command */
	private void handlePlayersCommand(String args) {
		String target = (currChannel == null ? currSender : currChannel);
		// Accepted forms are "level N", "alliance" or "horde", "alliance level N" or "horde level
		// N", and anything else, which lists everyone. An empty string still splits into one empty
		// element, so arg[0] is always present.
		String[] arg = args.split(" ");
		try {
			String[] players = null;
			
			if (arg.length > 0 && (arg[0].equalsIgnoreCase("alliance") ||
									arg[0].equalsIgnoreCase("horde") ||
									arg[0].equalsIgnoreCase("level"))) {
				if (arg[0].equalsIgnoreCase("level")) {
					// A "level" filter needs a number after it. A missing number is a syntax
					// error, and a non-numeric one is caught below as a `NumberFormatException`.
					if (arg.length < 2) {
						bot.sendLoggedMessage(target, Localization.format("Command.error.syntax", Command.getCommand("players").getSyntax()));
						return;
					}
					players = dbHandler.getOnlinePlayers(arg[0], Integer.parseInt(arg[1])).split("\\,");
				}
				else {
					if (arg.length > 2 && arg[1].equalsIgnoreCase("level")) {
						// Faction and level are passed as one combined filter string, such as
						// "horde level", together with the parsed level.
						players = dbHandler.getOnlinePlayers(arg[0] + " " + arg[1], Integer.parseInt(arg[2])).split("\\,");
					}
					else {
						// Level 0 goes with a faction-only or no-filter query.
						players = dbHandler.getOnlinePlayers(arg[0], 0).split("\\,");
					}
				}
			}
			else {
				players = dbHandler.getOnlinePlayers(null, 0).split("\\,");
			}
			
			// Ceiling division gives the number of output lines. For example, 25 players at 10 per
			// line give (25 + 9) / 10 = 3 lines.
			String[] results = new String[(players.length + cfg.playersPerLine - 1) / cfg.playersPerLine];
			for (int i = 0; i < results.length; i++)
				results[i] = "";
			int j = 0;
			for (int i = 1; i <= players.length; i++) {
				// Entries are appended as they came from the comma split; the commas themselves
				// were removed by `split`.
				results[j] += players[i-1];
				if (i % cfg.playersPerLine == 0)
					j++;
			}
			
			for (String s : results) {
				bot.sendLoggedMessage(target, s);
			}
		} catch (SQLException e) {
			showDBException(e, target);
		} catch (NumberFormatException e) {
			bot.sendLoggedMessage(target, Localization.format("Command.error.syntax", Command.getCommand("players").getSyntax()));
		}
	}
	
	/** Handles the commands command */
	private void handleCommandsCommand(String args) {
		// Builds "prefix + name, name, ...". Only commands that are enabled and at or below the
		// caller's level for the current channel are listed.
		String result = Localization.getString("Command.commands.prefix");
		// iterate through all the commands available
		int permission = userMgr.getCmdPermission(currSender, currChannel);
		for (Command cmd : Command.getCommands()) {
			// add each command the user has permission to use
			if (cmd.getLevel() <= permission && !cmd.isDisabled())
				result += cmd.getName() + ", ";
		}
		// Cutting at the last comma drops the trailing ", ". For example, "say, check, " becomes
		// "say, check".
		bot.sendNotice(currSender, result.substring(0, result.lastIndexOf(",")));
	}
	
	/** Handles the broadcast command */
	private void handleBroadcastCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("broadcast").getSyntax()));
			return;
		}
		String target = (currChannel == null ? currSender : currChannel);
		
		try {
			// On success the confirmation goes privately to the sender. A failure goes to the
			// reply target with the exception message.
			raHandler.sendBroadcast(args);
			bot.sendNotice(currSender, Localization.getString("Command.broadcast.sent"));
		} catch (Exception e) {
			bot.sendLoggedMessage(target, "Telnet Error: " + e.getMessage());
		}
	}
	
	/** Handles the console command */
	private void handleConsoleCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("console").getSyntax()));
			return;
		}
		String target = (currChannel == null ? currSender : currChannel);
		
		try {
			// The reply target is passed along with the console command. Only errors raised here
			// are reported by this method.
			raHandler.sendCommand(args, target);
		} catch (Exception e) {
			bot.sendLoggedMessage(target, "Telnet Error: " + e.getMessage());
		}
	}
	
	/** Handles the login command */
	private void handleLoginCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("login").getSyntax()));
			return;
		}
		// Login works only by private message, because in a channel the password argument would be
		// visible to everyone.
		if (currChannel != null) {
			bot.sendLoggedMessage(currChannel, Localization.getString("Command.error.pm"));
			return;
		}
		userMgr.logIn(currSender, args);
	}
	
	/** Handles the join command */
	private void handleJoinCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("join").getSyntax()));
			return;
		}
		// The argument is passed as-is as the channel to join. `handlePartCommand` does the same
		// for leaving.
		bot.joinChannel(args);
	}
	
	/** Handles the part command */
	private void handlePartCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("part").getSyntax()));
			return;
		}
		bot.partChannel(args);
	}
	
	/** Handles the update command */
	private void handleUpdateCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("update").getSyntax()));
			return;
		}
		// The argument is the channel whose topic is set. The topic text uses the same four realm
		// checks as `getRealmStatus`.
		bot.setTopic(args, cfg.getTopicText(
			checker.check(cfg.realm1),
			checker.check(cfg.realm2),
			checker.check(cfg.realm3),
			checker.check(cfg.realm4)
		));
	}
	
	/** Handles the item command */
	private void handleItemCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("item").getSyntax()));
			return;
		}
		String target = (currChannel == null ? currSender : currChannel);
		
		try {
			String[] lines = null;
			
			// The name counts as quoted when its first and last characters are each a single or
			// double quote; the two do not have to match. The quotes are removed and `true` asks
			// for an exact lookup. For example, 'Hearthstone' is looked up exactly as Hearthstone.
			if ((args.charAt(0) == '"' || args.charAt(0) == '\'') && (args.charAt(args.length() -1 ) == '"' || args.charAt(args.length() - 1) == '\'')) {
				args = args.substring(1, args.length() - 1);
				// The database result is one string with newline-separated lines, and each line is
				// sent as its own message.
				lines = dbHandler.getObjectInfo(args, DBHandler.ITEM, true).split("\n");
			}
			else lines = dbHandler.getObjectInfo(args, DBHandler.ITEM, false).split("\n");
			
			for (String line : lines) {
				bot.sendLoggedMessage(target, line);
			}
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the gameobject command */
	private void handleGameobjectCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("gameobject").getSyntax()));
			return;
		}
		String target = (currChannel == null ? currSender : currChannel);
		
		try {
			String[] lines = null;
			// Same quoting rule as the item command: quoted means an exact name lookup, anything
			// else is passed with `false`.
			if ((args.charAt(0) == '"' || args.charAt(0) == '\'') && (args.charAt(args.length() - 1) == '"' || args.charAt(args.length() - 1) == '\'')) {
				args = args.substring(1, args.length() - 1);
				lines = dbHandler.getObjectInfo(args, DBHandler.GAMEOBJECT, true).split("\n");
			}
			else lines = dbHandler.getObjectInfo(args, DBHandler.GAMEOBJECT, false).split("\n");
			
			for (String line : lines) {
				bot.sendLoggedMessage(target, line);
			}
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the creature command */
	private void handleCreatureCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("creature").getSyntax()));
			return;
		}
		String target = (currChannel == null ? currSender : currChannel);
		
		try {
			String[] lines = null;
			// Same quoting rule and line-by-line reply as the item command, for creatures.
			if ((args.charAt(0) == '"' || args.charAt(0) == '\'') && (args.charAt(args.length() -1) == '"' || args.charAt(args.length() -1) == '\'')) {
				args = args.substring(1, args.length() - 1);
				lines = dbHandler.getObjectInfo(args, DBHandler.CREATURE, true).split("\n");
			}
			else lines = dbHandler.getObjectInfo(args, DBHandler.CREATURE, false).split("\n");
			
			for (String line : lines) {
				bot.sendLoggedMessage(target, line);
			}
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the quest command */
	private void handleQuestCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("quest").getSyntax()));
			return;
		}
		String target = (currChannel == null ? currSender : currChannel);
		
		try {
			String[] lines = null;
			// Same quoting rule and line-by-line reply as the item command, for quests.
			if ((args.charAt(0) == '"' || args.charAt(0) == '\'') && (args.charAt(args.length() -1) == '"' || args.charAt(args.length() - 1) == '\'')) {
				args = args.substring(1, args.length() - 1);
				lines = dbHandler.getObjectInfo(args, DBHandler.QUEST, true).split("\n");
			}
			else lines = dbHandler.getObjectInfo(args, DBHandler.QUEST, false).split("\n");
			
			for (String line : lines) {
				bot.sendLoggedMessage(target, line);
			}
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the help command */
	private void handleHelpCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("help").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		// Commands that are disabled or above the caller's level get the same "not found" reply as
		// unknown names, so help never reveals them.
		if (Command.isCommand(args) && !Command.getCommand(args).isDisabled() && Command.getCommand(args).getLevel() <=
				userMgr.getCmdPermission(currSender, currChannel)) {
			Command cmd = Command.getCommand(args);
			String msg = cmd.getSyntax() + " - " + cmd.getHelpText();
			if (cmd.getAliases().length > 0) {
				msg += " (" + Localization.getString("Command.help.aliases");
				for (String alias : cmd.getAliases())
					msg += alias + ", ";
				// Removes the trailing ", " after the last alias and closes the bracket. For
				// aliases s and sl this gives " (prefix s, sl)".
				msg = msg.substring(0, msg.length() - 2) + ")";
			}
			bot.sendLoggedMessage(target, msg);
		}
		else bot.sendLoggedMessage(target, Localization.format("Command.help.notfound", args));
	}
	
	/** Handles the info command */
	private void handleInfoCommand(String args) {
		String target = (currChannel == null ? currSender : currChannel);
		
		try {
			// Takes no arguments. Sends the database's one-string info summary as a single
			// message.
			String result = dbHandler.getInfo();
			bot.sendLoggedMessage(target, result);
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the acct command */
	private void handleAcctCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("acct").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		try {
			String[] lines = null;
			
			// Quoted account names are looked up exactly, unquoted ones with `false`, using the
			// same quote rule as the item command.
			if ((args.charAt(0) == '"' || args.charAt(0) == '\'') && (args.charAt(args.length() -1) == '"' || args.charAt(args.length() -1) == '\'')) {
				args = args.substring(1, args.length() - 1);
				lines = dbHandler.getAcctInfo(args, true).split("\n");
			}
			else lines = dbHandler.getAcctInfo(args, false).split("\n");
			
			for (String line : lines) {
				bot.sendLoggedMessage(target, line);
			}
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the char command */
	private void handleCharCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("char").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		try {
			String[] lines = null;
			
			// Character lookup uses the same quote rule and reply loop as the account command.
			if ((args.charAt(0) == '"' || args.charAt(0) == '\'') && (args.charAt(args.length() -1) == '"' || args.charAt(args.length() -1) == '\'')) {
				args = args.substring(1, args.length() - 1);
				lines = dbHandler.getCharInfo(args, true).split("\n");
			}
			else lines = dbHandler.getCharInfo(args, false).split("\n");
			
			for (String line : lines) {
				bot.sendLoggedMessage(target, line);
			}
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the op command */
	private void handleOpCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("op").getSyntax()));
			return;
		}
		// currChannel here is the channel word taken from the arguments in `handle`, and args is
		// the rest. The deop, ban and unban handlers work the same way.
		bot.op(currChannel, args);
	}
	
	/** Handles the deop command */
	private void handleDeopCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("deop").getSyntax()));
			return;
		}
		bot.deOp(currChannel, args);
	}
	
	/** Handles the kick command */
	private void handleKickCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("kick").getSyntax()));
			return;
		}
		// The first word is the nick and the rest, if any, is the kick reason. For "bob spamming
		// links", the nick is bob and the reason is "spamming links".
		String user = args.split(" ")[0];
		
		String msg = "";
		if (args.indexOf(" ") >= 0)
			msg += args.substring(args.indexOf(user) + user.length() + 1);
		
		// Users who are logged in to the bot cannot be kicked unless the config allows it.
		if (!cfg.allowKickLoggedIn && userMgr.isLoggedIn(user)) {
			bot.sendNotice(currSender, Localization.getString("Command.kick.notallowed"));
			return;
		}
		
		// Without a reason the kick call without a message is used.
		if (!msg.equals(""))
			bot.kick(currChannel, user, msg);
		else
			bot.kick(currChannel, user);
	}
	
	/** Handles the ban command */
	private void handleBanCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("ban").getSyntax()));
			return;
		}
		bot.ban(currChannel, args);
	}
	
	/** Handles the unban command */
	private void handleUnbanCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("unban").getSyntax()));
			return;
		}
		bot.unBan(currChannel, args);
	}
	
	/** Handles the reload command */
	private void handleReloadCommand(String args) {
		String target = currChannel == null ? currSender : currChannel;

		// A true or false result from reloading all config picks the success or error message.
		if (cfg.reloadAll()) {
			bot.sendLoggedMessage(target, Localization.getString("Command.reload.success"));
		}
		else bot.sendLoggedMessage(target, Localization.getString("Command.reload.error"));
	}
	
	/** Handles the top command */
	private void handleTopCommand(String args) {
		// The first word is either a count N or a rank range "A-B", and the rest of the text is
		// the ranking type. At least two words are required.
		String[] arg = args.split(" ");
		if (arg.length < 2) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("top").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		int start = 0, count = 0;
		int dash = arg[0].indexOf("-");
		try {
			if (dash >= 0) {
				// Converts the 1-based start rank to a 0-based offset, clamped at 0. For "5-10"
				// start is 4 and count is 10 - 4 = 6, meaning ranks 5 to 10. For "0-3" start is
				// clamped from -1 to 0 and count is 3.
				start = Integer.parseInt(arg[0].substring(0, dash)) - 1;
				if (start < 0)
					start = 0;
				// For a plain count such as "10", start stays 0. A leading dash like "-5" leaves
				// an empty start number, which fails parsing and gives the syntax reply.
				count = Integer.parseInt(arg[0].substring(dash + 1)) - start;
			}
			else
				count = Integer.parseInt(arg[0]);
		} catch (NumberFormatException e) {
			bot.sendLoggedMessage(target, Localization.format("Command.error.syntax", Command.getCommand("top").getSyntax()));
			return;
		}
		
		// A reversed range such as "10-5" gives start 9 and count -4, and is rejected here.
		if (count <= 0) {
			bot.sendLoggedMessage(target, Localization.format("Command.error.syntax", Command.getCommand("top").getSyntax()));
			return;
		}
		
		// Everything after the first space is the type, so multi-word types such as "played time"
		// or "account time" can match.
		String type = args.substring(args.indexOf(" ") + 1);
		
		try {
			String[] lines;
			// Types are tried in order: gold, played time, player race, player class, faction,
			// honor, then account time. Race and class names are recognised by the shared
			// `Defines` lookups.
			if (type.equalsIgnoreCase("gold") || type.equalsIgnoreCase("money"))
				lines = dbHandler.getTopGold(start, count).split("\n");
			else if (type.equalsIgnoreCase("playedtime") || type.equalsIgnoreCase("played") || type.equalsIgnoreCase("played time"))
				lines = dbHandler.getTopPlayed(start, count).split("\n");
			else if (Defines.isPlayerRace(type))
				lines = dbHandler.getTopRace(type, start, count).split("\n");
			else if (Defines.isPlayerClass(type))
				lines = dbHandler.getTopClass(type, start, count).split("\n");
			else if (type.equalsIgnoreCase("alliance"))
				lines = dbHandler.getTopFaction(true, start, count).split("\n");
			else if (type.equalsIgnoreCase("horde"))
				lines = dbHandler.getTopFaction(false, start, count).split("\n");
			else if (type.equalsIgnoreCase("honor"))
				lines = dbHandler.getTopHonor(start, count).split("\n");
			else if (type.equalsIgnoreCase("accttime") || type.equalsIgnoreCase("acct time")
						|| type.equalsIgnoreCase("account time"))
				lines = dbHandler.getTopPlayedAccount(start, count).split("\n");
			else {
				bot.sendLoggedMessage(target, Localization.format("Command.top.invalidtype", type));
				return;
			}
		
			// The size limit is checked on the returned lines, after the query has run. Too many
			// lines give only a count message and none of the results.
			if (lines.length > cfg.maxTopResults) {
				bot.sendLoggedMessage(target, Localization.format("Command.top.toomanyresults", lines.length));
				return;
			}
			
			for (String line : lines) {
				bot.sendLoggedMessage(target, line);
			}
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the changepass command */
	private void handleChangepassCommand(String args) {
		String[] arg = args.split(" ");
		if (arg.length < 2) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("changepass").getSyntax()));
			return;
		}
		if (currChannel != null) {
			bot.sendLoggedMessage(currChannel, Localization.getString("Command.error.pm"));
			return;
		}
		// The first two words are passed along with the sender. Like login, this only works by
		// private message so the values are never posted in a channel.
		userMgr.changePassword(currSender, arg[0], arg[1]);
	}
	
	/** Handles the autobroadcast command */
	private void handleAutobroadcastCommand(String args) {
		// Requires a space that is not the first character, so there is both a number and a
		// message. For "300 Server restart" the number is 300 and the message is "Server restart".
		if (args.length() == 0 || !(args.indexOf(" ") > 0)) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("autobroadcast").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		try {
			int delay = Integer.parseInt(args.substring(0, args.indexOf(" ")));
			
			String msg = args.substring(args.indexOf(" ")).trim();
			// The event gets the event manager and the remote-access handler, which it uses to
			// send the broadcast when it fires.
			eventMgr.addEvent(new AutoBroadcastEvent(eventMgr, msg, delay, raHandler));
			bot.sendLoggedMessage(target, Localization.getString("Command.autobroadcast.successful"));
		} catch (NumberFormatException e) {
			bot.sendLoggedMessage(target, Localization.getString("Command.autobroadcast.badvalue"));
		}
	}
	
	/** Handles the listevents command */
	private void handleListeventsCommand(String args) {
		String target = (currChannel == null ? currSender : currChannel);
		bot.sendLoggedMessage(target, Localization.getString("Command.listevents.prefix"));
		// The prefix line is always sent first, then either a "none" line or one "id - name" line
		// per event.
		if (eventMgr.getEvents().isEmpty()) {
			bot.sendLoggedMessage(target, Localization.getString("Msgs.general.none"));
			return;
		}
		for (Event e : eventMgr.getEvents()) {
			bot.sendLoggedMessage(target, e.getID() + " - " + e.getName());
		}
	}
	
	/** Handles the delevent command */
	private void handleDeleventCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("delevent").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);

		try {
			int id = Integer.parseInt(args);
			
			// The ID is checked first, so an unknown ID gives a "not found" reply instead of a
			// cancel attempt.
			if (eventMgr.containsEventByID(id)) {
				eventMgr.cancelEventByID(id);
				bot.sendLoggedMessage(target, Localization.getString("Command.delevent.deleted"));
			}
			else bot.sendLoggedMessage(target, Localization.format("Command.delevent.notfound", id));
		} catch (NumberFormatException e) {
			bot.sendLoggedMessage(target, Localization.getString("Command.error.invalidid"));
		}
	}
	
	/** Handles the uptime command */
	private void handleUptimeCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("uptime").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		// The argument is passed to the status checker, and its text is sent back unchanged.
		bot.sendLoggedMessage(target, checker.getUptime(args));
	}
	
	/** Handles the autovoice command */
	private void handleAutovoiceCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("autovoice").getSyntax()));
			return;
		}
		
		// Works only in a channel, because the voice entry records the channel it was typed in.
		if (currChannel == null) {
			bot.sendLoggedMessage(currSender, Localization.getString("Command.error.channel"));
			return;
		}
		
		// Allowed for users who are opped in this channel or logged in to the bot.
		if (!userMgr.isOpped(currSender, currChannel) && !userMgr.isLoggedIn(currSender)) {
			bot.sendNotice(currSender, Localization.getString("Command.error.notallowed"));
			return;
		}
		
		HashMap<String, String> avUsers = userMgr.getAutovoicedUsers();
		// Toggles the entry for the lowercased nick, which maps to a single channel. If the nick
		// already has an entry, it is removed whatever channel it names.
		if (!avUsers.containsKey(args.toLowerCase())) {
			avUsers.put(args.toLowerCase(), currChannel);
			bot.sendLoggedMessage(currChannel, Localization.format("Command.autovoice.add", args, currChannel));
			// When the nick is added, it is also voiced at once if it is not voiced already.
			if (!userMgr.isVoiced(args, currChannel))
				bot.voice(currChannel, args);
		}
		else {
			avUsers.remove(args.toLowerCase());
			bot.sendLoggedMessage(currChannel, Localization.format("Command.autovoice.del", args, currChannel));
		}
		
		// The users are saved after both adding and removing, so the toggle is persisted.
		userMgr.saveUsers();
	}
	
	/** Handles the ignore command */
	private void handleIgnoreCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("ignore").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		// Super users cannot be added to the ignore list.
		if (userMgr.isSuperUser(args)) {
			bot.sendLoggedMessage(target, Localization.getString("Command.ignore.notallowed"));
			return;
		}
		
		ArrayList<String> ignoredUsers = userMgr.getIgnoredUsers();
		// Toggles the lowercased nick, matching the lowercase lookup in `handle`.
		if (!ignoredUsers.contains(args.toLowerCase())) {
			ignoredUsers.add(args.toLowerCase());
			bot.sendLoggedMessage(target, Localization.format("Command.ignore.add", args));
		}
		else {
			ignoredUsers.remove(args.toLowerCase());
			bot.sendLoggedMessage(target, Localization.format("Command.ignore.del", args));
		}
		userMgr.saveUsers();
	}
	
	/** Handles the guild command */
	private void handleGuildCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("guild").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		try {
			String[] lines = null;
			
			// Guild names use the same quote rule and line-by-line reply as the account command.
			if ((args.charAt(0) == '"' || args.charAt(0) == '\'') && (args.charAt(args.length() -1) == '"' || args.charAt(args.length() -1) == '\'')) {
				args = args.substring(1, args.length() - 1);
				lines = dbHandler.getGuildInfo(args, true).split("\n");
			}
			else lines = dbHandler.getGuildInfo(args, false).split("\n");
			
			for (String line : lines) {
				bot.sendLoggedMessage(target, line);
			}
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the greetmsg command */
	private void handleGreetmsgCommand(String args) {
		String[] arg = args.split(" ");
		if (arg.length < 2) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("greetmsg").getSyntax()));
			return;
		}
		
		if (currChannel == null) {
			bot.sendLoggedMessage(currSender, Localization.getString("Command.error.channel"));
			return;
		}
		
		// The first word is the nick and the rest is the greeting. For "alice Welcome back!" the
		// nick is alice and the message is "Welcome back!".
		String nick = arg[0];
		String msg = args.substring(args.indexOf(nick) + nick.length() + 1);
		
		if (!userMgr.isOpped(currSender, currChannel) && !userMgr.isLoggedIn(currSender)) {
			bot.sendNotice(currSender, Localization.getString("Command.error.notallowed"));
			return;
		}
		
		HashMap<String, String> greetMsgs = userMgr.getGreetMsgs();
		if (!greetMsgs.containsKey(nick.toLowerCase())) {
			// The stored value is the channel, a space, then the message, such as "#c Welcome
			// back!". The key is the lowercased nick.
			greetMsgs.put(nick.toLowerCase(), currChannel + " " + msg);
			bot.sendLoggedMessage(currChannel, Localization.format("Command.greetmsg.saved", nick, currChannel));
		}
		else {
			// An existing greeting for the nick is replaced, even if it was set for another
			// channel, and the reply says "updated" instead of "saved".
			greetMsgs.remove(nick.toLowerCase());
			greetMsgs.put(nick.toLowerCase(), currChannel + " " + msg);
			bot.sendLoggedMessage(currChannel, Localization.format("Command.greetmsg.updated", nick, currChannel));
		}
		userMgr.saveUsers();
	}
	
	/** Handles the delgreetmsg command */
	private void handleDelgreetmsgCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("delgreetmsg").getSyntax()));
			return;
		}
		
		if (currChannel == null) {
			bot.sendLoggedMessage(currSender, Localization.getString("Command.error.channel"));
			return;
		}
		
		if (!userMgr.isOpped(currSender, currChannel) && !userMgr.isLoggedIn(currSender)) {
			bot.sendNotice(currSender, Localization.getString("Command.error.notallowed"));
			return;
		}
		
		HashMap<String, String> greetMsgs = userMgr.getGreetMsgs();
		// Removal is by nick alone, whatever channel the stored greeting names. A nick without a
		// greeting gets a "none set" reply and nothing is saved.
		if (!greetMsgs.containsKey(args.toLowerCase())) {
			bot.sendLoggedMessage(currChannel, Localization.format("Command.delgreetmsg.noneset", args));
			return;
		}
		greetMsgs.remove(args.toLowerCase());
		bot.sendLoggedMessage(currChannel, Localization.format("Command.delgreetmsg.removed", args));
		userMgr.saveUsers();
	}
	
	/** Handles the gmlist command */
	private void handleGmlistCommand(String args) {
		String target = (currChannel == null ? currSender : currChannel);
		
		try {
			// Takes no arguments. Each line of the game master list is sent as its own message.
			String[] lines = dbHandler.getGMList().split("\n");
			for (String line : lines) {
				bot.sendLoggedMessage(target, line);
			}
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the loot command */
	private void handleLootCommand(String args) {
		String[] arg = args.split(" ");
		if (arg.length == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("loot").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		// A numeric first word selects the one-argument loot lookup. Otherwise the first word is a
		// type (c/creature, g/gameobject, i/item), followed by an ID and an optional third number.
		boolean all = true;
		try {
			Integer.parseInt(arg[0]);
		} catch (NumberFormatException e) {
			all = false;
		}
		
		try {
			if (all) {
				bot.sendLoggedMessage(target, dbHandler.getLootInfo(Integer.parseInt(arg[0])));
				return;
			}
			else {
				if (arg.length < 2) {
					bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("loot").getSyntax()));
					return;
				}
				int choice = -1;
				if (arg[0].equalsIgnoreCase("c") || arg[0].equalsIgnoreCase("creature"))
					choice = DBHandler.CREATURE;
				else if (arg[0].equalsIgnoreCase("g") || arg[0].equalsIgnoreCase("gameobject"))
					choice = DBHandler.GAMEOBJECT;
				else if (arg[0].equalsIgnoreCase("i") || arg[0].equalsIgnoreCase("item"))
					choice = DBHandler.ITEM;
				else {
					bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("loot").getSyntax()));
					return;
				}
				
				// For "c 1234 5" the call gets 1234, the creature type and 5. Without a third
				// word, 0 is passed.
				if (arg.length > 2)
					bot.sendLoggedMessage(target, dbHandler.getLootInfo(Integer.parseInt(arg[1]), choice, Integer.parseInt(arg[2])));
				else
					bot.sendLoggedMessage(target, dbHandler.getLootInfo(Integer.parseInt(arg[1]), choice, 0));
				return;
			}
		} catch (SQLException e) {
			showDBException(e, target);
		} catch (NumberFormatException e) {
			bot.sendLoggedMessage(target, Localization.getString("Command.error.invalidid"));
		}
	}
	
	/** Handles the msg command */
	private void handleMsgCommand(String args) {
		if (args.length() == 0 || !args.contains(" ")) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("msg").getSyntax()));
			return;
		}
		
		// The first word is the recipient and everything after the first space is the message.
		String nick = args.substring(0, args.indexOf(" "));
		String msg = args.substring(args.indexOf(" ") + 1);
		
		// The message is refused if the recipient is already in the current channel, or is the
		// bot's own nick.
		if (currChannel != null && userMgr.getUserChannels(nick).contains(currChannel)) {
			bot.sendNotice(currSender, Localization.getString("Command.msg.inchannel"));
			return;
		}
		
		if (nick.equalsIgnoreCase(bot.getNick())) {
			bot.sendNotice(currSender, Localization.getString("Command.msg.bot"));
			return;
		}
		
		// The message is stored for the recipient along with the sender's nick.
		userMgr.addOfflineMsg(nick, currSender, msg);
		
		bot.sendNotice(currSender, Localization.format("Command.msg.saved", nick));
	}
	
	/** Handles the adduser command */
	private void handleAdduserCommand(String args) {
		if (args.split(" ").length < 2) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("adduser").getSyntax()));
			return;
		}
		
		if (currChannel != null) {
			bot.sendLoggedMessage(currChannel, Localization.getString("Command.error.pm"));
			return;
		}
		
		// The nick is the first word and the password is everything after the first space, so it
		// may contain spaces. This only works by private message.
		String nick = args.substring(0, args.indexOf(" "));
		String pass = args.substring(args.indexOf(" ") + 1);
		
		userMgr.addUser(currSender, nick, pass);
	}
	
	/** Handles the changecmd command */
	private void handleChangecmdCommand(String args) {
		// Form is "command setting [value]". The setting can be level, disable, enable or alias,
		// matched with exact case.
		String[] arr = args.split(" ");
		if (arr.length < 2) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("changecmd").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		if (!Command.isCommandWord(arr[0])) {
			bot.sendLoggedMessage(target, Localization.format("Command.changecmd.invalid", arr[0]));
			return;
		}
		
		Command cmd = Command.getCommand(arr[0]);
		// The login command's settings can never be changed.
		if (cmd.getName().equals("login")) {
			bot.sendLoggedMessage(target, Localization.getString("Command.changecmd.login"));
			return;
		}
		
		if (arr[1].equals("level")) {
			if (arr.length < 3) {
				bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("changecmd").getSyntax()));
				return;
			}
			
			try {
				int level = Integer.parseInt(arr[2]);
				// Setting the same level again gives a notice and nothing is saved.
				if (cmd.getLevel() == level) {
					bot.sendLoggedMessage(target, Localization.getString("Command.changecmd.level"));
					return;
				}
				
				cmd.setLevel(level);
				bot.sendLoggedMessage(target, Localization.format("Command.changecmd.chglevel", cmd.getName(), level));
			} catch (NumberFormatException e) {
				bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("changecmd").getSyntax()));
				return;
			}
		}
		else if (arr[1].equals("disable")) {
			// changecmd cannot disable itself; otherwise no command would be left to re-enable
			// anything.
			if (cmd.getName().equals("changecmd")) {
				bot.sendLoggedMessage(target, Localization.getString("Command.changecmd.changecmd"));
				return;
			}
			
			if (cmd.isDisabled()) {
				bot.sendLoggedMessage(target, Localization.getString("Command.changecmd.alreadydisabled"));
				return;
			}
			
			cmd.setDisabled(true);
			bot.sendLoggedMessage(target, Localization.format("Command.changecmd.disabled", cmd.getName()));
		}
		else if (arr[1].equals("enable")) {
			if (!cmd.isDisabled()) {
				bot.sendLoggedMessage(target, Localization.getString("Command.changecmd.alreadyenabled"));
				return;
			}
			
			cmd.setDisabled(false);
			bot.sendLoggedMessage(target, Localization.format("Command.changecmd.enabled", cmd.getName()));
		}
		else if (arr[1].equals("alias")) {
			if (arr.length < 3) {
				bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("changecmd").getSyntax()));
				return;
			}
			
			// Toggles the alias: an existing alias is removed. Otherwise `addAlias` decides, and a
			// false result is reported as an alias error.
			if (cmd.hasAlias(arr[2])) {
				cmd.removeAlias(arr[2]);
				bot.sendLoggedMessage(target, Localization.format("Command.changecmd.aliasdel", arr[2], cmd.getName()));
			}
			else if (cmd.addAlias(arr[2])) {
				bot.sendLoggedMessage(target, Localization.format("Command.changecmd.aliasadd", arr[2], cmd.getName()));
			}
			else {
				bot.sendLoggedMessage(target, Localization.format("Command.changecmd.aliaserror", arr[2], cmd.getName()));
			}
		}
		else {
			// An unknown setting returns without saving.
			bot.sendLoggedMessage(target, Localization.format("Command.changecmd.invalidsetting", arr[1]));
			return;
		}
		
		// Reached by every branch that did not return early, including the alias-error branch. It
		// persists the command settings.
		cfg.saveCommandSettings();
	}
	
	/** Handles the location command */
	private void handleLocationCommand(String args) {
		String[] arr = args.split(" ");
		if (arr.length < 2) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("location").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		try {
			// The short forms "c" and "g" match exact case only, while the full type names ignore
			// case.
			if (arr[0].equals("c") || arr[0].equalsIgnoreCase("creature")) {
				// The GUID is parsed as a long. A non-numeric value gives the invalid-GUID reply
				// with the original text.
				long guid = Long.parseLong(arr[1]);
				
				bot.sendLoggedMessage(target, dbHandler.getLocationInfo(guid, DBHandler.CREATURE));
				return;
			}
			else if (arr[0].equals("g") || arr[0].equalsIgnoreCase("gameobject")) {
				long guid = Long.parseLong(arr[1]);
				
				bot.sendLoggedMessage(target, dbHandler.getLocationInfo(guid, DBHandler.GAMEOBJECT));
				return;
			}
			
			else {
				bot.sendLoggedMessage(target, Localization.format("Command.error.invalidtype", arr[0]));
				return;
			}
		} catch (NumberFormatException e) {
			bot.sendLoggedMessage(target, Localization.format("Command.error.invalidguid", arr[1]));
			return;
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the template command */
	private void handleTemplateCommand(String args) {
		String[] arr = args.split(" ");
		// Form is "type id field". The field is the third word only and is passed to the database
		// as-is.
		if (arr.length < 3) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("template").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		try {
			if (arr[0].equals("c") || arr[0].equalsIgnoreCase("creature")) {
				// Every type branch parses the ID the same way. Parse failures get the same
				// invalid-GUID reply as the location command.
				int id = Integer.parseInt(arr[1]);
				
				bot.sendLoggedMessage(target, dbHandler.getTemplateValue(id, arr[2], DBHandler.CREATURE));
				return;
			}
			else if (arr[0].equals("g") || arr[0].equalsIgnoreCase("gameobject")) {
				int id = Integer.parseInt(arr[1]);
				
				bot.sendLoggedMessage(target, dbHandler.getTemplateValue(id, arr[2], DBHandler.GAMEOBJECT));
				return;
			}
			else if (arr[0].equals("i") || arr[0].equalsIgnoreCase("item")) {
				int id = Integer.parseInt(arr[1]);
				
				bot.sendLoggedMessage(target, dbHandler.getTemplateValue(id, arr[2], DBHandler.ITEM));
				return;
			}
			else if (arr[0].equals("q") || arr[0].equalsIgnoreCase("quest")) {
				int id = Integer.parseInt(arr[1]);
				
				bot.sendLoggedMessage(target, dbHandler.getTemplateValue(id, arr[2], DBHandler.QUEST));
				return;
			}
			else {
				bot.sendLoggedMessage(target, Localization.format("Command.error.invalidtype", arr[0]));
				return;
			}
		} catch (NumberFormatException e) {
			bot.sendLoggedMessage(target, Localization.format("Command.error.invalidguid", arr[1]));
			return;
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the topictext command */
	private void handleTopictextCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("topictext").getSyntax()));
			return;
		}
		
		// The new topic text is stored in the config first, then applied at once to the status
		// channel using fresh realm checks.
		cfg.setTopicText(args);
		bot.setTopic(cfg.statusChannel, cfg.getTopicText(
			checker.check(cfg.realm1),
			checker.check(cfg.realm2),
			checker.check(cfg.realm3),
			checker.check(cfg.realm4)
		));
		bot.sendNotice(currSender, "Status channel topic text updated.");
	}
	
	/** Handles the reconnect command */
	private void handleReconnectCommand(String args) {
		try {
			// Keeps the configured reconnect delay and sets it to 1000 for this reconnect.
			int delay = cfg.reconnectDelay;
			cfg.setReconnectDelay(1000);
			bot.log("Reconnecting...");
			bot.disconnect();
			// The original delay is restored only if the bot reports being connected after
			// `disconnect` returns. Otherwise the 1000 value stays in the config.
			if (bot.isConnected())
				cfg.setReconnectDelay(delay);
		} catch (Exception e) {
			bot.log("Error reconnecting to the server: " + e.getMessage());
		}
	}
	
	/** Handles the refresh command */
	private void handleRefreshCommand(String args) {
		// currChannel comes from the first argument word in `handle`, and the rest of args is
		// ignored.
		userMgr.refreshVoiced(currChannel);
	}
	
	/** Handles the spell command */
	private void handleSpellCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("spell").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		boolean exact = false;
		// Same quote rule as the item command, but here it only sets the exact-match flag for the
		// name search.
		if ((args.charAt(0) == '"' || args.charAt(0) == '\'') && (args.charAt(args.length() - 1) == '"' || args.charAt(args.length() - 1) == '\'')) {
			args = args.substring(1, args.length() - 1);
			exact = true;
		}
		
		// A numeric argument is taken as a spell ID, even when quoted.
		boolean isID = true;
		try {
			Integer.parseInt(args);
		} catch (NumberFormatException e) {
			isID = false;
		}
		
		Properties spells = new Properties();
		// The spell list is loaded from the classpath on every call. If the resource is missing,
		// `load(null)` throws a `NullPointerException`, and the catch below turns it into the
		// generic error notice.
		try (InputStream list = ClassLoader.getSystemResourceAsStream("spells.list")) {
			spells.load(list);
			if (isID) {
				// ID lookups read the property whose key is the argument text, so the match is on
				// that exact string.
				String name = spells.getProperty(args);
				if (name == null) {
					bot.sendLoggedMessage(target, Localization.format("Msgs.spell.notfound", Integer.parseInt(args)));
					return;
				}
				bot.sendLoggedMessage(target, Localization.format("Msgs.spell.info", Integer.parseInt(args), name));
				return;
			}
			
			ArrayList<String> lines = new ArrayList<String>();
			// Name search scans every entry. Properties iteration order is not defined, so results
			// come out in no fixed order. Each key must parse as an integer, or the catch below
			// handles the failure.
			for (Object sID : spells.keySet()) {
				String id = (String) sID;
				String name = spells.getProperty(id);
				
				if (exact) {
					// Exact mode compares trimmed names ignoring case. Otherwise a
					// case-insensitive substring match is used.
					if (name.trim().equalsIgnoreCase(args.trim())) {
						lines.add(Localization.format("Msgs.spell.info", Integer.parseInt(id), name));
					}
					continue;
				}
				
				if (name.toUpperCase().contains(args.toUpperCase())) {
					lines.add(Localization.format("Msgs.spell.info", Integer.parseInt(id), name));
				}
			}
			
			// No matches give "no results". More than `maxResults` gives only the count and none
			// of the results.
			if (lines.isEmpty()) {
				bot.sendLoggedMessage(target, Localization.getString("Msgs.general.noresults"));
				return;
			}
			else if (lines.size() > cfg.maxResults) {
				bot.sendLoggedMessage(target, Localization.format("Msgs.general.toomanyresults", lines.size()));
				return;
			}
			
			for (String line : lines) {
				bot.sendLoggedMessage(target, line);
			}
		} catch (Exception e) {
			LogFactory.logExceptionToConsole(e);
			bot.sendNotice(currSender, Localization.getString("Command.error.error"));
		}
	}
	
	/** Handles the gameevent command */
	private void handleGameeventCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("gameevent").getSyntax()));
			return;
		}
		String target = (currChannel == null ? currSender : currChannel);
		try {
			String[] lines = null;
			
			// Game events use the same quote rule and line-by-line reply as the account command.
			if ((args.charAt(0) == '"' || args.charAt(0) == '\'') && (args.charAt(args.length() -1) == '"' || args.charAt(args.length() -1) == '\'')) {
				args = args.substring(1, args.length() - 1);
				lines = dbHandler.getGameEventInfo(args, true).split("\n");
			}
			else lines = dbHandler.getGameEventInfo(args, false).split("\n");
			
			for (String line : lines) {
				bot.sendLoggedMessage(target, line);
			}
		} catch (SQLException e) {
			showDBException(e, target);
		}
	}
	
	/** Handles the zone command */
	private void handleZoneCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("zone").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		boolean exact = false;
		// Same quote and numeric-ID rules as the spell command, but zone data comes from the
		// `Defines` tables.
		if ((args.charAt(0) == '"' || args.charAt(0) == '\'') && (args.charAt(args.length() - 1) == '"' || args.charAt(args.length() - 1) == '\'')) {
			args = args.substring(1, args.length() - 1);
			exact = true;
		}
		
		boolean isID = true;
		try {
			Integer.parseInt(args);
		} catch (NumberFormatException e) {
			isID = false;
		}
		
		if (isID) {
			String name = Defines.getZoneName(Integer.parseInt(args));
			// The lookup returns "Unknown" when there is no such ID, and that is treated as not
			// found.
			if (name.equals("Unknown"))
				bot.sendLoggedMessage(target, Localization.format("Msgs.zone.notfound", Integer.parseInt(args)));
			else
				bot.sendLoggedMessage(target, Localization.format("Msgs.zone.info", Integer.parseInt(args), name));
			return;
		}
		
		ArrayList<String> lines = new ArrayList<String>();
		// Each table row holds the ID text at index 0 and the name at index 1.
		for (String[] info : Defines.ZONE_NAMES) {
			String id = info[0];
			String name = info[1];
			
			if (exact) {
				if (name.trim().equalsIgnoreCase(args.trim()))
					lines.add(Localization.format("Msgs.zone.info", Integer.parseInt(id), name));
				continue;
			}
			
			if (name.toUpperCase().contains(args.toUpperCase())) {
				lines.add(Localization.format("Msgs.zone.info", Integer.parseInt(id), name));
			}
		}
		
		// Same result limits as the spell command: none gives "no results", and more than
		// `maxResults` gives only a count.
		if (lines.isEmpty()) {
			bot.sendLoggedMessage(target, Localization.getString("Msgs.general.noresults"));
			return;
		}
		else if (lines.size() > cfg.maxResults) {
			bot.sendLoggedMessage(target, Localization.format("Msgs.general.toomanyresults", lines.size()));
			return;
		}
		
		for (String line : lines) {
			bot.sendLoggedMessage(target, line);
		}
	}
	
	/** Handles the map command */
	private void handleMapCommand(String args) {
		if (args.length() == 0) {
			bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("map").getSyntax()));
			return;
		}
		
		String target = (currChannel == null ? currSender : currChannel);
		
		boolean exact = false;
		// Same quote and numeric-ID rules as the zone command, using the map tables.
		if ((args.charAt(0) == '"' || args.charAt(0) == '\'') && (args.charAt(args.length() - 1) == '"' || args.charAt(args.length() - 1) == '\'')) {
			args = args.substring(1, args.length() - 1);
			exact = true;
		}
		
		boolean isID = true;
		try {
			Integer.parseInt(args);
		} catch (NumberFormatException e) {
			isID = false;
		}
		
		if (isID) {
			int id = Integer.parseInt(args);
			String name = Defines.getMapName(id);
			if (name.equals("Unknown"))
				bot.sendLoggedMessage(target, Localization.format("Msgs.map.notfound", id));
			else {
				String instanceData = "";
				try {
					// If the instance query fails, the error is ignored and the map is still shown
					// with its name only.
					instanceData = dbHandler.getInstanceInfo(id);
				} catch (SQLException e) { }
				
				// Non-empty instance data is appended straight after the basic map info text.
				if (instanceData.length() > 0)
					bot.sendLoggedMessage(target, Localization.format("Msgs.map.info", id, name) + instanceData);
				else
					bot.sendLoggedMessage(target, Localization.format("Msgs.map.info", id, name));
			}
			return;
		}
		
		ArrayList<String> lines = new ArrayList<String>();
		// Name search works like the zone command, using the same row layout with ID then name.
		for (String[] info : Defines.MAP_NAMES) {
			String id = info[0];
			String name = info[1];
			
			if (exact) {
				if (name.trim().equalsIgnoreCase(args.trim()))
					lines.add(Localization.format("Msgs.map.info", Integer.parseInt(id), name));
				continue;
			}
			
			if (name.toUpperCase().contains(args.toUpperCase())) {
				lines.add(Localization.format("Msgs.map.info", Integer.parseInt(id), name));
			}
		}
		
		// Same empty and too-many-results replies as the zone and spell commands.
		if (lines.isEmpty()) {
			bot.sendLoggedMessage(target, Localization.getString("Msgs.general.noresults"));
			return;
		}
		else if (lines.size() > cfg.maxResults) {
			bot.sendLoggedMessage(target, Localization.format("Msgs.general.toomanyresults", lines.size()));
			return;
		}
		
		for (String line : lines) {
			bot.sendLoggedMessage(target, line);
		}
	}
	
	/** Handles the nick command */
	private void handleNickCommand(String args) {
		 if (args.length() == 0) {
			 bot.sendNotice(currSender, Localization.format("Command.error.syntax", Command.getCommand("nick").getSyntax()));
			 return;
		 }
	
		 // The whole argument string is passed as the bot's new nick.
		 bot.changeNick(args);
	 }
	}
