/*
 * Holds single-character CSS punctuation constants for use inside the css package only.
 */
package com.telvanex.framework.mapp.css;

/**
 * A collection of common non-alphanumeric characters of CSS syntax.
 */
final class CssSymbols {
    
    /**
     * These are boxed Character values, so comparing one with a char unboxes it, while comparing
     * two Character objects needs equals.
     */
    static final Character ASTERISK     = '*';
    static final Character SLASH        = '/';
    static final Character COMMA         = ',';
    static final Character LEFT_BRACE   = '{';
    static final Character RIGHT_BRACE  = '}';
    static final Character COLON        = ':';
    static final Character SEMICOLON    = ';';
    static final Character LEFT_PAREN   = '(';
    static final Character RIGHT_PAREN  = ')';
}
