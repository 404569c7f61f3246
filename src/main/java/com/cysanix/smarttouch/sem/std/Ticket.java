/*
 * Keeps tickets in a smart-card applet for one component. Issuing and deleting are handed to a
 * shared worker pool, while lookups read card records directly. Each public request first
 * validates its arguments and the NOP key. Then checkPartnerPermission runs checkReadiness, which
 * reloads m_oSmartcard, before isAppletPresent selects the applet with that reference. Failures
 * are mapped to APIResultCode values and posted to m_onSEManagerConnection through m_oHandler;
 * workers report back later through onTerminateFromWorker and onDispatchFromWorker. getTickets
 * drives the nested CardCommands between a connect and a disconnect to search and read ticket
 * records.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarPartnerPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.TicketIssueData;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchTicket;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestDeleteTicket;
import com.cysanix.smarttouch.sem.tools.network.sems.WorkerToRequestIssueTicket;

import java.util.HashMap;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

/**
 * Singleton component that also acts as the listener passed to every worker it starts, so worker
 * outcomes come back to this object.
 */
public class Ticket extends AbstractSEM implements AppletFeatures, AbstractWorker.OnWorkerListener {
	
	/**
	 * Used both as the component id given to the base class and as the key for looking up this
	 * component's app info in the global repository.
	 */
	public static final String COMPONENT_ID = "STD_TKT";
	
	/**
	 * Created lazily by getInstance; later calls return this same object and their context is
	 * ignored.
	 */
	private static Ticket instance = null;
	private CardCommands commands = null;
	
	private Ticket(Context context, String strComponentID) {
		super(context, strComponentID);
		LOG.info(">> Ticket()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", strComponentID);

		// The inner class reads m_oSmartcard at call time, so it always uses whatever reference
		// checkReadiness last stored.
		commands = new CardCommands();
	}
	
	/**
	 * Only the context of the first call is kept, because construction happens once.
	 */
	public static Ticket getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		
		if(instance == null) {
			instance = new Ticket(context, COMPONENT_ID);
		}
		
		return instance;
	}
	
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}
	
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		// The casts only feed the log lines. A payload of another type throws ClassCastException,
		// which is caught, and the result is still delivered from finally.
		try {
			if(APITypeCode.STD_TKT_REQUEST_ISSUE_TICKET.equals(api)) {
				String strPartnerId = (String)resultData;
				LOG.info("++ strPartnerId : [%s]", strPartnerId);

			} else if(APITypeCode.STD_TKT_REQUEST_DELETE_TICKET.equals(api)) {
				int nPartnerId = (Integer)resultData;
				LOG.info("++ nParterId : [%s]", nPartnerId);
			}
		} catch (Exception e) {
			LOG.error(e);

		} finally {
			if(m_onSEManagerConnection != null) {
				// Posting to m_oHandler runs the listener on the handler's thread instead of the
				// worker's thread. The result object is filled inside the Runnable.
				m_oHandler.post(new Runnable() {			
					@Override
					public void run() {
						SEMResultData objSEMResultData = SEMResultData.getInstance();
						objSEMResultData.setType(api);
						objSEMResultData.setResultCode(result);
						objSEMResultData.setData(resultData);
						
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});		
			}
		}
	}

	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);

		if(m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				
				@Override
				public void run() {
					SEMDispatchData dispatch = SEMDispatchData.getInstance();
					dispatch.setType(api);
					dispatch.setStatus(status);
					dispatch.setMessage(message);
					
					m_onSEManagerConnection.onDispatchAPI(dispatch);
				}
			});
		}
	}

	/**
	 * Asynchronous: the method returns once the worker is queued. Only failures found before
	 * queuing are reported from here; a queued request reports through onTerminateFromWorker.
	 */
	public void requestIssueTicket(final TicketIssueData ticket) {
		LOG.info(">> requestIssueTicket()");
		LOG.info("++ ticket : [%s]", ticket);

		APIResultCode resultCode = APIResultCode.SUCCESS;
		
		try {			
			// Each of the six string fields must be non-null and non-empty. The first one that
			// fails throws IllegalArgumentException, which becomes ERROR_INVALID_PARAM.
			if(ticket == null) {
				throw new IllegalArgumentException("***** ticket is invalid !!");
			}
			
			if((ticket.getPtcode() == null) ||
					(ticket.getPtcode().length() < 1)){
				throw new IllegalArgumentException("***** ticket.getPtcode() is invalid !!");
			}
			
			if((ticket.getFsercode() == null) ||
					(ticket.getFsercode().length() < 1)){
				throw new IllegalArgumentException("***** ticket.getFsercode() is invalid !!");
			}
			
			if((ticket.getBookingno() == null) ||
					(ticket.getBookingno().length() < 1)){
				throw new IllegalArgumentException("***** ticket.getBookingno() is invalid !!");
			}	
			
			if((ticket.getRunningtime() == null) ||
					(ticket.getRunningtime().length() < 1)){
				throw new IllegalArgumentException("***** ticket.getRunningtime() is invalid !!");
			}	
			
			if((ticket.getTicketid() == null) ||
					(ticket.getTicketid().length() < 1)){
				throw new IllegalArgumentException("***** ticket.getTicketid() is invalid !!");
			}
			
			if((ticket.getAuthcode() == null) ||
					(ticket.getAuthcode().length() < 1)){
				throw new IllegalArgumentException("***** ticket.getAuthcode() is invalid !!");
			}
			
			if((m_strNopKey == null) || 
					(m_strNopKey.length() < 1) ) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// Must run before isAppletPresent, because the readiness check inside it reloads
			// m_oSmartcard, which the applet check then uses.
			checkPartnerPermission("TKT", ticket.getPtcode());
			
			// A plain Exception here falls through to the generic catch and becomes ERROR_UNKNOWN.
			if(!isAppletPresent()) {
				throw new Exception("[ Applet not exist ]");
			}
			
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();		
			WorkerToRequestIssueTicket worker = new WorkerToRequestIssueTicket(m_oContext, m_oSmartcard, null, m_strNopKey, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, ticket, this);
			workerExecutor.execute(worker);
			
		} catch(IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
			
		} catch(STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
			
		} catch(STIllegarStateException e) {
			LOG.error(e);		
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
			
		} catch(STIllegarSmartCardException e) {
			LOG.error(e);		
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
			
		} catch(STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
			
		} catch(STIllegarPartnerPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;
			
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
			
		} finally {
			// A result that is still SUCCESS means the worker was queued, so nothing is posted
			// here. With no listener attached, errors are only logged.
			if(!APIResultCode.SUCCESS.equals(resultCode) && (m_onSEManagerConnection != null)) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TKT_REQUEST_ISSUE_TICKET, resultCode, null);
				m_oHandler.post(new Runnable() {			
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});		
			}
		}
	}
	
	/**
	 * Finds the card record that matches the partner, booking number and ticket id, then queues a
	 * delete worker for that record's index. Failures are reported the same way as in
	 * requestIssueTicket.
	 */
	public void requestDeleteTicket(byte partnerId, String bookingNo, String ticketId) {
		LOG.info(">> requestDeleteTicket()");
		LOG.info("++ partnerId : [%s]", BinaryUtil.toHexString(partnerId));
		LOG.info("++ bookingNo : [%s]", bookingNo);
		LOG.info("++ ticketId : [%s]", ticketId);

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			if((bookingNo == null) ||
					(bookingNo.length() < 1)){
				throw new IllegalArgumentException("***** bookingNo is invalid !!");
			}
			
			if((ticketId == null) ||
					(ticketId.length() < 1)){
				throw new IllegalArgumentException("***** ticketId is invalid !!");
			}
			
			if( (m_strNopKey == null) || 
				(m_strNopKey.length() < 1) ) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
			
			// The byte partner id is turned into a string with Util.getHexChar for the
			// repository's partner permission check.
			checkPartnerPermission("TKT", Util.getHexChar(partnerId));
			
			if(!isAppletPresent()) {
				throw new Exception("[ Applet not exist ]");
			}
			
			// Mode 0x03 filters by partner and status, so searchRecord sends {A0, A2, 05, 03, 02,
			// partnerId, 00}. The 0xFF affiliate byte is not part of that command. getTickets
			// returns null when the card fails before the search result is read, which lands in
			// the empty branch and gives ERROR_UNKNOWN.
			HashMap<Byte, MobileTouchTicket> tickets = getTickets((byte) 0x03, partnerId, (byte) 0xFF, (byte) 0x00);
			if((tickets == null) || (tickets.size() < 1)) {
				throw new Exception("[ no exist tickets ]");
			}
				
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			WorkerToRequestDeleteTicket worker = null;
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();	
			// HashMap iteration order is unspecified, so when several records match, which one
			// counts as first depends on that order.
			for(Byte key : tickets.keySet()) {
				MobileTouchTicket t = tickets.get(key);
				LOG.info("++ t.getTicketID() : [%s]", t.getTicketID());
				LOG.info("++ t.getPartnerID() : [%s]", BinaryUtil.toHexString(t.getPartnerID()));
				LOG.info("++ t.getTicketNumber() : [%s]", t.getTicketNumber());
				
				// Ticket ID and booking number are compared ignoring case. Only the first matching
				// record is deleted. If nothing matches, no worker starts and an error result is
				// posted.
				if(	ticketId.equalsIgnoreCase(t.getTicketID()) && 
					(partnerId == t.getPartnerID()) && 
					bookingNo.equalsIgnoreCase(t.getTicketNumber())) {
					// The key passed to the worker is the card record index of the matching
					// ticket.
					worker = new WorkerToRequestDeleteTicket(m_oContext, m_oSmartcard, null, m_strNopKey, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, key, this);	
					workerExecutor.execute(worker);
					break;
				}
			}
			
			// worker is still null only when no record matched.
			if(worker == null) {
				throw new Exception("[ no matching ticket ]");
			}
	
		} catch(IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
			
		} catch(STIllegarNopKeyException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_NOPKEY;
			
		} catch(STIllegarStateException e) {
			LOG.error(e);		
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
			
		} catch(STIllegarSmartCardException e) {
			LOG.error(e);		
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
			
		} catch(STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
			
		} catch(STIllegarPartnerPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_PARTNER_PERMISSION_FAIL;
			
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
			
		} finally {
			if(!APIResultCode.SUCCESS.equals(resultCode) && (m_onSEManagerConnection != null)) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.STD_TKT_REQUEST_DELETE_TICKET, resultCode, null);
				m_oHandler.post(new Runnable() {			
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});		
			}
		}
	}
	
	/**
	 * Synchronous lookup that returns null on any failure, including bad arguments, component
	 * state, a busy card or a missing applet. Only a partner permission failure reaches the
	 * caller, and it is rethrown as a new exception without the original message.
	 */
	public MobileTouchTicket getTicket(byte partnerId, String bookingNo) throws STIllegarPartnerPermissionException {
		LOG.info(">> getTicket()");
		LOG.info("++ partnerId : [%s]", partnerId);
		LOG.info("++ bookingNo : [%s]", bookingNo);

		MobileTouchTicket retVal = null;
		try {
			if((bookingNo == null) ||
					(bookingNo.length() < 1)){
				throw new IllegalArgumentException("***** bookingNo is invalid !!");
			}

			if(	(m_strNopKey == null) || 
				(m_strNopKey.length() < 1) ) {
				throw new STIllegarNopKeyException("***** invalid nopkey");
			}
									
			checkPartnerPermission("TKT", Util.getHexChar(partnerId));
			
			WorkerPoolExecutor workerExecutor = WorkerPoolExecutor.getInstance();		
			// Refuses to read while the worker pool reports work in progress; the caller then gets
			// null.
			if(workerExecutor.isWorking()) {
				throw new Exception("***** smartcard is working");
			}
		
			if(!isAppletPresent()) {
				throw new Exception("[ Applet not exist ]");
			}
			
			// Mode 0x02 filters by status only and sends {A0, A2, 05, 02, 01, 00}. Partner
			// filtering is done in the loop below.
			HashMap<Byte, MobileTouchTicket> tickets = getTickets((byte) 0x02, (byte) 0xFF, (byte) 0xFF, (byte) 0x00);
			if((tickets == null) || (tickets.size() < 1)) {
				throw new Exception("[ tickets is empty ]");
			}
				
			MobileTouchTicket t = null;
			for(Byte key : tickets.keySet()) {
				t = tickets.get(key);
				// The booking number is compared case-sensitively here, unlike in
				// requestDeleteTicket. A ticket whose number is null throws NullPointerException,
				// which is caught, so the result is null.
				if(	(t.getPartnerID() == partnerId) && 
					t.getTicketNumber().equals(bookingNo)){
					retVal = t;
					break;
				}
			}
						
		} catch(STIllegarPartnerPermissionException e) {
			LOG.error(e);
			throw new STIllegarPartnerPermissionException();
			
		} catch (Exception e) {
			LOG.error(e);
		}
		
		return retVal;
	}	
	
	/**
	 * Uses the current m_oSmartcard without calling checkReadiness first, so it returns false
	 * while no smartcard reference is set.
	 */
	public boolean isAppletIssued() {
		return isAppletPresent();
	}
	
	//-----------------------------------------------------------------
	// local methods
	//-----------------------------------------------------------------
	private void checkPartnerPermission(String componentId, String partnerId) throws Exception {
		LOG.info(">> beforeExecute()");
		checkReadiness();
		m_oGlobalRepository.checkPermissionPartners(componentId, partnerId);
	}
	
	/**
	 * Order matters. A missing repository fails first. m_oSmartcard is reassigned before the state
	 * test, so the reference is refreshed even when the state check then throws. Component
	 * permission is checked last.
	 */
	private void checkReadiness() throws Exception{
		LOG.info(">> beforeExecute()");
		
		if(m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		// 50: connected state
		if(getState() != EVENT_STATE_CONNECTED) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		
		if(m_oSmartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}	
		
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
	
	/**
	 * Connects, selects the applet and disconnects, so the card is never left connected after a
	 * select. A negative connect status or a missing smartcard returns false without selecting.
	 */
	private boolean isAppletPresent() {
		LOG.info(">> isExistApplet()");	
		
		boolean retVal = false;
		
		if(m_oSmartcard == null) {		
			LOG.error("-- returned : [false]");
			return retVal;
		}
		
		int status = m_oSmartcard.connect();
		if(status < 0) {
			LOG.error("-- returned : [false]");
			return retVal;
		} 
		
		byte[] response = m_oSmartcard.cmdSELECT(AID_MOBILETOUCH_SMARTPAY);
		if(!m_oSmartcard.isResponseSuccess(response)) {
			m_oSmartcard.disconnect();
			LOG.error("-- returned : [false]");
			return retVal;
		}

		m_oSmartcard.disconnect();
		
		retVal = true;
		return retVal;
	}
	
	//-----------------------------------------------------------------
	// local TICKET 관련 methods
	//-----------------------------------------------------------------
	private HashMap<Byte, MobileTouchTicket> getTickets(byte mode, byte partnerID, byte affiliateID, byte status) {
		LOG.info(">> processGetTicket()");
		LOG.info("++ p2 : [%s]", mode);
		LOG.info("++ partnerID : [%s]", partnerID);		
		LOG.info("++ affiliateID : [%s]", affiliateID);
		LOG.info("++ status : [%s]", status);
		
		HashMap<Byte, MobileTouchTicket> mapTickets = null;
		byte[] baIndexOfTicket = null;
		try {
			
			if(m_oSmartcard.connect() < 0) {
				throw new Exception("[connect] failed");
			}
			
			commands.select();

			byte[] response = commands.searchRecord(CardCommands.SFI_5, mode, partnerID, status, affiliateID);	
			
			mapTickets = new HashMap<Byte, MobileTouchTicket>();
			
			// The last two response bytes are the ISO 7816 status word; every byte before them is
			// one record index. For example, a 5-byte response yields 3 indexes.
			baIndexOfTicket = new byte[response.length - 2];
			System.arraycopy(response, 0, baIndexOfTicket, 0, response.length - 2);
			
			for (byte byTicketIdx : baIndexOfTicket) {
			
				// Only in mode 0x00 is an index of 0xFF (−1 as a signed byte) skipped; both
				// branches then read the same record file.
				if (mode == 0x00) {
					if (byTicketIdx == -1) {
						continue;
					}
					
					response = commands.readRecord(CardCommands.SFI_44, byTicketIdx);
				} else {
					response = commands.readRecord(CardCommands.SFI_44, byTicketIdx);
				}
				
				byte[] baTicketData = new byte[response.length - 2];
				System.arraycopy(response, 0, baTicketData, 0, response.length - 2);
				// A record whose first data byte is 0xFF is treated as empty and skipped. Records
				// that parse to null are also left out of the map.
				if(baTicketData[0] == (byte)0xFF) continue;
				
				MobileTouchTicket ticket = MobileTouchTicket.getParsingTicketObject(baTicketData);
				if(ticket != null) {
					mapTickets.put(byTicketIdx, ticket);
				}
			}
				
		} catch(Exception e) {
			LOG.error(e);
		}finally{
			// The disconnect sits in finally so the connection closes whether the reads succeed or
			// fail.
			if(m_oSmartcard != null) m_oSmartcard.disconnect();	
		}
		
		return mapTickets;
	}
	
	/*****************************************************************************
	 * Nested class 
	 *****************************************************************************/
	/**
	 * Command 수행에 사용되는 객체.
	 */
	private class CardCommands {
		/**
		 * SFI_5 is searched for the list of ticket indexes and SFI_44 is read for each ticket's
		 * data. readRecord and updateRecord accept only 12, 20 and 44.
		 */
		public static final byte SFI_5 = 5;
		public static final byte SFI_12 = 12;
		public static final byte SFI_20 = 20;
		public static final byte SFI_44 = 44;
		
		/**
		 * Throws when the card rejects the select, which makes getTickets stop before any search.
		 */
		public byte[] select() throws Exception {
			LOG.info("###########################################################");
			LOG.info("## select ");
			LOG.info("###########################################################");
			
			byte[] response = m_oSmartcard.cmdSELECT(AID_MOBILETOUCH_SMARTPAY);
			LOG.info("++ response : [%s]", Util.byteArrayToHexString(response));
			
			if(!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[select] failed");
			}
			
			return response;
		}
		
		/**
		 * p2 chooses the filter. The fifth byte counts the filter bytes that follow: 0x01 adds the
		 * partner, 0x02 the status, 0x03 partner and status, 0x04 partner and affiliate, and 0x05
		 * all three. Mode 0x00 sends only the four header bytes.
		 */
		public byte[] searchRecord(byte bySearchSfi, byte p2, byte partnerID, byte status, byte affilateID) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## searchRecord ");
			LOG.info("###########################################################");
			
			byte[] cmdRecord = null;
			
			switch ( p2 ) {
			case 0x00:
				cmdRecord = new byte[] { (byte)0xA0, (byte)0xA2, bySearchSfi, 0x00 };
				break;
			case 0x01:
				cmdRecord = new byte[] { (byte)0xA0, (byte)0xA2, bySearchSfi, 0x01, 0x01, partnerID };
				break;
			case 0x02:
				cmdRecord = new byte[] { (byte)0xA0, (byte)0xA2, bySearchSfi, 0x02, 0x01, status };
				break;
			case 0x03:
				cmdRecord = new byte[] { (byte)0xA0, (byte)0xA2, bySearchSfi, 0x03, 0x02, partnerID, status };
				break;
			case 0x04:
				cmdRecord = new byte[] { (byte)0xA0, (byte)0xA2, bySearchSfi, 0x04, 0x02, partnerID,  affilateID};
				break;
			case 0x05:
				cmdRecord = new byte[] { (byte)0xA0, (byte)0xA2, bySearchSfi, 0x05, 0x03, partnerID,  affilateID, status};
				break;
			default:
				break;
			}
			
			byte[] response = m_oSmartcard.transmit(cmdRecord);
			
			if(!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[searchRecord] failed");
			}	
			
			return response;
		}
		
		/**
		 * The record number and SFI fill the third and fourth bytes, and the fifth byte, the
		 * expected response length, is fixed per SFI. Any other SFI throws before anything is
		 * transmitted.
		 */
		public byte[] readRecord(byte byReadSfi, byte byRecordNo) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Read Record ");
			LOG.info("###########################################################");
						
			byte[] cmdRecord = new byte[5];
			cmdRecord[0] = (byte)0x00;
			cmdRecord[1] = (byte)0xB2;
			cmdRecord[2] = byRecordNo;
			cmdRecord[3] = byReadSfi;
			
			if(byReadSfi == SFI_12){
				cmdRecord[4] = 0x2C;		
			}else if(byReadSfi == SFI_20){
				cmdRecord[4] = 0x45;		
			}else if(byReadSfi == SFI_44){
				cmdRecord[4] = 0x5E;				
			}else{
				throw new Exception("##### sfi is invalidate #####");
			}
			
			byte[] response = m_oSmartcard.transmit(cmdRecord);
			
			if(!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}	
			
			return response;
		}

		public byte[] updateRecord(byte byReadSfi, byte byRecordNo, byte[] baCouponData) throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Update Record ");
			LOG.info("###########################################################");
						
			// Five header bytes leave room for 69 data bytes. Longer data makes System.arraycopy
			// throw IndexOutOfBoundsException before transmission. Shorter data leaves zero bytes
			// at the end, and all 74 bytes are always sent.
			byte[] cmdRecord = new byte[74]; 
			cmdRecord[0] = (byte)0x00;
			cmdRecord[1] = (byte)0xDC;
			cmdRecord[2] = byRecordNo;
			cmdRecord[3] = byReadSfi;
			
			if(byReadSfi == SFI_12){
				cmdRecord[4] = 0x2C;		
			}else if(byReadSfi == SFI_20){
				cmdRecord[4] = 0x45;		
			}else if(byReadSfi == SFI_44){
				cmdRecord[4] = 0x5E;				
			}else{
				throw new Exception("##### sfi is invalidate #####");
			}
			
			System.arraycopy(baCouponData, 0, cmdRecord, 5, baCouponData.length);		
			
			byte[] response = m_oSmartcard.transmit(cmdRecord);
			
			if(!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}	
			
			return response;
		}

		/**
		 * Sends one fixed command and throws when the card does not report success.
		 */
		public byte[] verifyAdminPin() throws Exception {
			LOG.info("###########################################################");
			LOG.info("## Verify PIN (Admin) ");
			LOG.info("###########################################################");
						
			// header followed by the 8-byte admin PIN
			byte[] cmdRecord = new byte[] {0x00, 0x20, 0x00, 0x0A, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
			
			byte[] response = m_oSmartcard.transmit(cmdRecord);
			
			if(!m_oSmartcard.isResponseSuccess(response)) {
				throw new Exception("[readRecord] failed");
			}	
			
			return response;
		}
	}
}
