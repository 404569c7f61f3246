/*
 * Base for secure element manager components, which link a caller's connection to a shared
 * repository and a smartcard. initialize checks the key and asks the repository for a rights
 * check, passing this NOPObserver and the connection. update(int) stores each state it receives,
 * fetches the smartcard once, and posts a connected or disconnected callback on the handler.
 * generateIccid reads an identifier from the card with two commands and caches it, and getTagInfo
 * parses one tag-length-body element from a byte array. finalize reports a disconnect and releases
 * the repository.
 */
package com.cysanix.smarttouch.sem;

import android.content.Context;
import android.os.Handler;

import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public abstract class AbstractSEM
implements
NOPObserver,
SEMConstants
{
	protected Context m_oContext							= null;
	protected GlobalRepository m_oGlobalRepository			= null;
	protected AbstractSmartcard m_oSmartcard				= null;
	
	protected SEManagerConnection m_onSEManagerConnection 	= null;
	protected String m_strAppKey 							= null;
	protected String m_strNopKey 							= null;
	private String compId = null;
	
	private String iccid = null;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * update's callbacks run on that thread.
	 */
	protected Handler m_oHandler = new Handler() {};
	
	/**
	 * Zero after construction, initialize and finalize, otherwise the last state from update or an
	 * error code from initialize.
	 */
	private int state = 0;
	
	protected AbstractSEM(Context context, String compId) {
	 
		m_oContext  = context;
		
		state = 0;
		
		this.compId = compId;
		m_oGlobalRepository = GlobalRepository.getInstance(context);
	}
	
	public void initialize(final String appKey, final String stId, final SEManagerConnection connection) {
		
		LOG.info(">> initialize()");
		
		LOG.info("++ appKey : [%s]", appKey);
		LOG.info("++ stId : [%s]", stId);
		LOG.info("++ connection : [%s]", connection);
		
		try {
			
			LOG.setLogTag("SecureElementManager");
			LOG.setReleaseMode(true);	// true
			
			// A null or empty key is rejected before any field changes, so earlier keys and the
			// connection stay as they were.
			if ( stId == null || stId.length() < 1 ) {
				
				throw new IllegalArgumentException("***** nopKey is invalid !!"); 
			}
			m_strAppKey = appKey;
			m_strNopKey = stId;
			state = 0;
			m_onSEManagerConnection = connection;
			
			if( m_oGlobalRepository == null)
			   m_oGlobalRepository = GlobalRepository.getInstance(m_oContext);
			   
			m_oGlobalRepository.requestRightCheck(this, m_strNopKey, connection);
		}
		catch ( IllegalArgumentException e ) {
			
			LOG.error(e);
			
			// Only null maps to the invalid-key state, so an empty stId such as "" is reported as
			// EVENT_STATE_UNKNOWN_ERROR.
			if ( stId == null ) {
				
				state = EVENT_STATE_INVAILD_NOPKEY_ERROR;
			}
			else {
				
				state = EVENT_STATE_UNKNOWN_ERROR;
			}
			
			// Errors here reach the connection at once on the caller's thread, unlike update,
			// which posts.
			connection.onServiceDisconnected(getCompID(), state);
		}
		catch ( Exception e ) {
			
			LOG.error(e);
			
			state = EVENT_STATE_UNKNOWN_ERROR;
			
			connection.onServiceDisconnected(getCompID(), state);
		}
	}
	
	@Override
	public void finalize() {
		
		LOG.info(">> finalize()");
		
		// A repeated call, such as the collector's after the owner's, finds the repository released
		// and sends no second disconnect.
		if ( m_oGlobalRepository == null ) {
			return;
		}
		
		state = 0;
		
		try {
			m_onSEManagerConnection.onServiceDisconnected(getCompID(), state);
		}catch(Exception e) {
			
			LOG.error(e);
		}
		
		if ( m_oGlobalRepository != null ) {

			try{
			// The repository is nulled only after its finalize returns; if that throws, the field
			// stays set and a later call repeats the disconnect.
			m_oGlobalRepository.finalize(this);
			m_oGlobalRepository = null;
			}catch(Exception e) {

				LOG.error(e);
			}
			
		}
	}
	
	public String getCompID() {
		
		LOG.info(">> getCompID()");
		
		return compId;
	}
	
	public int getState() {
		
		LOG.info(">> getState()");
		
		return state;
	}
	
	protected void setState(int state) {
		
		LOG.info(">> setState : " + state);
		
		this.state = state;
		
	}
	
	@Override
	public void update(int state) {
		
		LOG.info(">> update()");
		LOG.info("++ state : [%s]", state);
		
		// The Runnable reads the field when it runs, so two quick updates can both report the
		// later state.
		this.state = state;
		
		if ( m_oSmartcard == null ) {
			// The smartcard is taken from the repository on the first update, and generateIccid
			// relies on it being set by then.
			m_oSmartcard = m_oGlobalRepository.getISmartcard();
		}
		if( m_onSEManagerConnection != null) {
			
		m_oHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				// 50 means the service is available
				if ( AbstractSEM.this.state == EVENT_STATE_CONNECTED ) {
					m_onSEManagerConnection.onServiceConnected(getCompID());
				}
				else {
					m_onSEManagerConnection.onServiceDisconnected(getCompID(), AbstractSEM.this.state);
				}
			}
		});	
		}
	}
	
	protected String generateIccid() {
		
		LOG.info(">> generateIccid()");
		
		LOG.info("++ iccid(Stroed) : [%s]", iccid);
		
		// Cached after the first call that reaches the digit swap; a failure before that leaves
		// iccid null, so the next call tries the card again.
		if ( iccid != null ) {
			
			return iccid;
		}
		
		try{
			
			// A connect result of zero or less counts as failure, and any exception is only
			// logged, so the method returns null or a cached value rather than throwing.
			if (m_oSmartcard.connect() <= 0)
				throw new Exception("[connect] failed");
			
			byte[] baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString("00A4000C022FE2"));
			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
			
			if (!m_oSmartcard.isResponseSuccess(baRPDU))
				throw new Exception("***** File select failed");
	
			baRPDU = m_oSmartcard.transmit(BinaryUtil.parseHexString("00B000000A"));
			LOG.info("++ baRPDU : [%s]", BinaryUtil.toHexString(baRPDU));
			
			if (!m_oSmartcard.isResponseSuccess(baRPDU))
				throw new Exception("***** ICCID read faild");
	
			// drop the two status bytes
			byte[] baICCID = new byte[baRPDU.length - 2];
			System.arraycopy(baRPDU, 0, baICCID, 0, baICCID.length);
			String tmpIccid = BinaryUtil.toHexString(baICCID);
	
			/* swap the two digits of each byte */
			int nByteCount = tmpIccid.length() / 2;
			String[][] tempHexString = new String[nByteCount][2];
			
			int nCount = 0;
			
			for ( int i = 0; i < nByteCount; i++ ) {
				
				for ( int j = 0; j < 2; j++ ) {
					
					tempHexString[i][j] = String.format("%c", tmpIccid.charAt(nCount));
					nCount++;
				}
			}
			
			iccid = "";
			
			for ( int i = 0; i < nByteCount; i++ ) {
				
				for ( int j = 1; j >= 0; j-- ) {
					
					iccid += tempHexString[i][j];
				}
			}
			
			LOG.info("++ tmpIccid : [%s]", tmpIccid);
			LOG.info("++ iccid : [%s]", iccid);
			
		} catch ( Exception e ){
			
			LOG.error(e);
			
		} finally {
			
			// The card is disconnected whenever it exists, even if connect failed.
			if ( m_oSmartcard != null ){
				
					m_oSmartcard.disconnect();
			}
		}
		
		return iccid;
	}
	/**
	 * Reads one element starting at offset and returns its tag, length and a copy of its body.
	 */
	protected TagInfo getTagInfo(byte[] data, int offset) {
		
		LOG.info(">> getTagInfo()");
		
		LOG.debug("offset["+offset+"]");
		
		byte tag1byte = (byte) data[offset];
		
		LOG.debug("tag1byte["+BinaryUtil.toHexString(tag1byte)+"]");
		
		byte[] tag2byte = new byte[2];
		
		int		dataLen = 0;
		int		i = 0;
		
		TagInfo	ti;
		
		ti = new TagInfo();
		
		// constructed tag bit
		if ( (tag1byte & 0x20) == 0x20 ) {
			
			ti.setHasTag(true);
		}
		else {
			
			ti.setHasTag(false);
		}
		
		// When the low five bits are all set, as in 0x9F, the tag is the two bytes at offset.
		if ( (tag1byte & 0x1F) == 0x1F ) {	// tag len 2byte over
			
			System.arraycopy(data, offset, tag2byte, 0, tag2byte.length);
			i = offset + tag2byte.length;
			ti.setTag2Byte(tag2byte);
		}
		else {
			
			i = offset + 1;					// tag len 1byte 
			ti.setTag1Byte(tag1byte);
		}
		
		// len
		byte temp = (byte) data[i];
		
		// A length byte with its high bit set is skipped, and the length is then read from the
		// single byte after it.
		if ( (temp & 0x80) == 0x80 ) {
			
			i++;
			ti.setSkipLen(true);
		} 
		else {
			
			ti.setSkipLen(false);
		}
		
		dataLen = Util.BytesToInt(data, i, 1);

		i++;

		LOG.debug("dataLen["+dataLen+"]");
		
		// The copy throws if data holds fewer than dataLen bytes after the length byte.
		byte[] body = new byte[dataLen];
		System.arraycopy(data, i, body, 0, dataLen);
		Util.DumpPacket("getTagInfo", body, body.length);
		
		ti.setLen(dataLen);
		ti.setBody(body);
		
		LOG.debug("getTagInfo");
		
		return ti;
	}
}
