package edu.jalvano.mangobot;

import java.util.TimerTask;

/**
 * This class represents a general Event. It executes at a set amount of time
 * after being submitted to an EventManager and repeats itself at specified
 * intervals. Extensions are required to implement the actions that take place
 * inside the run() method. An Event can be canceled at anytime, until which
 * time it will run the run() method indefinitely.
 */
public abstract class Event extends TimerTask {
	/**
	 * Every Event gets an ID in case of the need to differentiate between
	 * Events of the same name.
	 */
	private static int nextID = 1;

	private long beginDelay, delay; // The wait time before executing the
									// first task and the wait time between
									// tasks, in milliseconds
	private int id; // The Event's id
	private String name; // A name for the event
	protected EventManager eventMgr; // Used by the cancel method to remove the
	// task from the EventManager's list

	/**
	 * Event constructor. It requires the EventManager and the name of the
	 * event for debugging purposes. Note that Events do not run until they are
	 * submitted to an EventManager.
	 * 
	 * @param eMgr
	 *            The EventManager that handles all the events and from which
	 *            the cancel() will remove the Event from.
	 * @param name
	 *            Pretty much the name of the event, just for printing it in the
	 *            console.
	 * @param beginDelay
	 *            The number of milliseconds to pass before the first run()
	 * @param delay
	 *            The number of milliseconds between successive run() calls
	 */
	protected Event(EventManager eMgr, String name, long beginDelay, long delay) {
		eventMgr = eMgr;
		this.name = name;
		this.beginDelay = beginDelay;
		// Must be positive once submitted, since Timer.scheduleAtFixedRate rejects a period of
		// zero or less and a negative first delay.
		this.delay = delay;
		// IDs are taken at construction, not at submission, and grow from 1 across every subclass.
		// An Event that is never submitted still uses one.
		id = nextID++;
	}

	/**
	 * Cancels the Event so that it no longer runs and removes it from the
	 * list of events kept by the EventManager.
	 * 
	 * @return true if the task was scheduled for execution, false if the task
	 *         was cancelled before it got scheduled or was already cancelled.
	 */
	@Override
	public boolean cancel() {
		// Check if the event is in the EventManager's and remove it
		if (eventMgr.getEvents().contains(this))
			eventMgr.getEvents().remove(this);

		// The Event leaves the manager's list even when this returns false, e.g. on a second
		// cancel. cancelEventByID relies on that removal.
		return super.cancel();
	}

	/**
	 * This is where you implement what the event will do when it happens.
	 */
	@Override
	public abstract void run();

	/**
	 * Returns the time to wait before running this Event after being submitted
	 * to the EventManager.
	 * 
	 * @return the time to wait before running this Event after being submitted
	 *         to the EventManager
	 */
	public long getBeginDelay() {
		return beginDelay;
	}

	/**
	 * Returns the time to wait between two consecutive run() calls.
	 * 
	 * @return the time to wait between two consecutive run() calls
	 */
	public long getDelay() {
		return delay;
	}

	/**
	 * Returns the name of the event.
	 * 
	 * @return the name of the event
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the ID of an event.
	 * 
	 * @return the ID of the event
	 */
	public int getID() {
		return id;
	}
}
