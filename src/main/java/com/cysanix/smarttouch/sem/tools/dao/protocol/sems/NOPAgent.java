/*
 * Describes who sends a request: each Request.generateUrl in these files puts the result of
 * toString into the nopAgent query parameter. Fields are set through the constructor and can be
 * changed through the setters afterwards.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

public class NOPAgent extends AbstractDao {
	
	protected String client_type = null;								// SemConst 의 ACCESS TYPE 중 택 1.
	protected String client_id = null;									// 현재 연결되어 있는 Mobile Device에 대한 NOP System의 Unique Identifier. (ex: MDN)
	protected String pkgName = null;									// PackageName of App
	protected String compId = null;										// ComponentName of App
	protected String nopId = null;										// NOP ID
	
	public NOPAgent(String client_type, String client_id, String pkgName, String compId, String nopId) {
		
		super();
		
		this.client_type = client_type;
		this.client_id = client_id;
		this.pkgName = pkgName;
		this.compId = compId;
		this.nopId = nopId;
	}
	
	/**
	 * Joins client type, client id, package name and component name with semicolons, so type A, id
	 * 0101, package p.x and component C give A;0101;p.x;C. nopId is not part of the result, and a
	 * null field prints as null.
	 */
	@Override
	public String toString() {
		
		return client_type + ";" + client_id + ";" + pkgName + ";" + compId;
	}
	
	public void setClientType(String client_type) { this.client_type = client_type; }
	public String getClientType() { return this.client_type; }
	
	public void setClientId(String client_id) { this.client_id = client_id; }
	public String getClientId() { return this.client_id; }

	public void setPkgName(String pkgName) { this.pkgName = pkgName; }
	public String getPkgName() { return this.pkgName; }
	
	public void setCompId(String compId) { this.compId = compId; }
	public String getCompId() { return this.compId; }
	
	public void setNopId(String nopId) { this.nopId = nopId; }
	public String getNopId() { return this.nopId; }
}
