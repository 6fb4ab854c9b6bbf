package edu.jalvano.mangobot;

/**
*AutoBroadcastEvent is an event that executes the sendBroadcast command at timed intervals.
*
*Members:
*<br />broadcastMsg - The message to broadcast to the server.
*<br />raHandler - A valid RAHandler object that must be passed on instantiation. The RAHandler is used to send a broadcast to the WoW server.
*<br /><br />
*
*Methods:
**<br />*run - Sends a server-wide broadcast.
**/
public class AutoBroadcastEvent extends Event{
	private String broadcastMsg;
	private RAHandler raHandler;
	
	/**
	*Creates a new AutoBroadcastEvent.
	*@param eMgr An existing EventManager object that will run this event.
	*@param msg The message to broadcast.
	*@param delay The delay between each broadcast, in minutes.
	*@param raHandler A valid RAHandler object. This RAHandler is the one that will send the broadcast.
	**/
	public AutoBroadcastEvent(EventManager eMgr, String msg, int delay, RAHandler raHandler){
		// delay is in minutes and is turned into milliseconds, e.g. 5 becomes 300000. The product
		// is an int, so delays above 35791 minutes overflow.
		super(eMgr, Localization.format("Autobroadcast.name", delay, msg), 1000L, delay * 60000);
		this.raHandler = raHandler;
		broadcastMsg = Localization.getString("Autobroadcast.prefix") + msg;
	}
	
	@Override
	public void run(){
		// A failed broadcast is logged here rather than thrown out of run.
		try {
			raHandler.sendBroadcast(broadcastMsg);
		} catch (Exception e) {LogFactory.logExceptionToConsole(e);}
	}
}
