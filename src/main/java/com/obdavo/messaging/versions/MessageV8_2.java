/*
 * Extends MessageV8_1 and again redeclares its int constants and all eight nested enums, so the
 * names resolve to this interface's own types rather than the parent's. Only METADATA differs from
 * MessageV8_1; the other enums and the flag values are copied unchanged.
 */
package com.obdavo.messaging.versions;

public interface MessageV8_2 extends MessageV8_1 {
  /**
   * Same values as in MessageV8_1; redeclaring them hides the inherited fields, so editing one
   * interface's value does not change the other's.
   */
  public static final int VALS_DR_DRIVER_SENT = 1;
  public static final int VALS_DR_SMSC_SENT = 2;
  public static final int VALS_DR_HANDSET_SENT = 4;
  public static final int VALS_DR_GATEWAY_SENT = 8;

  public enum MESSAGETYPE {
    SMS,
    DR,
    WP,
    MMS
  }

  public enum PAYLOAD_MMS {
    SUBJECT,
    SLIDES,
    SLIDE_DURATION,
    SLIDE_TEXT,
    SLIDE_SOUND,
    SLIDE_IMAGE,
    SLIDE_IMAGE_LAYOUT,
    SLIDE_IMAGE_LAYOUT_HORIZONTAL,
    SLIDE_IMAGE_LAYOUT_LANDSCAPE,
    SLIDE_VIDEO,
    SLIDE_SLIDE_PROPERTIES
  }

  public enum PAYLOAD_WP {
    CONTENT,
    URL
  }

  public enum PAYLOAD_SMS {
    CONTENT
  }

  public enum ROUTINGINFO {
    TARGET_ID,
    MESSAGE_TYPE,
    ORIGINATOR,
    RECIPIENT,
    RECIPIENT_SEPARATOR,
    RECIPIENT_SIZE,
    CONTENT,
    CHANNEL,
    SYSTEM,
    HAS_SESSION,
    OUTGOING_ROUTINGDETAIL_ID,
    COUNTRY
  }

  public enum PAYLOAD_DR {
    DELIVERY_REPORT_TYPE,
    MESSAGE_ID,
    METADATA,
    STATUS,
    FAIL_MESSAGE,
    RECIPIENT,
    RECIPIENT_SEPARATOR,
    RECIPIENT_SIZE,
    ACC_SEND_PATH,
    ACC_SEND_PATH_CODES,
    ACC_SEND_OK_ACCOUNT
  }

  public enum RET_CODE {
    OK,
    INVALID_MESSAGE,
    DRIVER_ERROR,
    GENERAL_ERROR
  }

  /**
   * Keeps all 31 MessageV8_1 names in the same order and appends MOMT_TOTAL_MESSAGES,
   * MOMT_MESSAGE_NUMBER, REGION_ID and SHORTCODE_SUFFIX. The first 31 ordinals therefore match
   * MessageV8_1.METADATA, and the new names take ordinals 31 to 34.
   */
  public enum METADATA {
    SOURCE_ID,
    ORIGINAL_MESSAGE_ID,
    GENERATED_MESSAGE_ID,
    DRIVER_RESPONSE,
    DRIVER_RESPONSE_CODE,
    DRIVER_RESPONSE_MSG,
    MESSAGE_PRIORITY,
    SERVICE_SENT_DATE,
    ROUTER_RECEIVED_DATE,
    DRIVER_RECEIVED_DATE,
    DRIVER_SEND_ELAPSED_TIME,
    DRIVER_SEND_TIME,
    ORIGINATOR_ADDRESS,
    TTL_DATE,
    DELIVERY_REPORTS,
    MAX_RETRIES,
    STOP_REQUEST,
    SM_COUNTRY,
    SM_LOCALE,
    MO_METADATA,
    SEND_MT,
    SUBSCRIPTION_ID,
    HELP_REQUEST,
    ROUTING_RULE_ID,
    CARRIER_ID,
    CARRIER_MO_DATE,
    ROUTING_SESSION_STATE,
    ROUTING_SESSION_ID,
    CONTENT_TAGS,
    BROADCAST_INFO,
    PROGRAM_ID,
    MOMT_TOTAL_MESSAGES,
    MOMT_MESSAGE_NUMBER,
    REGION_ID,
    SHORTCODE_SUFFIX
  }

}
