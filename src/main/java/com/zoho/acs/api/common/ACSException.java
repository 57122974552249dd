/*
 * Checked exception whose message is either a plain string or a MessageFormat pattern filled with
 * string values. The array constructor formats once for getMessage, and getLocalizedMessage
 * formats again from the kept pattern and values.
 */
package com.zoho.acs.api.common;

import java.text.MessageFormat;

public class ACSException extends Exception
{
    private String formatString;
    private String[] values;
    private boolean isFormated;
    
    /**
     * The plain form skips MessageFormat, so braces and quotes in msg appear exactly as written.
     */
    public ACSException(final String msg) {
        super(msg);
        this.formatString = msg;
        this.isFormated = false;
    }
    
    public ACSException(final String msg, final String value1) {
        this(msg, new String[] { value1 });
    }
    
    public ACSException(final String msg, final String value1, final String value2) {
        this(msg, new String[] { value1, value2 });
    }
    
    public ACSException(final String msg, final String value1, final String value2, final String value3) {
        this(msg, new String[] { value1, value2, value3 });
    }
    
    public ACSException(final String msg, final String[] values) {
        // Example: ("user {0} missing", "42") gives "user 42 missing". MessageFormat treats single
        // quotes as escapes, so a lone apostrophe in msg is dropped and the text after it is taken
        // literally.
        super(MessageFormat.format(msg, (Object[]) values));
        this.formatString = msg;
        this.values = values;
        this.isFormated = true;
    }
    
    @Override
    public String getLocalizedMessage() {
        if (this.isFormated) {
            return MessageFormat.format(this.formatString, (Object[]) this.values);
        }
        return this.formatString;
    }
}
