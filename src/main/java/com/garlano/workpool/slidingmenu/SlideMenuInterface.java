/*
 * Callback contract that reports which slide-menu item was clicked, by integer id.
 */
package com.garlano.workpool.slidingmenu;

/**
 * Interface which consist SlideMenuItemClickListener.
 * 
 */
public interface SlideMenuInterface {

	public interface OnSlideMenuItemClickListener
	{
		void onSlideMenuItemClick(int itemId);
	}
}
