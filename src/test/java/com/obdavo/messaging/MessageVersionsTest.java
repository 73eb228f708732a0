/*
 * Guards the version constants: the newer METADATA enum must append four keys to the older one
 * without reordering, and the delivery-report flags must combine as separate bits.
 */
package com.obdavo.messaging;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.obdavo.messaging.versions.MessageV8_1;
import com.obdavo.messaging.versions.MessageV8_2;

public class MessageVersionsTest {

	@Test
	public void v8_2MetadataAppendsToV8_1() {
		MessageV8_1.METADATA[] older = MessageV8_1.METADATA.values();
		MessageV8_2.METADATA[] newer = MessageV8_2.METADATA.values();
		assertEquals(31, older.length);
		assertEquals(older.length + 4, newer.length);
		for(int i=0; i<older.length; i++)
			assertEquals(older[i].name(), newer[i].name());
		// Index 34 is the last of the 35 constants.
		assertEquals(MessageV8_2.METADATA.SHORTCODE_SUFFIX, newer[34]);
	}

	@Test
	public void deliveryReportFlagsAreDistinctBits() {
		int all = MessageV8_2.VALS_DR_DRIVER_SENT | MessageV8_2.VALS_DR_SMSC_SENT
				| MessageV8_2.VALS_DR_HANDSET_SENT | MessageV8_2.VALS_DR_GATEWAY_SENT;
		int sum = MessageV8_2.VALS_DR_DRIVER_SENT + MessageV8_2.VALS_DR_SMSC_SENT
				+ MessageV8_2.VALS_DR_HANDSET_SENT + MessageV8_2.VALS_DR_GATEWAY_SENT;
		// The OR equals the sum only when no two flags share a bit, and a bit count of 4 confirms
		// four bits are set in total.
		assertEquals(sum, all);
		assertEquals(4, Integer.bitCount(all));
	}
}
