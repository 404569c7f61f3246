/*
 * Receives a tapped key, and a request to draw that key's pop-up.
 */
package com.quarira.transkey;

public interface IKeypadActionListener {
	void onKey(KeyButton key);

	void onDrawPopup(KeyButton key);
}
