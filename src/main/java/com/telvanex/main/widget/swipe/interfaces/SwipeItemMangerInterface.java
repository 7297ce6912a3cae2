/*
 * Declares operations to open and close swipe items by position or layout, list open positions and
 * layouts, remove a shown layout, and get or set a mode.
 */
package com.telvanex.main.widget.swipe.interfaces;

import com.daimajia.swipe.SwipeLayout;
import com.telvanex.main.widget.swipe.util.Attributes;

import java.util.List;

public interface SwipeItemMangerInterface {
	public void openItem(int position);

	public void closeItem(int position);
	
	public void closeAllExcept(SwipeLayout layout);
	
	public void closeAllItems();

	public List<Integer> getOpenItems();

    public List<SwipeLayout> getOpenLayouts();

    public void removeShownLayouts(SwipeLayout layout);

	public boolean isOpen(int position);
	
	/**
	 * The mode is an Attributes.Mode, either Single or Multiple.
	 */
	public Attributes.Mode getMode();
	
	public void setMode(Attributes.Mode mode);
}
