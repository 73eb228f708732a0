/*
 * Builds one message, turns it into an XML string, writes that to a temporary file and parses the
 * file back, then prints each parsed message and a clone of the original so the two copies can be
 * compared.
 */
import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.obdavo.messaging.DefaultMessage;
import com.obdavo.messaging.Message;
import com.obdavo.messaging.versions.MessageV8_2;

/**
 * Builds an SMS with MessageV8_2 key names, writes it as XML to a file, reads the file back and
 * clones the message. Run after the build: java -cp target/classes example/Example.java
 */
public class Example {

	public static void main(String[] args) throws Exception{
		Message msg = new DefaultMessage(42, MessageV8_2.MESSAGETYPE.SMS.name());
		msg.getRoutingInfo().put(MessageV8_2.ROUTINGINFO.RECIPIENT.name(), "+15550100");
		// The two delivery-report flags are joined with bitwise OR into one int stored under a
		// single metadata key.
		msg.getMetadata().put(MessageV8_2.METADATA.DELIVERY_REPORTS.name(),
				MessageV8_2.VALS_DR_SMSC_SENT | MessageV8_2.VALS_DR_HANDSET_SENT);
		Map<String, Serializable> payload = new HashMap<String, Serializable>();
		// The ampersand exercises XML escaping on the way out and back.
		payload.put(MessageV8_2.PAYLOAD_SMS.CONTENT.name(), "Hello & welcome");
		msg.setPayload(payload);

		String xml = msg.toXML();
		System.out.println(xml);
		File file = File.createTempFile("message", ".xml");
		// Deleted when the JVM exits.
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		// Read-back values are text, so the flag prints as a string here while the clone keeps its
		// Integer.
		for(Message read: DefaultMessage.getInstancesFromXML(file))
			print("Read back", read);
		print("Clone", msg.clone());
	}

	private static void print(String label, Message msg){
		System.out.println(label + ": id " + msg.getId() + ", type " + msg.getMessageType());
		System.out.println("  routing info " + msg.getRoutingInfo());
		System.out.println("  metadata     " + msg.getMetadata());
		System.out.println("  payload      " + msg.getPayload());
	}
}
