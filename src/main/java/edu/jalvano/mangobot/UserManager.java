package edu.jalvano.mangobot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.jibble.pircbot.User;

public class UserManager extends Properties {
	
	private static final String USER_DATA_FILE_NAME= "user.dat";
	
	private ArrayList<String> loggedIn;
	private String[] sUsers;
	private ArrayList<String> ignoredUsers;
	private HashMap<String, String> avUsers;
	private HashMap<String, String> greetMsgs;
	private HashMap<String, String> offlineMsgs;
	private MangoBot bot;
	private String fileName;
	
	/**
	 * Constructor for objects of this class.
	 * @param bot the MangoBot that instantiated this object.
	 * @param fileName the name of the file to load the property list from.
	 */
	@SuppressWarnings("unchecked")
	public UserManager(String fileName, MangoBot bot) {

		/*
		 * Reads users and passwords from file and adds them to the property data
		 * structure.
		 */
		try (FileInputStream in = new FileInputStream(new File(fileName))) {
			super.load(in);
			String superUsers = super.getProperty("superusers");
			if (superUsers != null) {
				sUsers = superUsers.split(",");
				for (int i = 0; i < sUsers.length; i++) {
					sUsers[i] = sUsers[i].trim();
				}
			} else {
				sUsers = new String[0];
			}
			this.fileName = fileName;
		} catch (Exception e) {
			System.out
					.println("There has been an error reading the user settings "
							+ "file: " + e.getMessage());
			System.exit(0);
		}

		/*
		 * Creates an empty ArrayList for the logged in users.
		 */
		loggedIn = new ArrayList<String>();
		this.bot = bot;
		
		try(ObjectInputStream in = new ObjectInputStream(
					new FileInputStream(USER_DATA_FILE_NAME))){
			avUsers = (HashMap<String, String>)in.readObject();
			ignoredUsers = (ArrayList<String>)in.readObject();
			greetMsgs = (HashMap<String, String>)in.readObject();
			offlineMsgs = (HashMap<String, String>)in.readObject();
		} catch(Exception e){
			if(avUsers == null) avUsers = new HashMap<String, String>();
			if(ignoredUsers == null) ignoredUsers = new ArrayList<String>();
			if(greetMsgs == null) greetMsgs = new HashMap<String, String>();
			if(offlineMsgs == null) offlineMsgs = new HashMap<String, String>();
		}
	}
	
	

    /**
     * Modifies superclass method <code>put</code> so that keys are
     * stored in lower case.
     * 
     * @param key the key to be inserted into the property list
     * @param value the value for the key being added
     * @return the old value that key mapped to
     */
    @Override
    public Object put(Object key, Object value) {
        return super.put(((String) key).toLowerCase(), value);
    }
    
    /**
	 * Method that checks to see if the supplied name is the name of one of the users of this
	 * program.
	 * 
	 * @param name The name to check against the user list.
	 * @return Whether the supplied name is the name of one of the users.
	 */
	public boolean isUser(String name) {
		// Returns true if the contains method of the structure is true
		if (super.containsKey(name.toLowerCase())
				&& !name.equalsIgnoreCase("superUsers"))
			return true;
		// Returns false if name was not in the structure given
		else
			return false;
	}
	
	public boolean isSuperUser(String name){
		if(isUser(name)){
			for(String user : sUsers){
			   	if(user.equalsIgnoreCase(name)) return true;
			 }
			return false;
		} else{
			return false;
		}
	}
	
	/**
	 * Method that checks to see if the given user name and password match the list
	 * of existing users. If it does, the user name will be added to the logged in
	 * user list. If not, the user will be notified that the supplied password does
	 * not match or the user name does not exist.
	 * 
	 * @param  user The user name to log in
	 * @param  password The password to use to log in
	 * @return Whether the login was successful
	 */
	public boolean logIn(String user, String password){
		if(isUser(user)){
			if(isLoggedIn(user)){
				bot.sendMessage(user, Localization.getString("Users.login.isalready"));
				return false;
			}
			if(password.equals(super.getProperty(user.toLowerCase()))){
				loggedIn.add(user);
				bot.sendMessage(user, Localization.getString("Users.login.successful"));
				return true;
			} else{
				bot.sendMessage(user, Localization.getString("Users.login.badpass"));
				return false;
			}
		} else{
			bot.sendMessage(user, Localization.format("Users.account.notexist",user));
			return false;
		}
	}
	
	/**
	 * Adds the supplied user name and password to the list of existing
	 * users.
	 * @param sender THe sender of the message that requested the user to be added, 
	 * 			who will be shown a success or failed message.
	 * 
	 * @param  user The user name of the account to be added.
	 * @param  pass The password of the account to be added.
	 */
	public void addUser(String sender, String user, String pass){
		if(isUser(user)){
			bot.sendMessage(sender, Localization.getString("Users.add.exists"));
		} else{
			if(user.equalsIgnoreCase("superUsers")){
				bot.sendMessage(sender, Localization.getString("Users.add.cant"));
				return;
			}
			super.setProperty(user, pass);
			if(save()) bot.sendMessage(sender, Localization.getString("Users.add.successful"));
			else bot.sendMessage(sender, Localization.getString("Users.add.failedsave"));
		}
	}
	
	/**
	 * Method that checks to see if the user is currently logged in to the bot.
	 * Note that supplying an incorrect username or password to the logIn method will
	 * make this method return false for the user.
	 * 
	 * @param name The name to check against the logged in list.
	 * @return Whether the supplied name is the name of a logged in user.
	 */
	public boolean isLoggedIn(String name){
		for(String user : loggedIn){
			if(user.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
	
	/**
	 * Removes the supplied name from the logged in list.
	 * 
	 * @param user The name to log out.
	 * @return Whether the remove succeeded.
	 */
	public boolean logOut(String user){
		if(!isLoggedIn(user)) return false;
		// Names are matched ignoring case, as in isLoggedIn
		for(Iterator<String> it = loggedIn.iterator(); it.hasNext();){
			if(it.next().equalsIgnoreCase(user)){
				it.remove();
				break;
			}
		}
		return true;
	}
	
	/**
	 * Checks whether a user is ops.
	 * 
	 * @param name The username to check for ops
	 * @param channel The channel that the user may have ops on.
	 * @return Whether the specified name is a user on the specified channel and is ops.
	 */
	public boolean isOpped(String name, String channel){
		User[] users = bot.getUsers(channel);
		if(users.length == 0) return false;
		for(User user : users){
			String nick = user.getNick();
			if(nick.startsWith("&") || nick.startsWith("!") || nick.startsWith("~") || nick.startsWith("%")){
				if(nick.substring(1).equalsIgnoreCase(name)) return true;
			} else{
				if(nick.equalsIgnoreCase(name)){
					if(user.isOp()) return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks whether a user is voiced.
	 * 
	 * @param name The username to check for voice
	 * @param channel The channel that the user may be voiced on.
	 * @return Whether the specified name is a user on the specified channel and is voiced.
	 */
	public boolean isVoiced(String name, String channel){
		User[] users = bot.getUsers(channel);
		if(users.length == 0) return false;
		for(User user : users){
			if(user.getNick().equalsIgnoreCase(name)){
				if(user.hasVoice()) return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks whether a user is voiced in any channel.
	 * 
	 * @param name The username to check for voice
	 * @return Whether the specified name is a user on any channel and is voiced.
	 */
	public boolean isVoicedAnyChannel(String name){
		for(String chan : bot.getChannels()){
			for(User user : bot.getUsers(chan)){
				if(user.getNick().equalsIgnoreCase(name)){
					if(user.hasVoice()) return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks whether a user needs to be voiced when joining the channel.
	 * 
	 * @param user The name of the user that has joined.
	 * @param chan The name of the channel the user has joined.
	 * @return Whether the specified user is on the voiced list for the specified channel, although
	 * this way save some time, if the user is already voiced this method returns false.
	 */
	public boolean needsAutovoice(String user, String chan){
		if(avUsers.containsKey(user.toLowerCase()) && avUsers.get(user.toLowerCase()).equalsIgnoreCase(chan) &&
				!isVoiced(user,chan))
			return true;
		return false;
	}
	
	/**
	 * Determines what level of command permission to grant to a user. Passing in
	 * null for channel will ignore op status, so if passed null it will never
	 * return Command.CHANNEL.
	 * 
	 * @param user The username attempting to use the command
	 * @param channel The channel where the command is being attempted, or null if
	 * 			the command was sent in a PRIVMSG.
	 * @return An integer representing a level of command permissions, defined in
	 * 			constants in the Command class.
	 */
	public int getCmdPermission(String user, String channel){
		if(isLoggedIn(user)){
			if(isSuperUser(user)) return Command.SUPER;
			else return Command.PRIVATE;
		} else{
			if(channel != null){
				if(isOpped(user, channel)) return Command.CHANNEL;
			}
			if(isVoicedAnyChannel(user)) return Command.VOICED;
			return Command.PUBLIC;
		}
	}
	
	/**
	 * Stores the user property list to the user settings file.
	 * 
	 * @return Whether the save operation was successful.
	 */
	private boolean save(){
		String comments = "This file will contain all users that are allowed to use the private commands.\n"+
				"#To add users in this file, use <username>=<password> syntax.\n"+
				"#The username must be the name the nick the person uses in IRC.\n"+
				"#All super user names should be listed separated by a comma after superUsers=\n"+
				"#and they must also have their own separate entry below.\n"+
				"#NOTE: The username is canse INsensitive, but the password is cAsE sEnSiTiVe.\n"+
				"#The contents of the file may be changed by the bot.";
		try (FileOutputStream out = new FileOutputStream(new File(fileName))) {
			store(out, comments);
			return true;
		} catch (Exception e) {
			LogFactory.logExceptionToConsole(e);
			return false;
		}
	}

	/**
	 * Method that checks if the user is a user of this program, then attempts
	 * to modify the password for that user. Will only succeed if the <code>oldPass</code>
	 * parameter matches the user's current password.
	 * 
	 * @param user The user who is attempting to change their password.
	 * @param oldPass The user's old password that must match the current password
	 * 			of the specified user.
	 * @param newPass The new password to be changed to.
	 */
	public void changePassword(String user, String oldPass, String newPass){
		// Stops if the user is not registered
		if(!isUser(user)){
			bot.sendMessage(user, Localization.getString("Users.changepass.notregistered"));
			return;
		}
		// If old pass matches current password, it will be changed to the user
		// supplied new password
		if(oldPass.equals(super.getProperty(user.toLowerCase()))){
			super.remove(user.toLowerCase());
			super.put(user.toLowerCase(), newPass);
			if(save()) bot.sendMessage(user, Localization.getString("Users.changepass.successful"));
			else bot.sendMessage(user, Localization.getString("Users.changepass.failedsave"));
		} else bot.sendMessage(user, Localization.getString("Users.changepass.nomatch"));
	}
	
	/**
	 * Gets all channels that a certain user is in.
	 * 
	 * @param nick The user being searched for.
	 * @return All channels that the specified user is in.
	 */
	public ArrayList<String> getUserChannels(String nick){
		ArrayList<String> result = new ArrayList<String>();
		for(String chan : bot.getChannels()){
			for(User user : bot.getUsers(chan)){
				if(user.getNick().equalsIgnoreCase(nick)){
					result.add(chan);
				}
			}
		}
		return result;
	}
	
	
	
	/**
	 * Gets the HashMap of all users on the automatic voice list.
	 * 
	 * @return The list of users to be automatically voiced.
	 */
	public HashMap<String, String> getAutovoicedUsers(){
		return avUsers;
	}
	
	/**
	 * Gets the ArrayList contain all of the users to be ignored.
	 * 
	 * @return The ArrayList of users to be ignored.
	 */
	public ArrayList<String> getIgnoredUsers(){
		return ignoredUsers;
	}
	
	/**
	 * Gets the HashMap that contains all custom greeting messages.
	 * 
	 * @return The HashMap containing all custom greeting messages.
	 */
	public HashMap<String, String> getGreetMsgs(){
		return greetMsgs;
	}
	
	/**
	 * Gets a HashMap contains all saved offline messages.
	 * 
	 * @return The HashMap that contains offline messages, first String is the recipient, second
	 * 			String is all the messages concentrated together for this recipient into one string.
	 */
	public HashMap<String, String> getOfflineMsgs(){
		return offlineMsgs;
	}
	
	/**
	 * Attempts to get a greeting message from the list of custom greeting
	 * messages for the specified nick on the specified channel.
	 * 
	 * @param nick The nick to return the custom message for.
	 * @param channel The channel to return the custom message for.
	 * @return The customized welcome message for the specified nick, or null
	 * if either the nick did not have a custom message or the specified nick
	 * did have a custom message but not for the selected chat room.
	 */
	public String getGreetMsg(String nick, String channel){
		if(getGreetMsgs().containsKey(nick.toLowerCase())){
			String val = getGreetMsgs().get(nick.toLowerCase());
			String chan = val.substring(0, val.indexOf(" "));
			if(channel.equalsIgnoreCase(chan)) return val.substring(val.indexOf(" ")+1);
		}
		return null;
	}
	
	/**
	 * Obtains all offline messages and then sends them all to the user,
	 * after a special prefix is sent, then removes the messages.
	 * 
	 * @param nick The user's nick to send the offline messages to.
	 */
	public void displayOfflineMsgs(String nick){
		nick = nick.toLowerCase();
		if(getOfflineMsgs().containsKey(nick)){
			String[] msgs = getOfflineMsgs().get(nick).split("@@");
			bot.sendMessage(nick, Localization.getString("Users.msgs.prefix"));
			for(String msg: msgs) bot.sendMessage(nick, msg);
			getOfflineMsgs().remove(nick);
			saveUsers();
		}
	}
	
	/**
	 * Adds an offline message, either creating a new entry for that user's offline
	 * messages or appending to the existing messages.
	 * 
	 * @param nick The nick of the user to receive the message next time he/she joins.
	 * @param sender The person who sent it.
	 * @param msg The message to send the selected user.
	 */
	public void addOfflineMsg(String nick, String sender, String msg){
		nick = nick.toLowerCase();
		if(getOfflineMsgs().containsKey(nick)){
			getOfflineMsgs().put(nick, getOfflineMsgs().get(nick)+"@@"+sender+": "+msg);
		} else{
			getOfflineMsgs().put(nick, sender+": "+msg);
		}
		saveUsers();
	}
	
	/**
	 * Refreshes the voiced status for all users in a channel, but doing
	 * an op voice cmd for every user that is on the automatic voice list.
	 * 
	 * @param chan The channel to refresh voice for.
	 */
	public void refreshVoiced(String chan){
		for(User user : bot.getUsers(chan)){
			if(needsAutovoice(user.getNick(), chan)) bot.voice(chan, user.getNick());
		}
	}
	
	/**
	 * Uses object streams to save information only known by instances
	 * of the UserManager class. This includes data such as AutoVoice users
	 * and Ignored users.
	 */
	public void saveUsers(){
		ObjectOutputStream out;
		try {
			out = new ObjectOutputStream(
					new FileOutputStream(USER_DATA_FILE_NAME));
			out.writeObject(avUsers);
			out.writeObject(ignoredUsers);
			out.writeObject(greetMsgs);
			out.writeObject(offlineMsgs);
			out.flush();
			out.close();
		} catch (Exception e) {
			LogFactory.logExceptionToConsole(e);
		}
	}

}
