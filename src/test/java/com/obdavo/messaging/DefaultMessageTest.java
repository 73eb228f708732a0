/*
 * Checks that messages survive a round trip through XML and through clone, and pins how the reader
 * treats odd input. A shared sample message carries characters that need escaping, an Integer and
 * a null in metadata, and one payload entry. Read-back values are checked as strings, while the
 * clone must keep the original Integer.
 */
package com.obdavo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DefaultMessageTest {

	/**
	 * JUnit creates this folder before each test and deletes it with its files afterwards, so
	 * write can reuse fixed names in different tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static DefaultMessage sample(long id, String type){
		DefaultMessage msg = new DefaultMessage(id, type);
		// The angle bracket and ampersand force escaping in toXML, and the read-back test expects
		// this exact string again.
		msg.getRoutingInfo().put("RECIPIENT", "a<b&c");
		msg.getMetadata().put("MAX_RETRIES", 3);
		// The null is kept on purpose: the XML marks its type as "null" and it reads back as an
		// empty string.
		msg.getMetadata().put("TTL_DATE", null);
		Map<String, Serializable> payload = new HashMap<String, Serializable>();
		payload.put("CONTENT", "hello");
		msg.setPayload(payload);
		return msg;
	}

	private File write(String name, String text) throws Exception{
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static Document parse(String xml) throws Exception{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void writesAndReadsBackMessagesInDocumentOrder() throws Exception{
		// Two serialised messages are joined inside a MESSAGES root, and the reader must return
		// them in this order, the second with an empty payload.
		File file = write("messages.xml", "<MESSAGES>" + sample(7, "SMS").toXML()
				+ new DefaultMessage(8, "DR").toXML() + "</MESSAGES>");

		Message[] read = DefaultMessage.getInstancesFromXML(file);
		assertEquals(2, read.length);
		assertEquals(7, read[0].getId());
		assertEquals("SMS", read[0].getMessageType());
		assertEquals("a<b&c", read[0].getRoutingInfo().get("RECIPIENT"));
		// Read-back metadata loses its Java type, so the Integer 3 comes back as the string "3".
		assertEquals("3", read[0].getMetadata().get("MAX_RETRIES"));
		assertEquals("", read[0].getMetadata().get("TTL_DATE"));
		assertEquals("hello", read[0].getPayload().get("CONTENT"));
		assertEquals(8, read[1].getId());
		assertEquals("DR", read[1].getMessageType());
		assertTrue(read[1].getPayload().isEmpty());

		// The String overloads take a URI, and the single-message reader returns the first
		// MESSAGE, here id 7.
		String uri = file.toURI().toString();
		assertEquals(2, DefaultMessage.getInstancesFromXML(uri).length);
		Message first = DefaultMessage.getInstanceFromXML(uri);
		assertEquals(7, first.getId());
		assertEquals(read[0].getMetadata(), first.getMetadata());

		// The Document overload on a root with no MESSAGE children yields an empty array rather
		// than failing.
		assertEquals(0, DefaultMessage.getInstancesFromXML(parse("<MESSAGES/>")).length);
	}

	@Test
	public void xmlFormHasAttributesSectionsAndKeyTypes() throws Exception{
		Element root = parse(sample(7, "SMS").toXML()).getDocumentElement();
		assertEquals("MESSAGE", root.getTagName());
		assertEquals("7", root.getAttribute("ID"));
		assertEquals("SMS", root.getAttribute("TYPE"));
		Element metadata = (Element) root.getElementsByTagName("METADATA").item(0);
		NodeList keys = metadata.getElementsByTagName("KEY");
		assertEquals(2, keys.getLength());
		for(int i=0; i<keys.getLength(); i++){
			Element key = (Element) keys.item(i);
			// Each KEY's TYPE holds the value's class name, or the literal "null" for a null
			// value.
			String expected = key.getAttribute("NAME").equals("MAX_RETRIES") ? "java.lang.Integer" : "null";
			assertEquals(expected, key.getAttribute("TYPE"));
		}
		assertEquals(1, root.getElementsByTagName("ROUTINGINFO").getLength());
		assertEquals(1, root.getElementsByTagName("PAYLOAD").getLength());

		// The type-only constructor leaves the ID at 0, and an unset payload still produces an
		// empty PAYLOAD section.
		Element empty = parse(new DefaultMessage("WP").toXML()).getDocumentElement();
		assertEquals("0", empty.getAttribute("ID"));
		Element payload = (Element) empty.getElementsByTagName("PAYLOAD").item(0);
		assertEquals(0, payload.getElementsByTagName("KEY").getLength());
	}

	@Test
	public void cloneCopiesDeeplyAndKeepsValueTypes() throws Exception{
		DefaultMessage original = sample(7, "SMS");
		Message copy = original.clone();
		assertNotSame(original, copy);
		assertEquals(7, copy.getId());
		assertEquals("SMS", copy.getMessageType());
		assertEquals(original.getRoutingInfo(), copy.getRoutingInfo());
		assertEquals(original.getMetadata(), copy.getMetadata());
		assertEquals(original.getPayload(), copy.getPayload());
		assertEquals(Integer.valueOf(3), copy.getMetadata().get("MAX_RETRIES"));

		// Changes to the copy's maps must not reach the original, which shows the maps are copied
		// rather than shared.
		copy.getRoutingInfo().clear();
		copy.getPayload().put("CONTENT", "changed");
		assertFalse(original.getRoutingInfo().isEmpty());
		assertEquals("hello", original.getPayload().get("CONTENT"));

		// An ArrayList holding a bare Object cannot be serialised, so the test expects clone to
		// throw an unchecked exception.
		original.getMetadata().put("BAD", new ArrayList<Object>(Collections.singletonList(new Object())));
		try{
			original.clone();
			fail("a value that cannot be serialised must make clone throw");
		}catch(RuntimeException expected){
		}
	}

	@Test
	public void readingRules() throws Exception{
		File secret = write("secret.txt", "SECRET");
		// The DOCTYPE declares an external entity pointing at another temporary file, and every
		// reader overload must leave it unexpanded, so "a&ext;b" reads as "ab".
		File file = write("rules.xml", "<!DOCTYPE MESSAGES [<!ENTITY ext SYSTEM \"" + secret.toURI() + "\">]>"
				+ "<MESSAGES><MESSAGE ID=\"x1\" TYPE=\"SMS\"><ROUTINGINFO/><METADATA/>"
				+ "<PAYLOAD><KEY NAME=\"CONTENT\" TYPE=\"java.lang.String\">a&ext;b</KEY></PAYLOAD></MESSAGE>"
				+ "<MESSAGE><ROUTINGINFO/><METADATA/><PAYLOAD/></MESSAGE></MESSAGES>");

		Message[] read = DefaultMessage.getInstancesFromXML(file);
		// A non-numeric ID ("x1") and a missing ID both read as 0, and a missing TYPE reads as an
		// empty string.
		assertEquals(0, read[0].getId());
		assertEquals(0, read[1].getId());
		assertEquals("", read[1].getMessageType());
		assertEquals("ab", read[0].getPayload().get("CONTENT"));
		String uri = file.toURI().toString();
		assertEquals("ab", DefaultMessage.getInstancesFromXML(uri)[0].getPayload().get("CONTENT"));
		assertEquals("ab", DefaultMessage.getInstanceFromXML(uri).getPayload().get("CONTENT"));

		File untyped = write("untyped.xml", "<MESSAGE ID=\"1\" TYPE=\"SMS\"><ROUTINGINFO/><METADATA/>"
				+ "<PAYLOAD><KEY NAME=\"K\">v</KEY></PAYLOAD></MESSAGE>");
		try{
			DefaultMessage.getInstanceFromXML(untyped.toURI().toString());
			fail("a KEY without TYPE must be refused");
		}catch(Exception e){
			assertEquals("XML not valid. Type must not be nulls", e.getMessage());
		}
	}
}
