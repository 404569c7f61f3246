/*
 * A serializable holder for an algorithm name and a secure key, with package-visible fields.
 */
package com.quarira.transkey;

import java.io.Serializable;

public class KeyHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	String algorithm;
	byte[] secureKey;
}
