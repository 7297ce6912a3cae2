package com.telvanex.framework.mapp;

/**
 * Where a click's result is shown. Each constant carries the lowercase label used in the target
 * attribute, which toString also returns.
 */
public enum ClickTarget {
	BLANK("blank"),
	SELF("self"),
	DROPMENU("dropmenu"),
	SHOWMODALDIALOG("showmodaldialog"),
	CLOSEDIALOG("closedialog"),
	SHOWDIALOG("showdialog"),
	BACK("back"),
	SIDEMENURIGHT("sidemenuright"),
	SIDEMENULEFT("sidemenuleft");

	private String label;

	ClickTarget(String label) {
		this.label = label;
	}

	@Override
	public final String toString() {
		return label;
	}

	/**
	 * Exact, case-sensitive match. blank and any unknown label fall through to BLANK, so Self or
	 * popup both give BLANK.
	 */
	public static ClickTarget parse(String label) {
		switch (label) {
			case "self":
				return ClickTarget.SELF;
			case "dropmenu":
				return ClickTarget.DROPMENU;
			case "showmodaldialog":
				return ClickTarget.SHOWMODALDIALOG;
			case "closedialog":
				return ClickTarget.CLOSEDIALOG;
			case "showdialog":
				return ClickTarget.SHOWDIALOG;
			case "back":
				return ClickTarget.BACK;
			case "sidemenuright":
				return ClickTarget.SIDEMENURIGHT;
			case "sidemenuleft":
				return ClickTarget.SIDEMENULEFT;
		}
		return ClickTarget.BLANK;
	}
}
