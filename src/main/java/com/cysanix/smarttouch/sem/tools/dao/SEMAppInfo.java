package com.cysanix.smarttouch.sem.tools.dao;

/**
 * What GlobalRepository knows of the calling app for one component: the package name sent to the
 * servers with every request.
 */
public class SEMAppInfo extends AbstractDao {

	private static final long serialVersionUID = 1L;

	private String pkgName = null;

	public SEMAppInfo(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgName() { return this.pkgName; }
}
