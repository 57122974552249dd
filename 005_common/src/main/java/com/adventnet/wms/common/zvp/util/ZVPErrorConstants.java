/*
 * Holds numeric error codes for conference, broadcast, archiving and streaming failures in four
 * enums, each in its own block: 0s, 100s, 200s and 300s. Each enum exposes its code as an int and
 * as a decimal string. Some names repeat across enums with different codes, so the enum type is
 * needed to know the code.
 */
package com.adventnet.wms.common.zvp.util;

public class ZVPErrorConstants {

  public enum ConferenceError {
    /**
     * Codes are passed explicitly rather than taken from ordinal(), so reordering constants leaves
     * each code unchanged.
     */
    CONFERENCE_ERROR(0),
    ENTITYID_ALREADY_IN_USE(1),
    BLOCKEDZUID(2),
    EXCEEDED_MAX_PARTICIPANT(3),
    INVALID_PARTICIPANT(4),
    INVALID_CONFERENCEID(5),
    EXCEEDED_MAX_SS_PARTICIPANT(6),
    INVALID_APPROVE_PARTICIPATION(7),
    EXCEEDED_MAX_APPROVED_PARTICIPANTS_COUNT(8),
    INVALID_ADD_INFO(9),
    INVALID_OFFER(10),
    INVALID_DATA(11),
    SPOTLIGHT_USER_COUNT_EXCEEDED(12),
    NO_EXISTING_SPOTLIGHT_USERS(13),
    INVALID_OPERATION(14),
    UNMUTE_RESTRICTED(15),
    CONFERENCE_INITIATE_FAILED(16),
    BITRATE_LESS_THAN_MIN_VALUE(17);

    private final int value;

    ConferenceError(int val) {
      value = val;
    }

    public int getValue() {
      return value;
    }

    /**
     * Returns the code in decimal, e.g. INVALID_DATA gives "11".
     */
    public String getStringValue() {
      return String.valueOf(value);
    }
  }

  public enum BroadcastError {
    BROADCAST_ERROR(100),
    /**
     * Same name as in ConferenceError, but here the code is 101 instead of 1.
     */
    ENTITYID_ALREADY_IN_USE(101),
    INVALID_BROADCASTID(102),
    INVALID_PARTICIPANT(103),
    INVALID_ADD_INFO(104),
    INVALID_OFFER(105),
    INVALID_DATA(106),
    BLOCKEDZUID(107);

    private final int value;

    BroadcastError(int val) {
      value = val;
    }

    public int getValue() {
      return value;
    }

    public String getStringValue() {
      return String.valueOf(value);
    }
  }

  public enum ArchivingError {
    /**
     * The block starts at 200, e.g. NO_ARCHIVING_SESSION_FOR_INDEX is 208.
     */
    ARCHIVING_ERROR(200),
    INVALID_FILENAME(201),
    ARCHIVING_FAILED(202),
    ARCHIVING_INITIATE_FAILED(203),
    STOP_ARCHIVING_FAILED(204),
    FILE_CONVERSION_FAILED(205),
    ARCHIVING_ALREADY_STARTED_FOR_INDEX(206),
    ARCHIVING_DETAILS_NOT_PRESENT(207),
    NO_ARCHIVING_SESSION_FOR_INDEX(208);

    private final int value;

    ArchivingError(int val) {
      value = val;
    }

    public int getValue() {
      return value;
    }

    public String getStringValue() {
      return String.valueOf(value);
    }
  }

  public enum StreamingError {
    STREAMING_ERROR(300),
    STREAMING_INITIATE_FAILED(301),
    STOP_STREAMING_FAILED(302),
    STREAMING_STOPPED(303);

    private final int value;

    StreamingError(int val) {
      value = val;
    }

    public int getValue() {
      return value;
    }

    public String getStringValue() {
      // STREAMING_STOPPED gives "303".
      return String.valueOf(value);
    }
  }
}
