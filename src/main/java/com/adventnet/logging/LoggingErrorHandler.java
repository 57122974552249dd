/*
 * Rethrows recoverable SAX parse errors so parsing stops; DefaultHandler still ignores warnings.
 */
package com.adventnet.logging;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class LoggingErrorHandler extends DefaultHandler {
	public void error(SAXParseException exception) throws SAXException{
		throw exception;
	}
}
