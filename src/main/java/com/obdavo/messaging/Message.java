package com.obdavo.messaging;

import java.io.Serializable;
import java.util.Map;

/**
 * Every message must be serializable, because clone is expected to copy through serialisation.
 * clone is narrowed to return Message, so callers need no cast from Object.
 */
public interface Message extends Serializable, Cloneable {

	/**
	 * Gets the message id.
	 *
	 * @return the id of the message.
	 */
	public long getId();
	
	/**
	 * Gets the payload of the message.
	 *
	 * @return the map containing the payload key->value pairs.
	 */
	public Map<String, Serializable> getPayload();
	
	/**
	 * Allows the payload to be set.
	 *
	 * @param payload the map containing the key->value pairs of the payload.
	 */
	public void setPayload(Map<String, Serializable> payload);
	
	/**
	 * Gets routing information
	 *
	 * @return the map containing the routing information 
	 */
	public Map<String, String> getRoutingInfo();
	
	
	/**
	 * Gets the type of the message (SMS, WP, DR, MMS)
	 *
	 * @return the type of the message
	 */	
	public String getMessageType();
	
	/**
	 * Gets the message metadata as a map of key -> value pair
	 *
	 * @return the metadata of the message in a key -> value map
	 */
	public Map<String, Serializable> getMetadata();
	
	/**
	 * Clones the message.
	 * Implementations should use simple serialisation.
	 * @return a new Message instance with the same properties as the current one
	 * 
	 */
	public Message clone();
	
	/**
	 * Converts the message to an XML document
	 * @return a String representing an XML document, whose root element is the MESSAGE element
	 */
	public String toXML() throws Exception;
	
}
