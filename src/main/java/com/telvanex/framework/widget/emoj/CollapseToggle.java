/*
 * Runnable posted by UCollapsibleTextView that flips its owner between collapsed and expanded text
 * by writing the owner's package-visible fields: max lines, toggle label and collapseState.
 */
package com.telvanex.framework.widget.emoj;

import android.view.View;

final class CollapseToggle implements Runnable {

	final UCollapsibleTextView owner;

	CollapseToggle(UCollapsibleTextView view) {
		this.owner = view;
	}

	@Override
	public final void run() {
		// INIT_SHRINK collapses to maxLines and moves to SPREADED; SPREADED lifts the limit and
		// moves back; COLLAPSED_NONE changes nothing.
		if (owner.collapseState == UCollapsibleTextView.INIT_SHRINK) {
			owner.contentView.setMaxLines(owner.maxLines);
			owner.toggleView.setVisibility(View.VISIBLE);
			owner.toggleView.setText(owner.spreadLabel);
			owner.collapseState = UCollapsibleTextView.SPREADED;
		} else if (owner.collapseState == UCollapsibleTextView.SPREADED) {
			owner.contentView.setMaxLines(Integer.MAX_VALUE);
			owner.toggleView.setVisibility(View.VISIBLE);
			owner.toggleView.setText(owner.shrinkLabel);
			owner.collapseState = UCollapsibleTextView.INIT_SHRINK;
		}
	}
}
