/*
 * Parses in one pass as a three-state machine: selector text up to '{', a property name up to ':',
 * then a value up to ';'. After each value it returns to the property state, and after '}' to the
 * selector state. Comments are dropped before the state is looked at, so they may stand anywhere.
 * Any misplaced character throws IncorrectFormatException with an error code and its position.
 */
package com.telvanex.framework.mapp.css;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads style sheet text into rules: "sel1, sel2 { property: value; ... }", with comments between
 * slash-star and star-slash. Every value must end with a semicolon; a value may hold a colon only
 * inside parentheses, as in url(http://...).
 */
public final class CSSParser {

    private enum State {
        SELECTOR, PROPERTY, VALUE
    }

    private CSSParser() {
    }

    public static List<Rule> parse(String css) throws IncorrectFormatException {
        List<Rule> rules = new ArrayList<Rule>();
        State state = State.SELECTOR;
        Rule rule = null;
        StringBuilder token = new StringBuilder();
        String property = null;
        int parenDepth = 0;
        int length = css.length();
        for (int i = 0; i < length; i++) {
            Character c = css.charAt(i);
            if (c.equals(CssSymbols.SLASH) && i + 1 < length && CssSymbols.ASTERISK.equals(css.charAt(i + 1))) {
                int end = css.indexOf("*/", i + 2);
                i = end < 0 ? length : end + 1;
                continue;
            }
            switch (state) {
                case SELECTOR:
                    if (c.equals(CssSymbols.LEFT_BRACE)) {
                        rule = new Rule();
                        addSelectors(rule, token.toString());
                        token.setLength(0);
                        state = State.PROPERTY;
                    } else if (c.equals(CssSymbols.COLON)) {
                        throw new IncorrectFormatException(IncorrectFormatException.ErrorCode.FOUND_COLON_WHEN_READING_SELECTOR_NAME,
                                "Found ':' in selector \"" + token.toString().trim() + "\" at " + i);
                    } else {
                        token.append(c);
                    }
                    break;
                case PROPERTY:
                    if (c.equals(CssSymbols.COLON)) {
                        property = token.toString().trim();
                        token.setLength(0);
                        parenDepth = 0;
                        state = State.VALUE;
                    } else if (c.equals(CssSymbols.RIGHT_BRACE)) {
                        // '}' closes the rule only when nothing but blanks follows the last ';'.
                        // So a{} gives a rule with no properties, while a{color:red} fails in
                        // VALUE.
                        if (token.toString().trim().length() > 0) {
                            throw new IncorrectFormatException(IncorrectFormatException.ErrorCode.FOUND_END_BRACKET_BEFORE_SEMICOLON,
                                    "Found '}' after \"" + token.toString().trim() + "\" at " + i);
                        }
                        rules.add(rule);
                        token.setLength(0);
                        state = State.SELECTOR;
                    } else if (c.equals(CssSymbols.SEMICOLON)) {
                        throw new IncorrectFormatException(IncorrectFormatException.ErrorCode.FOUND_SEMICOLON_WHEN_READING_PROPERTY_NAME,
                                "Found ';' in property name \"" + token.toString().trim() + "\" at " + i);
                    } else {
                        token.append(c);
                    }
                    break;
                case VALUE:
                    // Inside parentheses every character, ':' and ';' included, is kept as text.
                    // In url(a:b); the colon sits at depth 1, and only the ';' after ')' ends the
                    // value.
                    if (c.equals(CssSymbols.LEFT_PAREN)) {
                        parenDepth++;
                        token.append(c);
                    } else if (c.equals(CssSymbols.RIGHT_PAREN)) {
                        parenDepth--;
                        token.append(c);
                    } else if (parenDepth > 0) {
                        token.append(c);
                    } else if (c.equals(CssSymbols.SEMICOLON)) {
                        rule.addPropertyValue(new PropertyValue(property, token.toString().trim()));
                        token.setLength(0);
                        state = State.PROPERTY;
                    } else if (c.equals(CssSymbols.RIGHT_BRACE)) {
                        throw new IncorrectFormatException(IncorrectFormatException.ErrorCode.FOUND_END_BRACKET_BEFORE_SEMICOLON,
                                "Found '}' before ';' in the value of \"" + property + "\" at " + i);
                    } else if (c.equals(CssSymbols.COLON)) {
                        throw new IncorrectFormatException(IncorrectFormatException.ErrorCode.FOUND_COLON_WHILE_READING_VALUE,
                                "Found ':' in the value of \"" + property + "\" at " + i);
                    } else {
                        token.append(c);
                    }
                    break;
            }
        }
        // Text after the last '}' that holds no '{' stays in the selector token and is dropped
        // without error. Ending inside a rule is an error.
        if (state != State.SELECTOR) {
            throw new IncorrectFormatException(IncorrectFormatException.ErrorCode.FOUND_END_BRACKET_BEFORE_SEMICOLON,
                    "Reached the end of the text before the closing '}' of the last rule");
        }
        return rules;
    }

    /**
     * Names keep their surrounding blanks; only blank entries, as from a trailing comma, are
     * dropped.
     */
    private static void addSelectors(Rule rule, String text) {
        for (String name : text.split(String.valueOf(CssSymbols.COMMA))) {
            if (name.trim().length() > 0) {
                rule.addSelector(new Selector(name));
            }
        }
    }
}
