/*
 * Wraps an ArrayList of nodes used to collect lookup results; item casts to Element, so reading by
 * index only works for Element entries.
 */
package com.telvanex.core.xml.dom;

import java.util.ArrayList;

public class ElementList
{
    private ArrayList<Node> List;
    
    public ElementList()
    {
        List = new ArrayList<Node>();
    }
    
    public void add(Node item)
    { 
        // Null items are dropped, so count reflects only real nodes.
        if ( item != null ) 
        { 
            List.add(item);
        }
    }
    
    public int count()
    { 
        return List.size();
    }
    
    public Element item(int index)
    { 
        return (Element) List.get(index);
    }
    
    public void remove (int intIndex) throws Exception
    {
        if (intIndex > count() - 1 || intIndex < 0)
        {
            throw new Exception("Index out of bounds");
        }
        
        List.remove(intIndex);
    }
    
    public void remove(Element objElement)
    {
        List.remove(objElement);
    }

    public Node[] toArray()
    { 
        // Returns a copy, so callers can remove nodes while looping over it.
        return List.toArray(new Node[List.size()]);
    }
}
