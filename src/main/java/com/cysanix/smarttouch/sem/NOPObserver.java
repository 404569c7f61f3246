/*
 * Callback contract: implementers receive each integer event state through update.
 */
package com.cysanix.smarttouch.sem;

public interface NOPObserver {
	public void update(int event_state);
}
