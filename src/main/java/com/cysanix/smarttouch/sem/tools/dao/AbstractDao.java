package com.cysanix.smarttouch.sem.tools.dao;

import java.io.Serializable;

/**
 * Base of every data object of the library: the SEMS/OTA JSON bodies (read and written by Gson)
 * and the results handed to the app. It only makes them Serializable.
 */
public abstract class AbstractDao implements Serializable {

	private static final long serialVersionUID = 1L;
}
