/*
 * Holds a message as an id, a type string and three string-keyed maps (routing info, metadata and
 * payload), deep-copies it through Java serialisation, and converts it to and from a simple XML
 * form. toXML writes one MESSAGE element with ROUTINGINFO, METADATA and PAYLOAD children, and add
 * fills each with KEY elements. The static readers parse a file or URI, find MESSAGE elements and
 * rebuild each map through getMapFromElement, so every value read back is the element's text as a
 * String.
 */
package com.obdavo.messaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultMessage implements Message {

	private static final long serialVersionUID  = 1L;
	private final long id;
	private Map<String, String> routingInfo;
	/**
	 * Starts null because neither constructor creates it, and stays null until setPayload; add
	 * skips a null map, so toXML then writes an empty PAYLOAD element.
	 */
	private Map<String, Serializable> payload;
	private Map<String, Serializable> metadata;
	private String messageType;
	
	/**
	 * Uses id 0, the same value getInstanceFromXML falls back to when the ID attribute is not a
	 * number.
	 */
	public DefaultMessage(String messageType){
		this(0, messageType);
	}
	public DefaultMessage(long id, String messageType){
		this.id = id;
		this.messageType = messageType;
		// Routing info and metadata start as empty maps that callers fill through the getters,
		// which hand out these same map objects.
		this.routingInfo = new HashMap<String, String>();
		this.metadata = new HashMap<String, Serializable>();
		
	}
	
	/**
	 * Gets the message id.
	 *
	 * @return the id of the message.
	 */
	public long getId(){
		return this.id;
	}
	
	/**
	 * Gets the payload of the message.
	 *
	 * @return the map containing the payload key->value pairs.
	 */
	public Map<String, Serializable> getPayload(){
		return this.payload;
	}
	
	/**
	 * Allows the payload to be set.
	 *
	 * @param payload the map containing the key->value pairs of the payload.
	 */
	public void setPayload(Map<String, Serializable> payload){
		this.payload = payload;
	}
	
	/**
	 * Gets routing information
	 *
	 * @return the map containing the routing information 
	 */	
	public Map<String, String> getRoutingInfo(){
		return this.routingInfo;
	}
	
	
	/**
	 * Gets the type of the message (SMS, WP, DR, MMS)
	 *
	 * @return the type of the message
	 */		
	public String getMessageType(){
		return this.messageType;
	}
	/**
	 * Gets the message metadata as a map of key -> value pair
	 *
	 * @return the metadata of the message in a key -> value map
	 */	
	public Map<String, Serializable> getMetadata(){
		return this.metadata;
	}
	
	/**
	 * Clones the message using serialisation
	 * 
	 */
	public Message clone(){
		ObjectOutputStream out = null;
		ObjectInputStream in = null;
		ByteArrayOutputStream bos = null;
		try{
			bos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bos);
			// Writing the whole object graph and reading it back gives a deep copy with its own
			// maps and values, so changes to the copy do not reach this message.
			out.writeObject(this);
			out.flush();
			out.close();
			in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			Message ret =  (Message) in.readObject();
			in.close();
			bos.close();
			
			return ret;
			
		}catch(Exception e){
			// Any failure, checked or not, is wrapped in an unchecked RuntimeException, since
			// clone declares no checked exceptions.
			throw new RuntimeException(e);
		}				
		
		
	}
	
	public String toXML() throws Exception{
		  DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
		  DocumentBuilder builder = fac.newDocumentBuilder();
		  Document doc= builder.newDocument();
		  Element root = doc.createElement("MESSAGE");
		  doc.appendChild(root);
		  // The id is written as decimal text, e.g. id 42 gives ID="42", which getInstanceFromXML
		  // parses back with Long.parseLong.
		  root.setAttribute("ID",""+ getId());
		  root.setAttribute("TYPE", this.getMessageType());
		  Node eInfo = doc.createElement("ROUTINGINFO");
		  root.appendChild(eInfo);
		  // Routing info and metadata are HashMaps, so their KEY elements come out in hash order,
		  // not insertion order.
		  add(doc, eInfo, this.routingInfo);
		  Node mData = doc.createElement("METADATA");
		  root.appendChild(mData);
		  add(doc, mData, this.metadata);
		  Node pLoad = doc.createElement("PAYLOAD");
		  root.appendChild(pLoad);
		  add(doc, pLoad, this.payload);
		  Transformer transformer = TransformerFactory.newInstance().newTransformer();
		  // Output is indented and has no leading XML declaration, so the string starts directly
		  // with the MESSAGE element.
		  transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		  transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		  StreamResult result = new StreamResult(new StringWriter());
		  DOMSource source = new DOMSource(doc);
		  transformer.transform(source, result);
		  
		  return result.getWriter().toString();
		  
	}
	
	public static Message getInstanceFromXML(String file) throws Exception{
	  DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
	  // do not resolve external entities
	  fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  fac.setExpandEntityReferences(false);
	  DocumentBuilder builder = fac.newDocumentBuilder();
	  // parse(String) treats the argument as a URI, not as XML text; only the first MESSAGE
	  // element is read and any others are ignored.
	  Document doc = builder.parse(file);
	  Element msg = (Element) doc.getElementsByTagName("MESSAGE").item(0);
	  return getInstanceFromXML(msg);
	}
	
	public static Message[] getInstancesFromXML(File file) throws Exception{
	  DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
	  // do not resolve external entities
	  fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  fac.setExpandEntityReferences(false);
	  DocumentBuilder builder = fac.newDocumentBuilder();
	  // Returns one message per MESSAGE element in the file; the String overload below does the
	  // same for a URI.
	  Document doc = builder.parse(file);
	  return getInstancesFromXML(doc);
	}
	
	public static Message[] getInstancesFromXML(String uri) throws Exception{
	  DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
	  // do not resolve external entities
	  fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
	  fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	  fac.setExpandEntityReferences(false);
	  DocumentBuilder builder = fac.newDocumentBuilder();
	  Document doc = builder.parse(uri);
	  return getInstancesFromXML(doc);
	} 
	
	public static Message getInstanceFromXML(Element msg) throws Exception{
  	  String msgType = msg.getAttribute("TYPE");
	  long id = 0;
  	  String idText = msg.getAttribute("ID");
  	  // A missing attribute gives an empty string, which fails to parse like any non-numeric text,
  	  // so the id stays 0 instead of the read failing, e.g. ID="abc" gives id 0.
  	  try{ id = Long.parseLong(idText); }catch(Exception e){}  	 
	  
	  DefaultMessage ret = new DefaultMessage(id, msgType);
	  Map<String, String> rInfo = ret.getRoutingInfo();
	  Map<String, Serializable> mData = ret.getMetadata();
	  // The payload gets a fresh map, so a parsed message always has a non-null payload, unlike
	  // one made by the constructors.
	  Map<String, Serializable> pLoad = new HashMap<String, Serializable>();
	  ret.setPayload(pLoad);
	   
	  // getElementsByTagName searches all descendants, so the first ROUTINGINFO anywhere under
	  // this MESSAGE is used.
	  Element tmp = (Element)msg.getElementsByTagName("ROUTINGINFO").item(0);
	  rInfo.putAll((Map<? extends String, ? extends String>) getMapFromElement(tmp));
	  tmp = (Element)msg.getElementsByTagName("METADATA").item(0);
	  mData.putAll(getMapFromElement(tmp));
	  tmp = (Element)msg.getElementsByTagName("PAYLOAD").item(0);
	  pLoad.putAll(getMapFromElement(tmp));	  
	  return ret;
	}	

	/**
	 * Collects every KEY descendant into a map from its NAME attribute to its text. TYPE must be
	 * present or the whole read fails, but its value is not applied: a KEY with
	 * TYPE="java.lang.Integer" and text 7 comes back as the String "7". With duplicate NAMEs, the
	 * last KEY in document order wins.
	 */
	private static Map<String, ? extends Serializable> getMapFromElement(Element element) throws Exception {
		Map<String, Serializable> map= new HashMap<String, Serializable>();
	  String key, type;
	  Serializable value;
	  NodeList list = element.getElementsByTagName("KEY");
		for(int i=0; i<list.getLength(); i++){
	      Node e = list.item(i);
	      key = e.getAttributes().getNamedItem("NAME").getTextContent();
	      Node typeAttr = e.getAttributes().getNamedItem("TYPE");
	      type = typeAttr == null ? null : typeAttr.getTextContent();
	      if(type ==null)
	        throw new Exception("XML not valid. Type must not be nulls");
	      value = e.getTextContent();
	      map.put(key, value);
	    }
	  return map;
	}
	
	public static Message[] getInstancesFromXML(Document doc) throws Exception{
	  NodeList msgs = doc.getElementsByTagName("MESSAGE");
	  // One slot per MESSAGE element in document order, nested ones included; a document with none
	  // gives an empty array.
	  Message[] ret = new Message[msgs.getLength()];
	  for(int i=0;i<ret.length; i++)
	    ret[i] = getInstanceFromXML((Element)msgs.item(i));
	  return ret;
	}
	

	/**
	 * Appends one KEY element per entry, with NAME set to the key, TYPE to the value's runtime
	 * class name and the text to its toString. A null value is written as TYPE="null" with empty
	 * text and reads back as the empty string. A null map adds nothing.
	 */
	private static void add(Document doc, Node node, Map<String, ?> values){
	  if(values == null)
	    return;
	  Set<String> keys = values.keySet();    
	  for(String key: keys){
	    Node tmp = doc.createElement("KEY");      
	    Object value = values.get(key);
	    Attr keyAttr = doc.createAttribute("NAME");
	    keyAttr.setTextContent(key);
	    Attr typeAttr = doc.createAttribute("TYPE");
	    if(value == null){
	      typeAttr.setTextContent("null");
	      tmp.setTextContent("");
	    }else{
	      typeAttr.setTextContent(value.getClass().getName());
	      tmp.setTextContent(value.toString());
	    }
	    // The attributes were created from the same doc, which DOM requires before they can be
	    // attached to its element.
	    tmp.getAttributes().setNamedItem(keyAttr);
	    tmp.getAttributes().setNamedItem(typeAttr);
	    node.appendChild(tmp);
	  }
	}
}
