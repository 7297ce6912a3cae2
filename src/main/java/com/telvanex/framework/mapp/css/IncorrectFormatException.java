/*
 * Checked exception for malformed CSS text that carries an ErrorCode naming which format rule was
 * broken, next to the usual message.
 */
package com.telvanex.framework.mapp.css;

public class IncorrectFormatException extends Exception {

    public static enum ErrorCode {
        FOUND_SEMICOLON_WHEN_READING_PROPERTY_NAME,
        FOUND_END_BRACKET_BEFORE_SEMICOLON,
        FOUND_COLON_WHEN_READING_SELECTOR_NAME,
        FOUND_COLON_WHILE_READING_VALUE;
    }
    
    private final ErrorCode errorCode;
    
    /**
     * Package-private, so only code in the css package can raise it.
     */
    IncorrectFormatException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
    
    public ErrorCode getErrorCode() {
        return this.errorCode;
    }
}
