/*
 * Declares two no-argument callbacks, doWork and updateGUI, for an implementer to supply.
 */
package com.quarira.transkey.cmvp;

public interface BackWork_Type {
	void doWork();

	void updateGUI();
}
