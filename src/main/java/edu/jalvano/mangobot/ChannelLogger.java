package edu.jalvano.mangobot;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jibble.pircbot.Colors;

/**
*ChannelLogger is used to log channel events to an XML file
*(one file per channel).<br />
*The file contains information about which days and times
*various things happened on the channel, event types are enumerated by
*type constants -- by calling logEntry(TYPE, username, parameters).
*Additional parameters depend on the Event.
*<ul>
*<li>LOGTYPE_MSG - Chat message (parameter - message).</li>
*<li>LOGTYPE_JOIN - User joins the channel (no parameters).</li>
*<li>LOGTYPE_QUIT - User quits the server (no parameters).</li>
*<li>LOGTYPE_PART - User leaves the channel (no parameters).</li>
*<li>LOGTYPE_NICK_CHANGE - User changes nickaname (parameter - new nickname).</li>
*<li>LOGTYPE_KICK - A user kicks another user (parameters - target user and reason).</li>
*<li>LOGTYPE_BAN - A user bans a user (parameter - victim).</li>
*<li>LOGTYPE_UNBAN - A user unbans a user (parameter - victim).</li>
*<li>LOGTYPE_ACTION - A user does an action -- /me (parameter - message).</li>
*<li>LOGTYPE_DISCONNECT - The bot disconnects from the server
*(no parameters, "" for nickname).</li>
*</ul>
*/
public class ChannelLogger {
	/** Event type - message received */
	public static final int LOGTYPE_MSG = 0;
	/** Event type - user joined the channel */
	public static final int LOGTYPE_JOIN = 1;
	/** Event type - user quit IRC */
	public static final int LOGTYPE_QUIT = 2;
	/** Event type - user left the channel */
	public static final int LOGTYPE_PART = 3;
	/** Event type - user changed nickname */
	public static final int LOGTYPE_NICK_CHANGE = 4;
	/** Event type - user was kicked */
	public static final int LOGTYPE_KICK = 5;
	/** Event type - user was banned */
	public static final int LOGTYPE_BAN = 6;
	/** Event type - user was unbanned */
	public static final int LOGTYPE_UNBAN = 7;
	/** Event type - used /me action */
	public static final int LOGTYPE_ACTION = 8;
	/** Event type - bot disconnected */
	public static final int LOGTYPE_DISCONNECT = 9;
	
	private String path; // The file to which the log is saved.
	private String channel; // The channel to which this file corresponds.
	/**
	 * Every change and save locks on this object. It is volatile because createDocument assigns
	 * it.
	 */
	private volatile Document doc; // The document in memory.
	private int maxDays; // The number of days before the records are erased.
	private String dateFormat; // format of the date attribute in the log file
	
	/**
	*Creates a new ChannelLogger.
	*If the log file exists, it loads it.
	*Else, it creates a new one in memory and automatically saves it to disk.
	*@param logPath The directory in which the logs are kept.
	*@param chan The channel to which the log corresponds.
	*@param dFormat the format used for the "date"  attribute.
	*@param mld The maximum number of days for which to keep records.
	*Set to 0 or to negative values if you don't want to erase old records.
	*@see java.text.SimpleDateFormat
	*/
	public ChannelLogger(String logPath, String chan, String dFormat, int mld){
		channel = chan.toLowerCase();
		// The parts are joined as plain text, so logPath must end with a separator. For example,
		// "logs/" and "#Mango" give "logs/mango.xml".
		path = logPath + removePrefix(channel) + ".xml";
		dateFormat = dFormat;
		maxDays = mld;
		
		SAXBuilder sxb = null;
		File file = new File(path);
		
		if (! file.exists()){
			createDocument();
		} else {
			try{
				sxb = new SAXBuilder();
				// Do not resolve external entities from the log file
				sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				doc = sxb.build(file);
			} catch (Exception e){
				// A file that cannot be parsed is replaced by a fresh document, which
				// createDocument saves over the old file at once.
				createDocument(); // Corrupt file
			}
		}
	}
	
	/**
	*Removes the prefix (#, &, +, !) from the channel name.
	**/
	private String removePrefix(String channel){
		// Every occurrence is removed, not just a leading one, so "#a+b" becomes "ab". Channels
		// that differ only in these characters map to the same file.
		return channel.replaceAll("#", "").replaceAll("&", "").replaceAll("\\+", "").replaceAll("!", "");
	}
	
	/**
	*Creates and saves a new document.
	*Also adds the XSL stylesheet mapping.
	**/
	private void createDocument(){
		//Create the document
		Element root = new Element("ChannelLog").setAttribute("name", channel);
		// A new log starts with today's day element already present.
		root.addContent(new Element("day").setAttribute("date", getDate()));
		doc = new Document(root);
		//Add the processing instruction
		HashMap<String, String> map = new HashMap<String, String>(2);
		map.put("type", "text/xsl");
		map.put("href", "LogFormatter.xsl");
		ProcessingInstruction pi = new ProcessingInstruction("xml-stylesheet", map);
		// Index 0 places the stylesheet instruction before the root element.
		doc.getContent().add(0, pi);
		//Save the file
		saveToFile();
	}
	
	/**
	 * Returns today's day element, creating it at the front when absent, so days are stored newest
	 * first. Dates are matched as exact strings in dateFormat, so changing the format starts a new
	 * day even on the same date. logEntry calls this while holding the doc lock.
	 */
	private Element getCurrentDayElement(){
		String date = getDate();
		Element root = doc.getRootElement();
		List children = root.getChildren("day");
		Iterator iterator = children.iterator();
		
		Object child;
		while (iterator.hasNext()){
			child = iterator.next();
			if (((Element)child).getAttributeValue("date").equals(date)){
				return (Element)child;
			}
		}
		/* If this point is reached, then "date" <day> doesn't exist and
		has to be created. */
		Element day = new Element("day").setAttribute("date", date);
		root.addContent(0, day);
		//If maxDays is set, delete old days
		deleteOldestDay();
		return day;
	}
	
	/**
	*Deletes the oldest day from the log (if the limit is reached, that is).
	**/
	private void deleteOldestDay(){
		synchronized (doc){
			List days = doc.getRootElement().getChildren("day");
			// A maxDays of 0 or less disables pruning. With maxDays 7, the eighth day makes the
			// size 8 and one day is dropped.
			if (maxDays > 0 && days.size() > maxDays){
				try{
					// Starting from now means only days strictly earlier than the current moment
					// can be picked. On equal dates the first one found wins.
					Date oldest = new Date(); //now
					SimpleDateFormat df = new SimpleDateFormat(dateFormat);
					int index = -1;
					Date current;
					for (int i = 0; i < days.size(); i++){
						current = df.parse(((Element)days.get(i)).getAttributeValue("date"));
						if (current.compareTo(oldest) < 0){
							oldest = current;
							index = i;
						}
					}
					if (index >= 0){
						// getChildren returns JDOM's live list, so removing from it detaches the
						// day from the document.
						days.remove(index);
					}
				} catch (Exception e){
					// A date that does not parse with dateFormat ends the scan, and no day is
					// removed.
					LogFactory.logExceptionToConsole(e);
				}
			}
		}
	}
	
	/**
	Method that forcibly saves the document.
	*/
	protected void saveToFile(){
		try{
			// Holding the doc lock keeps entries from being added while the whole document is
			// written out.
			synchronized (doc){
				XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
				try (FileOutputStream os = new FileOutputStream(path)) {
					outputter.output(doc, os);
				}
			}
		} catch (Exception e){ LogFactory.logExceptionToConsole(e); }
	}
	
	private String getDate(){
		// A new formatter is made per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		return formatter.format(new Date());
	}
	
	private String getTime(){
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		return formatter.format(new Date());
	}
	
	/**
	*Logs a new entry.
	*@param type The type of the log entry (i.e. LOGTYPE_MSG)
	*@param nick The user who sent the message or performed the
	*action.<br />
	*In case of a disconnection, "" should be passed as a parameter.
	*@param args Additional optional parameters. These depend on the
	*event type.<br />
	*+ LOGTYPE_MSG - Chat message (1 parameter - [0] - message).<br />
	*+ LOGTYPE_JOIN - User joins the channel (no parameters).<br />
	*+ LOGTYPE_QUIT - User quits the server (no parameters).<br />
	*+ LOGTYPE_PART - User leaves the channel (no parameters).<br />
	*+ LOGTYPE_NICK_CHANGE - User changes nickaname (1 parameter -
	*[0] - new nickname).<br />
	*+ LOGTYPE_KICK - A user kicks another user (2 parameters - [0] 
	*- target user, [1] - reason).<br />
	*+ LOGTYPE_BAN - A user bans a user (1 parameter - [0] - victim).<br />
	*+ LOGTYPE_UNBAN - A user unbans a user (1 parameter - [0] - victim).<br />
	*+ LOGTYPE_ACTION - A user does an action -- /me (1 parameter - [0] -
	*message : the nickame performing this action is
	*passed as the second parameter).<br />
	@throws IllegalArgumentException When an invalid number of parameters
	was passed to this function.
	*@see #LOGTYPE_MSG
	*@see #LOGTYPE_JOIN
	*@see #LOGTYPE_QUIT
	*@see #LOGTYPE_PART
	*@see #LOGTYPE_NICK_CHANGE
	*@see #LOGTYPE_KICK
	*@see #LOGTYPE_BAN
	*@see #LOGTYPE_UNBAN
	*@see #LOGTYPE_ACTION
	*@see #LOGTYPE_DISCONNECT
	*/
	public void logEntry(int type, String nick, String... args){
		// This runs before anything is built, so an unknown type or too few args leaves the
		// document untouched. Extra args are ignored.
		validateTypeAndArgs(type, args);
		Element e = formatElement(type, nick);
		// Add sub-elements
		switch (type){
			case LOGTYPE_MSG:
				// Remove colors to avoid parsing errors when viewing in the browser.
				e.setText(Colors.removeFormattingAndColors(args[0]));
				break;
			case LOGTYPE_JOIN:
				break;
			case LOGTYPE_QUIT:
				break;
			case LOGTYPE_PART:
				break;
			case LOGTYPE_NICK_CHANGE:
				e.setText(args[0]);
				break;
			case LOGTYPE_KICK:
				e.setAttribute("target", args[0]).setText(args[1]);
				break;
			case LOGTYPE_BAN:
				e.setText(args[0]);
				break;
			case LOGTYPE_UNBAN:
				e.setText(args[0]);
				break;
			case LOGTYPE_ACTION:
				e.setText(args[0]);
				break;
			case LOGTYPE_DISCONNECT:
				break;
		}
		// getCurrentDayElement may add and remove days, so the lookup and the append share the
		// lock that saveToFile uses.
		synchronized (doc){
			getCurrentDayElement().addContent(e);
		}
		//Signal the log saver that this log needs to be written to disk
		LogFactory.getLogSaver().addToList(this);
	}
	
	/**
	*Formats the 'nick' attribute and time of occurence.
	*Also, returns the ready-to-insert <element>
	*@throws IllegalArgumentException If an invalid type of entry was passed.
	**/
	private Element formatElement(int type, String nick){
		Element e = null;
		// Add the entry elements describing type and containing nickname and time attributes
		switch (type){
			case LOGTYPE_MSG: e = new Element("msg"); break;
			case LOGTYPE_JOIN: e = new Element("join"); break;
			case LOGTYPE_QUIT: e = new Element("quit"); break;
			case LOGTYPE_PART: e = new Element("part"); break;
			case LOGTYPE_NICK_CHANGE: e = new Element("nchg"); break;
			case LOGTYPE_KICK: e = new Element("kick"); break;
			case LOGTYPE_BAN: e = new Element("ban"); break;
			case LOGTYPE_UNBAN: e = new Element("unban"); break;
			case LOGTYPE_ACTION: e = new Element("emote"); break;
			case LOGTYPE_DISCONNECT: e = new Element("disconnect"); break;
		}
		if (e != null){
			return e.setAttribute("time", getTime()).setAttribute("nick", nick);
		} else {
			// The type of entry that was passed was invalid.
			throw new IllegalArgumentException("Invalid log type used: " + type);
		}
	}
	
	/**
	*Checks whether an apropriate number of arguments was passed
	*for an entry of a particular type.
	*@throws IllegalArgumentException When an invalid number of parameters
	*was passed to this function.
	**/
	private void validateTypeAndArgs(int type, String[] args){
		int reqLength = 0;
		switch (type){
			case LOGTYPE_JOIN:
			case LOGTYPE_QUIT:
			case LOGTYPE_PART:
			case LOGTYPE_DISCONNECT:
				reqLength = 0;
				break;
			case LOGTYPE_MSG: // msg, nick, ban, unban and action have 1 param.
			case LOGTYPE_NICK_CHANGE:
			case LOGTYPE_BAN:
			case LOGTYPE_UNBAN:
			case LOGTYPE_ACTION:
				reqLength = 1;
				break;
			case LOGTYPE_KICK:
				reqLength = 2;
				break;
			default:
				// Unknown types fail here, so logEntry never reaches the exception branch in
				// formatElement.
				throw new IllegalArgumentException("Invalid log type used: " + type);
		}
		// Was the correct number of arguments passed?
		if (args.length < reqLength){
			throw new IllegalArgumentException("Incorrent number of arguments (" + args.length + ") for type " + type);
		}
	}
}
