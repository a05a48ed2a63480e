/*
 * Caches the EventManager singleton on first use; both getters return that same cached instance.
 */
package com.elderix.ooadide.eventmanager;

public class EventManagerFactory {
	static EventManager eventMngr;

	public static EventManager getEventManager(){
		return makeEventManager();
	}

	public static EventManager makeEventManager(){
		if(eventMngr==null){
			eventMngr = EventManager.getInstance();
		}
		return eventMngr;
	}
}
