/*
 * Element for a params tag whose paramitem children each carry a paramname and a paramvalue child.
 * getItems caches the typed children, addChild drops that cache, and the page helpers scan the
 * cached items for the pageno and pagesize entries.
 */
package com.telvanex.framework.mapp;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

// 参数集合
public class Params extends Element {

	public static final String ELEMENT = "params";

	private List<Item> items;
		
	public Params() {
		setTagName(ELEMENT);
	}
	
	/**
	 * The list is cached on the first call until a child is added, so paramitem children removed
	 * later are not reflected. Each match is cast to Item, which holds for trees built by MappParser.
	 */
	public List<Item> getItems(){
		if (items != null){
			return items;
		}
		List<Item> list = new ArrayList<Item>();
		for (Node node : selectElements(Item.ELEMENT).toArray()) {
			list.add((Item)node);
		}
		items = list;
		return items;
	}

	@Override
	public void addChild(Node child) {
		super.addChild(child);
		items = null;
	}

	/**
	 * Returns the first pageno item's value as an int, or -1 when no such item exists; -1 is also
	 * the fallback given to Utils.tryParse for text it cannot parse.
	 */
	public int getPageNo(){
		if (items == null){
			items = getItems();
		}
		for (Item item : items) {
			if ("pageno".equals(item.getParamName())) {
				return Utils.tryParse(item.getParamValue(), -1);
			}
		}
		return -1;
	}

    public int getPageSize(){
        if (items == null){
            items = getItems();
        }
        for (Item item : items) {
            if ("pagesize".equals(item.getParamName())) {
                return Utils.tryParse(item.getParamValue(), -1);
            }
        }
        return -1;
    }

	/**
	 * Negative numbers are ignored; every pageno item is updated, not just the first, but an item
	 * without a paramvalue child stays unchanged.
	 */
	public void setPageNo(int no) {
		if (no < 0){
			return;
		}
		if (items == null){
			items = getItems();
		}
		for (Item item : items) {
			if ("pageno".equals(item.getParamName())) {
				item.setParamValue(String.valueOf(no));
			}
		}
	}

	public static class Item extends Element {
    public static final String ELEMENT = "paramitem";

    public Item(){
      setTagName(ELEMENT);
    }

    public String getParamName(){
			// getPageNo and getPageSize compare this text with exact, case-sensitive equals.
			return getSingleElementValue("paramname");
    }

    public String getParamValue(){
			return getSingleElementValue("paramvalue");
    }

    public void setParamValue(String value){
    	Element paramvalue = selectSingleElement("paramvalue");
    	if(paramvalue!=null){
    		paramvalue.setValue(value);
    	}
    }
	}
}
