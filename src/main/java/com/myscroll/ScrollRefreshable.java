package com.myscroll;

/**
 * A screen whose scrolling content can be laid out again on request.
 */
public interface ScrollRefreshable {

	/**
	 * The caller only asks; when and how the layout is redone is up to the screen.
	 */
	void refreshScroll();
}
