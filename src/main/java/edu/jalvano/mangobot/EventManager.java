package edu.jalvano.mangobot;

import java.util.ArrayList;
import java.util.Timer;

/**
 * An EventManager is a Timer that keeps track of all the Events and their IDs.
 * It can also be used to remove an Event that's no longer needed.
 */
public class EventManager extends Timer {

	/**
	 * The events submitted to this Timer
	 */
	private ArrayList<Event> events;

	/**
	 * Creates a new EventManager.
	 */
	public EventManager() {
		// Timer(String) starts a non-daemon thread, so it keeps the JVM running until cancel() is
		// called.
		super("Event Manager");
		events = new ArrayList<Event>();
	}

	/**
	 * Adds an Event to the task list. This Event will run at the time specified
	 * inside it.
	 * 
	 * @param event
	 *            The Event to add to the EventManager
	 * 
	 * @return The ID of the Event
	 */
	public int addEvent(Event event) {
		// Scheduling comes first: if the Timer rejects the event, e.g. one already scheduled or
		// cancelled, it is never listed.
		scheduleAtFixedRate(event, event.getBeginDelay(), event.getDelay());
		events.add(event);
		return event.getID();
	}

	/**
	 * Returns all the events present in the EventsManager.
	 * 
	 * @return All the events present in the EventsManager
	 */
	public ArrayList<Event> getEvents() {
		// Returns the live list; Event.cancel removes entries from it.
		return events;
	}

	/**
	 * Checks if an event type exists already in the EventManager by searching
	 * for an event with the specified name.
	 * 
	 * @param name
	 *            The name of the Event
	 * 
	 * @return True if an Event with the specified name exists in the
	 *         EventManager, false otherwise
	 */
	public boolean containsEventByName(String name) {
		for (Event e : events) {
			if (e.getName().equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Checks if an event type exists in the EventManager by searching for an
	 * event with the specified ID.
	 * 
	 * @param id
	 *            The ID of the event
	 * 
	 * @return True if an event with a given ID is present in the EventManager,
	 *         false otherwise
	 */
	public boolean containsEventByID(int id) {
		for (Event e : events) {
			if (e.getID() == id)
				return true;
		}
		return false;
	}

	/**
	 * Cancels (removes) all the events with a certain ID, if any.
	 * 
	 * @param id
	 *            The ID of the events to cancel
	 */
	public void cancelEventByID(int id) {
		for (int i = 0; i < events.size(); i++) {
			if (events.get(i).getID() == id) {
				events.get(i).cancel();
				// The cancelled Event removed itself from events, shifting the next one into index
				// i, so i is stepped back to check it.
				i--;
			}
		}
	}
}
