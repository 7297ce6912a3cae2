/*
 * Element for a style tag whose text is parsed as CSS once, on the first getRule call, and then
 * searched by class selector.
 */
package com.telvanex.framework.mapp;

import android.text.TextUtils;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.framework.mapp.css.CSSParser;
import com.telvanex.framework.mapp.css.Rule;
import com.telvanex.framework.mapp.css.Selector;

import java.util.ArrayList;
import java.util.List;

public class Style extends Element {
	
	public static final String ELEMENT = "style";
	
	private List<Rule> rules;
	
	public Style() {
		setTagName(ELEMENT);
	}
	
	/**
	 * Returns the first rule whose selectors include the class selector for name, so
	 * getRule("title") tests .title. Empty text or a parse failure leaves an empty list, so every
	 * lookup returns null, and text changed after the first call is not reparsed.
	 */
	public Rule getRule(String name){
		if (rules == null){
			rules = new ArrayList<Rule>();
			String content = getValue();
			if (!TextUtils.isEmpty(content)){
				try {
					rules = CSSParser.parse(content);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}			
		}
		if (rules.size() > 0){
			for (Rule rule : rules) {
				if (rule.hasSelector(new Selector("." + name))) {
					return rule;
				}
			}
		}
		return null;
	}
}
