/*
 * Holds a tag name and namespace, rendered by toString as "namespace:tagname", e.g. "urn:x:item".
 */
package com.telvanex.core.xml.dom;

public class ElementType
{
    private String namespace;
    private String tagname;
    public ElementType(String tag,String ns)
    {
	    tagname=tag;
	    namespace = ns;
    }
    @Override
    public String toString()
    {
        return String.format("%s:%s", namespace,tagname);
    }
}
