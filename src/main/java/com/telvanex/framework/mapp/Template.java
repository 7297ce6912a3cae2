/*
 * Component whose tag name is template; MappParser registers it under that name.
 */
package com.telvanex.framework.mapp;

public class Template extends Component {
	
	public static final String ELEMENT = "template";

	public Template(){
    setTagName(ELEMENT);
	}
}
