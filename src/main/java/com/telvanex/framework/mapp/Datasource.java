/*
 * XML datasource element holding dsitem children. Each item describes one data source by id, name,
 * type, value, params and cache and flush flags, and the item list is selected once and cached.
 */
package com.telvanex.framework.mapp;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class Datasource extends Element {

    public final static String ELEMENT = "datasource";

    public static class Item extends Element {

        public final static String ELEMENT = "dsitem";

        private Params params;

        public Item(){
            super();
            setTagName(ELEMENT);
        }

        /**
         * The dscache and dsflush flags are true only for the exact text true.
         */
        public boolean getDsCache(){
            return "true".equals(getSingleElementValue("dscache"));
        }

        public boolean getDsFlush(){
            return "true".equals(getSingleElementValue("dsflush"));
        }

        public String getDsId(){
            return getSingleElementValue("dsid");
        }

        public String getDsName(){
            return getSingleElementValue("dsname");
        }

        /**
         * Any dstype text other than exactly MSG becomes REST.
         */
        public DsType getDsType(){
            return DsType.parse(getSingleElementValue("dstype"));
        }

        public String getDsValue(){
            return getSingleElementValue("dsvalue");
        }

        public Params getParams(){
            if(params != null){
                return params;
            }
            params = (Params) selectSingleElement("params");
            return params;
        }
    }

    private List<Item> items;

    public Datasource (){
        super();
        setTagName(ELEMENT);
    }

    /**
     * Linear search over the cached items that returns the first one with a matching dsid, or
     * null. dsId must not be null, because equals is called on it.
     */
    public Item getItem(String dsId){
        Item result = null;
        for(Item item : getItems()){
            if(dsId.equals(item.getDsId())){
                result = item;
                break;
            }
        }
        return result;
    }

    public List<Item> getItems(){
        if(items != null){
            return items;
        }
        // Once this list exists, later changes to the dsitem children are not reflected in it.
        items = new ArrayList<Item>();
        Node[] nodes = selectElements(Item.ELEMENT).toArray();
        for(Node node : nodes){
            items.add((Item)node);
        }
        return items;
    }
}
