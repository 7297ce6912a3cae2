/*
 * Kinds of click action. Each constant holds the lowercase label used in a click's type attribute,
 * which toString also returns.
 */
package com.telvanex.framework.mapp;

public enum ClickType {
	FUNCTION("function"),
	PORTAL("portal"),
	BUSINESS("business"),
	SUBMIT("submit"),
	FEATURE("feature"),
	H5("h5"),
	WEB("web"),
	NATIVE("native"),
	PREVIEW("preview");
	private String label;

	private ClickType(String label) {
		this.label = label;
	}

	@Override
	public final String toString() {
		return label;
	}

	/**
	 * Case-sensitive match. function itself and any unmatched label, such as H5 in capitals,
	 * return FUNCTION.
	 */
	public static ClickType parse(String label) {
		switch (label) {
			case "portal":
				return ClickType.PORTAL;
			case "business":
				return ClickType.BUSINESS;
			case "submit":
				return ClickType.SUBMIT;
			case "web":
				return ClickType.WEB;
			case "h5":
				return ClickType.H5;
			case "native":
				return ClickType.NATIVE;
			case "feature":
				return ClickType.FEATURE;
			case "preview":
				return ClickType.PREVIEW;
		}
		return ClickType.FUNCTION;
	}

}
