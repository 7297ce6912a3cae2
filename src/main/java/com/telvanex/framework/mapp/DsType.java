/*
 * Datasource kinds, MSG or REST. parse maps every label except the exact string MSG, such as msg,
 * to REST.
 */
package com.telvanex.framework.mapp;

public enum DsType {

	MSG("MSG"),REST("REST");

	private String label;

	private DsType(String label){
		this.label = label;
	}

	@Override
	public final String toString(){
		return label;
	}

	public static DsType parse(String type){
		switch (type){
			case "MSG" :
				return DsType.MSG;
			default:
				return DsType.REST;
		}
	}
}
