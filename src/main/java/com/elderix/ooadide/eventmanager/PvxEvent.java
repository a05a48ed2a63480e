/*
 * Represents a named event with a detail string, a Properties map of arguments, and a list of
 * response events built the same way. Arguments are walked with a stateful key enumeration:
 * hasMoreArguments and nextArgument advance it, and resetIterator starts it over. Each step yields
 * a "key=value" string.
 */
package com.elderix.ooadide.eventmanager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class PvxEvent { 
	
	private String eventName;
	private String eventDetails;
	private int ocxCtl;
	private Properties buildProps;
	private Enumeration propsIterator;
	ArrayList<PvxEvent> responses = new ArrayList<PvxEvent>();
	
	public PvxEvent(String init_eventName, String detail, Properties init_buildProps) {
		eventName = init_eventName;
		eventDetails = detail;
		if (init_buildProps == null)
			buildProps = new Properties();
		else
			buildProps = init_buildProps;
		// The enumeration is taken at construction, so call resetIterator after changing the map
		// through getBuildProps to walk it from the start.
		propsIterator = buildProps.keys();
	}
	
	public String getEventName() {
		return eventName;
	}
	public String getEventCommand(){
		// A null detail is replaced by "" on first read, so this never returns null.
		if(eventDetails == null){
			eventDetails="";
		}
		return eventDetails;
	}
	public void resetIterator(){
		propsIterator = buildProps.keys();
	}
	
	public boolean hasMoreArguments(){
		return propsIterator.hasMoreElements();
	}
	
	public String nextArgument(){
		// Past the end this throws NoSuchElementException, so check hasMoreArguments first. For
		// example, key "target" mapped to "all" gives "target=all".
		String retVal = propsIterator.nextElement().toString();
		retVal = retVal + "=" +  buildProps.get(retVal);				
		return retVal;
	}
	public boolean containsArgument(String key){
		return buildProps.containsKey(key);
	}
	public String getArgument(String key){
		// A missing key throws NullPointerException; containsArgument or getObjectArgument avoids
		// that.
		return buildProps.get(key).toString();
	}
	public Object getObjectArgument(String key){
		return buildProps.get(key);
	}
	
	protected void setOcxVal(int init_ocxCtl) {
		this.ocxCtl = init_ocxCtl;
	}

	protected int getOcxCtl() {
		return ocxCtl;
	}
	public void addResponse(String init_eventName, String init_detail){
		addResponse(init_eventName, init_detail,null);
	}
	/**
	 * A response built without Properties gets an empty map from the constructor.
	 */
	public void addResponse(String init_eventName, String init_detail, Properties init_buildProps){
	    PvxEvent aResponse = new PvxEvent(init_eventName, init_detail,init_buildProps);
	    responses.add(aResponse);
	}
	public ArrayList<PvxEvent> getResponses(){
		return responses;
	}
	public String toString(){
		return getEventName() + ", " +  getEventCommand();
	}
	public Properties getBuildProps() {
		return buildProps;
	}	
}
