/*
 * XML function element with a functionid, a login flag, a template, and datasource items and
 * expressions selected from its subtree and cached on first use. Two functions are equal when
 * their functionid text matches.
 */
package com.telvanex.framework.mapp;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;
import com.telvanex.framework.mapp.Datasource.Item;
import com.telvanex.framework.mapp.exp.Expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Function extends Element {

	public final static String ELEMENT = "function";

	private List<Item> dsItems;
	private Template template;
	private Map<String, Expression> expressions;

	public Function() {
		super();
		setTagName(ELEMENT);
	}

	/**
	 * If this runs before getDsItems, the list already exists, so getDsItems returns only the
	 * added items and never selects dsitem children.
	 */
	public void addDsItem(Item item) {
		if (dsItems == null) {
			dsItems = new ArrayList<>();
		}
		dsItems.add(item);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Function)) {
			return false;
		}
		return getFunctionid().equals(((Function) o).getFunctionid());
	}

	/**
	 * Returns the first item whose dsname equals the argument, or null.
	 */
	public Item getDsItem(String dsName) {
		Item result = null;
		for (Item item : getDsItems()) {
			if (item.getDsName().equals(dsName)) {
				result = item;
				break;
			}
		}
		return result;
	}

	public List<Item> getDsItems() {
		if (dsItems != null) {
			return dsItems;
		}
		dsItems = new ArrayList<>();
		Node[] nodes = selectElements(Item.ELEMENT, true).toArray();
		for (Node node : nodes) {
			dsItems.add((Item) node);
		}
		return dsItems;
	}

	public Expression getExpression(String id) {
		return getExpressions().get(id);
	}

	public Map<String, Expression> getExpressions() {
		if (expressions != null) {
			return expressions;
		}
		// Keyed by expression id; if two expressions share an id, the later one replaces the
		// earlier.
		expressions = new HashMap<>();
		Node[] nodes = selectElements("expression", true).toArray();
		for (Node node : nodes) {
			Expression exp = (Expression) node;
			expressions.put(exp.getId(), exp);
		}
		return expressions;
	}

	public String getFunctionid() {
		return getSingleElementValue("functionid");
	}

	/**
	 * 
	 * @return null or empty then true
	 */
	public boolean getNeedLogin() {
		// Only the exact text false disables login, so False still requires it.
		return !"false".equals(getSingleElementValue("needlogin"));
	}

	public Template getTemplate() {
		if (template != null) {
			return template;
		}
		template = (Template) selectSingleElement("template");
		return template;
	}
}
