/*
 * Records a session event, identified by codes such as session start, session end and in-app tap,
 * together with a timestamp, a numeric value and optional message, notification, session hash and
 * action fields. toCsv turns it into one comma-separated line that starts with session, and
 * createEventFromCsv reads such a line back. toJson gives the JSON form. Equality is defined
 * through hashCode, so two events match when their combined field hashes are equal.
 */
package com.belmenia.sdk;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class SessionEvent implements Event {
  public static final String EVENT_SESSION_START = "1100";
  public static final String EVENT_SESSION_END = "1000";
  public static final String EVENT_IN_APP_TAP = "2003";

  protected static final String JSON_CODE = "code";
  protected static final String JSON_DATE = "date";
  protected static final String JSON_VALUE = "value";
  protected static final String JSON_MESSAGE_ID = "message_id";
  protected static final String JSON_NOTIFICATION_ID = "notification_id";
  protected static final String JSON_SESSION_HASH = "session_hash";
  protected static final String JSON_NOTIFICATION_ACTION = "notification_action";

  /**
   * The CSV form does no quoting, so field values must not contain this character.
   */
  private static final char CSV_DELIMITER = ',';
  private String code;
  private Date date;
  private Long value;
  private String messageId;
  private String notificationId;
  private String sessionHash;
  private String notificationAction;

  /**
   * Constructor
   */
  public SessionEvent(String code) {
    this(code, null);
  }

  public static SessionEvent createEventFromCsv(String input) throws ParseException {
    // String.split drops trailing empty tokens. toCsv writes null fields as the word null, which
    // keeps its lines at 8 tokens.
    String[] tokens = input.split("" + CSV_DELIMITER);
    if (tokens.length < 7 || tokens.length > 8) {
      throw new ParseException("Wrong number of tokens. Found <" + tokens.length + "> should be 7 or 8", 0);
    }

    if (!"session".equals(tokens[0])) {
      throw new ParseException("First token is not 'session'", 0);
    }

    // For example, session,1100,1000,null,null,null,null,null gives code 1100, a date 1000 ms
    // after the epoch, value 0 and null for the remaining four fields. A missing value becomes 0
    // rather than null, and a missing date becomes the current time. Non-numeric date or value
    // text throws NumberFormatException, not ParseException.
    SessionEvent event = new SessionEvent(
        retrieveToken(tokens, 1),
        tokenIsEmpty(tokens[2]) ? new Date() : new Date(Long.valueOf(tokens[2])),
        Long.valueOf(tokenIsEmpty(tokens[3]) ? 0L : Long.valueOf(tokens[3])),
        retrieveToken(tokens, 4),
        retrieveToken(tokens, 5),
        retrieveToken(tokens, 6),
        retrieveToken(tokens, 7)
    );
    return event;
  }

  private static String retrieveToken(String[] tokens, int i) {
    // A 7-token line has no index 7, so the notification action becomes null.
    return i >= tokens.length ? null : tokenIsEmpty(tokens[i]) ? null : tokens[i];
  }

  private static boolean tokenIsEmpty(String token) {
    // The literal text null counts as empty because toCsv writes null fields that way.
    return TextUtils.isEmpty(token) || "null".equals(token);
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof SessionEvent)) {
      return false;
    } else if (o == this) {
      return true;
    } else {
      // Compares hash codes instead of comparing the fields one by one.
      return this.hashCode() == o.hashCode();
    }
  }

  public String getCode() {
    return code;
  }

  public Date getDate() {
    return date;
  }

  public String getMessageId() {
    return messageId;
  }

  public String getNotificationAction() {
    return notificationAction;
  }

  public String getNotificationId() {
    return notificationId;
  }

  public String getSessionHash() {
    return sessionHash;
  }

  @Override
  public EventType getType() {
    return EventType.TYPE_SESSION;
  }

  public Long getValue() {
    return value;
  }

  @Override
  public int hashCode() {
    // Starts from 348, adds each field's hash and multiplies by 29. The value is added last
    // without a multiply, and int overflow wraps silently.
    int prime = 29;
    int result = 348;

    result = (result + ((code == null) ? 0 : code.hashCode())) * prime;
    result = (result + ((messageId == null) ? 0 : messageId.hashCode())) * prime;
    result = (result + ((notificationId == null) ? 0 : notificationId.hashCode())) * prime;
    result = (result + ((sessionHash == null) ? 0 : sessionHash.hashCode())) * prime;
    result = (result + ((notificationAction == null) ? 0 : notificationAction.hashCode())) * prime;
    result = (result + ((date == null) ? 0 : date.hashCode())) * prime;
    result = result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  public void setNotificationAction(String notificationAction) {
    this.notificationAction = notificationAction;
  }

  public void setNotificationId(String notificationId) {
    this.notificationId = notificationId;
  }

  public void setSessionHash(String sessionHash) {
    this.sessionHash = sessionHash;
  }

  public void setValue(Long value) {
    this.value = value;
  }

  @Override
  public String toCsv() {
    // The field order here must match the token indexes that createEventFromCsv reads. Null fields
    // print as null, and date must be non-null.
    return "session" + CSV_DELIMITER +
        code + CSV_DELIMITER +
        date.getTime() + CSV_DELIMITER +
        value + CSV_DELIMITER +
        messageId + CSV_DELIMITER +
        notificationId + CSV_DELIMITER +
        sessionHash + CSV_DELIMITER +
        notificationAction;
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = new JSONObject();

    // A JSONException is ignored, and the fields written before it are returned.
    try {
      // put with a null value removes the key, so unset fields are left out of the JSON.
      json.put(JSON_CODE, code);
      // The date is sent in whole seconds; for example, 1500 ms becomes 1.
      json.put(JSON_DATE, (date.getTime() / 1000L));
      json.put(JSON_SESSION_HASH, sessionHash);
      json.put(JSON_VALUE, value);
      json.put(JSON_MESSAGE_ID, messageId);
      json.put(JSON_NOTIFICATION_ID, notificationId);
      json.put(JSON_NOTIFICATION_ACTION, notificationAction);
    } catch (JSONException e) {

    }

    return json;
  }

  @Override
  public String toString() {
    return toJson().toString();
  }

  /**
   * Constructor
   */
  public SessionEvent(String code, Long value) {
    this.code = code;
    // Timestamps the event at the moment it is created.
    this.date = new Date(System.currentTimeMillis());

    // A null argument leaves value null, unlike CSV parsing, which substitutes 0.
    if (value != null) {
      this.value = value;
    }
  }

  /**
   * Used by createEventFromCsv to restore every field, including the saved date.
   */
  private SessionEvent(String code, Date date, Long value, String messageId, String notificationId, String sessionHash, String notificationAction) {
    this.code = code;
    this.date = date;
    this.value = value;
    this.messageId = messageId;
    this.notificationId = notificationId;
    this.sessionHash = sessionHash;
    this.notificationAction = notificationAction;
  }
}
