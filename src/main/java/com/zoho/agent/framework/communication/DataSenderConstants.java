package com.zoho.agent.framework.communication;

/**
 * Marks the classes that take part in the exchange of messages with the server.
 */
public interface DataSenderConstants {
}
