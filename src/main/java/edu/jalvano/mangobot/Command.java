package edu.jalvano.mangobot;

import java.util.ArrayList;

/**
*Command is a class for storing and accessing properties of commands performed by the bot.
*
*Constants:
**<br />*PUBLIC- Public commands.
**<br />*VOICED- Voiced channel users' commands.
**<br />*CHANNEL- Channel operators' commands.
**<br />*PRIVATE- Private commands.
**<br />*SUPER- Superuser commands.
*<br /><br />
*
*Members:
**<br />*level- The level of the command. Normally, should be the same as defaultLevel, unless it has been changed via config.
**<br />*defaultLevel- The default level of the command. Initiated to the same value as level.
**<br />*disabled- If the command has been disabled via config.
**<br />*aliases- A list of all the aliases of this command.
**<br />*allAliases- A list of all the aliases for all the commands.
*<br /><br />
*
*Methods:
**<br />*getName- Returns the name of this command.
**<br />*getSyntax- Returns the syntax of this command. <i>(For example: "!check &lt;name&gt;")</i>
**<br />*getHelpText- Returns the help text of this command.
**<br />*getLevel- Returns the current level of this command.
**<br />*getDefaultLevel- Returns the default level of this command (the level at which the command was created, before any changes via config were ever made).
**<br />*setLevel(int newLvl)- Sets the level at which this command can be executed. newLvl specifies the new level.
**<br />*isDisabled- Returns true if the command has been disabled, false otherwise.
**<br />*setDisabled(boolean bool)- Enables or disables the command. If bool is true, the command will be disabled, enabled otherwise.
**<br />*getAliases- Returns a string array containing all the aliases of this command.
**<br />*addAlias(String alias)- Adds an alias to this command.
**<br />*removeAlias(String alias)- Removed an alias from this command (if it exists).
**<br />*hasAlias- Returns true if the specified string (name) is an alias of this command.
**<br />*getFormatedAliases- Returns a formatted string containing all the aliases surounded with ( and ) and separated by a space.
**<br />*getCommands- Returns an array of all the available commands.
**<br />*isCommand- Returns true if the specified string is a command, false otherwise.
**<br />*getCommand- If the string represents a command, then it returns the object itself.
**<br />*isCommandWord- Returns true if the string is the command <b>word</b> (i.e. a command, not an alias of a command.)
**/
public class Command {
	public static int PUBLIC = 0;
	public static int VOICED = 1;
	public static int CHANNEL = 2;
	public static int PRIVATE = 3;
	public static int SUPER = 4;
	
	/**
	 * This array is built during class initialization and calls Localization for every entry, so
	 * Localization must be ready before Command is first used. getCommands hands out this array
	 * itself, and lookups scan it in order with the first match winning.
	 */
	private static Command[] commands = {
		new Command(PUBLIC, "check", Localization.getString("Command.check.syntax"),
		Localization.getString("Command.check.help")),
		
		new Command(PUBLIC, "players", Localization.getString("Command.players.syntax"),
		Localization.getString("Command.players.help")),
		
		new Command(PUBLIC, "commands", Localization.getString("Command.commands.syntax"),
		Localization.getString("Command.commands.help")),
		
		new Command(PUBLIC, "login", Localization.getString("Command.login.syntax"),
		Localization.getString("Command.login.help")),
		
		new Command(PUBLIC, "item", Localization.getString("Command.item.syntax"),
		Localization.getString("Command.item.help")),
		
		new Command(PUBLIC, "gameobject", Localization.getString("Command.gameobject.syntax"),
		Localization.getString("Command.gameobject.help")),
		
		new Command(PUBLIC, "creature", Localization.getString("Command.creature.syntax"),
		Localization.getString("Command.creature.help")),
		
		new Command(PUBLIC, "quest", Localization.getString("Command.quest.syntax"),
		Localization.getString("Command.quest.help")),
		
		new Command(PUBLIC, "help", Localization.getString("Command.help.syntax"),
		Localization.getString("Command.help.help")),
		
		new Command(PUBLIC, "info", Localization.getString("Command.info.syntax"),
		Localization.getString("Command.info.help")),
		
		new Command(PUBLIC, "uptime", Localization.getString("Command.uptime.syntax"),
		Localization.getString("Command.uptime.help")),
		
		new Command(PUBLIC, "spell", Localization.getString("Command.spell.syntax"),
		Localization.getString("Command.spell.help")),
		
		new Command(PUBLIC, "gameevent", Localization.getString("Command.gameevent.syntax"),
		Localization.getString("Command.gameevent.help")),
		
		new Command(PUBLIC, "zone", Localization.getString("Command.zone.syntax"),
		Localization.getString("Command.zone.help")),
		
		new Command(PUBLIC, "map", Localization.getString("Command.map.syntax"),
		Localization.getString("Command.map.help")),
		
		new Command(VOICED, "gmlist", Localization.getString("Command.gmlist.syntax"),
		Localization.getString("Command.gmlist.help")),
		
		new Command(VOICED, "loot", Localization.getString("Command.loot.syntax"),
		Localization.getString("Command.loot.help")),
		
		new Command(VOICED, "msg", Localization.getString("Command.msg.syntax"),
		Localization.getString("Command.msg.help")),
		
		new Command(VOICED, "location", Localization.getString("Command.location.syntax"),
		Localization.getString("Command.location.help")),
		
		new Command(VOICED, "top", Localization.getString("Command.top.syntax"),
		Localization.getString("Command.top.help")),
		
		new Command(CHANNEL, "say", Localization.getString("Command.say.syntax"),
		Localization.getString("Command.say.help")),
		
		new Command(CHANNEL, "emote", Localization.getString("Command.emote.syntax"),
		Localization.getString("Command.emote.help")),
		
		new Command(CHANNEL, "slap", Localization.getString("Command.slap.syntax"),
		Localization.getString("Command.slap.help")),
		
		new Command(CHANNEL, "op", Localization.getString("Command.op.syntax"),
		Localization.getString("Command.op.help")),
		
		new Command(CHANNEL, "deop", Localization.getString("Command.deop.syntax"),
		Localization.getString("Command.deop.help")),
		
		new Command(CHANNEL, "kick", Localization.getString("Command.kick.syntax"),
		Localization.getString("Command.kick.help")),
		
		new Command(CHANNEL, "ban", Localization.getString("Command.ban.syntax"),
		Localization.getString("Command.ban.help")),
		
		new Command(CHANNEL, "unban", Localization.getString("Command.unban.syntax"),
		Localization.getString("Command.unban.help")),
		
		new Command(CHANNEL, "autovoice", Localization.getString("Command.autovoice.syntax"),
		Localization.getString("Command.autovoice.help")),
		
		new Command(CHANNEL, "greetmsg", Localization.getString("Command.greetmsg.syntax"),
		Localization.getString("Command.greetmsg.help")),
		
		new Command(CHANNEL, "delgreetmsg", Localization.getString("Command.delgreetmsg.syntax"),
		Localization.getString("Command.delgreetmsg.help")),
		
		new Command(CHANNEL, "refresh", Localization.getString("Command.refresh.syntax"),
		Localization.getString("Command.refresh.help")),
		
		new Command(PRIVATE, "join", Localization.getString("Command.join.syntax"),
		Localization.getString("Command.join.help")),
		
		new Command(PRIVATE, "part", Localization.getString("Command.part.syntax"),
		Localization.getString("Command.part.help")),
		
		new Command(PRIVATE, "nick", Localization.getString("Command.nick.syntax"),
		Localization.getString("Command.nick.help")),
		
		new Command(PRIVATE, "broadcast", Localization.getString("Command.broadcast.syntax"),
		Localization.getString("Command.broadcast.help")),
		
		new Command(PRIVATE, "update", Localization.getString("Command.update.syntax"),
		Localization.getString("Command.update.help")),
		
		new Command(PRIVATE, "acct", Localization.getString("Command.acct.syntax"),
		Localization.getString("Command.acct.help")),
		
		new Command(PRIVATE, "char", Localization.getString("Command.char.syntax"),
		Localization.getString("Command.char.help")),
		
		new Command(PRIVATE, "changepass", Localization.getString("Command.changepass.syntax"),
		Localization.getString("Command.changepass.help")),
		
		new Command(PRIVATE, "autobroadcast", Localization.getString("Command.autobroadcast.syntax"),
		Localization.getString("Command.autobroadcast.help")),
		
		new Command(PRIVATE, "listevents", Localization.getString("Command.listevents.syntax"),
		Localization.getString("Command.listevents.help")),
		
		new Command(PRIVATE, "delevent", Localization.getString("Command.delevent.syntax"),
		Localization.getString("Command.delevent.help")),
		
		new Command(PRIVATE, "ignore", Localization.getString("Command.ignore.syntax"),
		Localization.getString("Command.ignore.help")),
		
		new Command(PRIVATE, "guild", Localization.getString("Command.guild.syntax"),
		Localization.getString("Command.guild.help")),
		
		new Command(PRIVATE, "template", Localization.getString("Command.template.syntax"),
		Localization.getString("Command.template.help")),
		
		new Command(PRIVATE, "topictext", Localization.getString("Command.topictext.syntax"),
		Localization.getString("Command.topictext.help")),
		
		new Command(SUPER, "console", Localization.getString("Command.console.syntax"),
		Localization.getString("Command.console.help")),
		
		new Command(SUPER, "reload", Localization.getString("Command.reload.syntax"),
		Localization.getString("Command.reload.help")),
		
		new Command(SUPER, "adduser", Localization.getString("Command.adduser.syntax"),
		Localization.getString("Command.adduser.help")),
		
		new Command(SUPER, "changecmd", Localization.getString("Command.changecmd.syntax"),
		Localization.getString("Command.changecmd.help")),
		
		new Command(SUPER, "reconnect", Localization.getString("Command.reconnect.syntax"),
		Localization.getString("Command.reconnect.help"))
	};
	
	private String name; //Command name.
	private String syntax; //The syntax for executing the command.
	private String helpText;
	private int level; //The level at which the command can be executed.
	private int defaultLevel; //The level at which the command was created, before any changes via config were ever made.
	private boolean disabled;	//If this command has been disabled.
	private ArrayList<String> aliases; //Other names that trigger this command.
	/**
	 * This list is shared by all commands, so an alias can belong to only one of them. It is
	 * initialized after commands, so the constructor must not touch it.
	 */
	private static ArrayList<String> allAliases = new ArrayList<String>();
	
	/**
	*Constructs a command object.
	*@see #level
	*@see #name
	*@see #syntax
	**/
	public Command(int level, String name, String syntax, String helpText){
		this.name = name;
		this.syntax = syntax;
		this.helpText = helpText;
		this.level = level;
		// defaultLevel is set only here. setLevel changes level alone, so the original level stays
		// available.
		defaultLevel = level;
		disabled = false;
		aliases = new ArrayList<String>();
	}
	
	/**
	*@return The name of this command.
	**/
	public String getName(){ return name; }
	
	/**
	*@return The syntax of this command.
	**/
	public String getSyntax(){ return syntax; }
	
	/**
	*@return The help text of this command (short description).
	**/
	public String getHelpText(){ return helpText; }
	
	/**
	*@return The level of this command.
	*@see #level
	**/
	public int getLevel(){ return level; }
	
	/**
	*@return The default level of this command (the level at which it was created, before any changes via config were made).
	*@see #defaultLevel
	**/
	public int getDefaultLevel(){ return defaultLevel; }
	
	/**
	*Sets the level at which this command can be executed.
	*@see #level
	**/
	public void setLevel(int newLvl){ level = newLvl; }
	
	/**
	*@return If this command has been disabled.
	*@see #disabled
	**/
	public boolean isDisabled(){ return disabled; }
	
	/**
	*Enables or disables this command.
	*@see #disabled
	**/
	public void setDisabled(boolean bool){ disabled = bool; }
	
	/**
	*@return The aliases of this command.
	*@see #aliases
	**/
	public String[] getAliases(){ return aliases.toArray(new String[0]); }
	
	/**
	*Adds an alias to this command.
	*@return If the alias has been successfully added, false otherwise.
	*@see #aliases
	**/
	public boolean addAlias(String alias){
		// Aliases are stored in lowercase, and hasAlias compares ignoring case, so "Chk" and "chk"
		// count as one alias.
		alias = alias.toLowerCase();
		// The alias is refused when it is a command name or is already held by any command,
		// including this one.
		if (! isCommandWord(alias) && ! allAliases.contains(alias)){
			// ArrayList.add always returns true, so once the checks pass the alias is added to
			// both lists.
			if (aliases.add(alias) && allAliases.add(alias)){
				return true;
			}
		}
		return false;
	}
	
	/**
	*Removes an alias, if it exists.
	*@see #aliases
	**/
	public void removeAlias(String alias){
		// Lowercased to match how addAlias stored it.
		alias = alias.toLowerCase();
		// Only an alias this command holds leaves the shared list.
		if (aliases.remove(alias))
			allAliases.remove(alias);
	}
	
	/**
	*@return True if 'name' is an alias of this command.
	*@see #aliases
	**/
	public boolean hasAlias(String name){
		for (String alias : getAliases()){
			if (alias.equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}
	
	/**
	*Formats the aliases in a more readable form.
	*Each alias is surounded by braces (), and is separated from
	*the next alias with a space.
	*@return A formatted string of aliases.
	*@see #aliases
	**/
	public String getFormatedAliases(){
		// For example, aliases "c" and "chk" give "(c) (chk) " with a trailing space, and no
		// aliases give "".
		String result = "";
		for (String alias : aliases){
			result += "(" + alias + ") ";
		}
		return result;
	}
	
	/**
	*@return All the commands (as a collection)
	**/
	public static Command[] getCommands(){ return commands; }
	
	/**
	*Determines if the string is a command or not.
	**/
	public static boolean isCommand(String name){
		for (Command cmd : getCommands()){
			// This matches the command name or any alias, ignoring case.
			if ((cmd.getName().equalsIgnoreCase(name)) || (cmd.hasAlias(name))){
				return true;
			}
		}
		return false;
	}
	
	/**
	*@return True if 'name' is a command <b>word</b> (as opposed to an alias of a command)
	**/
	public static boolean isCommandWord(String name){
		for (Command cmd : getCommands()){
			// Aliases are not checked here, so addAlias rejects only real command names.
			if ((cmd.getName().equalsIgnoreCase(name))){
				return true;
			}
		}
		return false;
	}
	
	/**
	*If the string represents a command, it returns the object itself.
	**/
	public static Command getCommand(String name){
		for (Command cmd : getCommands()){
			if ((cmd.getName().equalsIgnoreCase(name)) || (cmd.hasAlias(name))){
				return cmd;
			}
		}
		// Returns null when nothing matches, so callers must check before use.
		return null;
	}
}
