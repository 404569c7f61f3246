/*
 * Reads membership, coupon and ticket records from a smart card applet and returns them as parsed
 * lists. Each public getter first checks m_strNopKey, then the component state through
 * checkComponentState, then that WorkerPoolExecutor is idle, and only then calls a private reader.
 * The reader connects to the card, selects the applet, sends record commands built by the inner
 * CardCommands, and disconnects in a finally block. Coupons and tickets are found with a search
 * command whose reply lists record indexes, and each index is then read on its own; memberships
 * are read by fixed record numbers 1 to 31. Failures are logged rather than thrown, so callers get
 * null or, for memberships and tickets, a list that may be partial.
 */
package com.cysanix.smarttouch.sem.std;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.STIllegarNopKeyException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchCoupon;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchMembership;
import com.cysanix.smarttouch.sem.tools.dao.mtouch.MobileTouchTicket;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import java.util.ArrayList;
import java.util.List;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class MobileTouch extends AbstractSEM implements AppletFeatures {
	/**
	 * Passed as compID to the superclass constructor when the single instance is built.
	 */
	public final static String COMPONENT_ID = "STD_MBT";

	private static MobileTouch instance = null;

	private CardCommands cardCommands = null;

	private MobileTouch(Context context, String compID) {
		super(context, compID);

		LOG.info(">> MobileTouch()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compID);

		cardCommands = new CardCommands();
	}

	public static MobileTouch getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);

		// Created lazily on the first call; later calls return the same object, and the context
		// they pass is only logged.
		if (instance == null)
			instance = new MobileTouch(context, COMPONENT_ID);
		return instance;
	}

	/**
	 * Only logs before delegating to the superclass finalizer.
	 */
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	/**
	 * Keeps only records that parse and whose affiliate ID is not -1. Returns null when a guard
	 * fails, but an exception after the list exists returns the memberships gathered so far.
	 */
	public List<MobileTouchMembership> getMembershipByAll() {
		LOG.info(">> getMembershipByAll()");

		List<MobileTouchMembership> listMemberships = null;

		try {
			// These three guards run in this order before every card access in the public getters.
			// checkComponentState must run before any private reader because it sets m_oSmartcard.
			if (m_strNopKey == null || m_strNopKey.length() < 1)
				throw new STIllegarNopKeyException("***** invalid nopkey");

			checkComponentState();

			if (WorkerPoolExecutor.getInstance().isWorking())
				throw new Exception("***** smartcard is working");

			listMemberships = new ArrayList<MobileTouchMembership>();

			MobileTouchMembership mobileTouchMembership;
			for (int i = 0; i < 31; i++) {
				// i + 1 turns the zero-based counter into record numbers 1..31, and each read
				// opens and closes its own connection. A null result marks a record that could not
				// be read or parsed.
				mobileTouchMembership = readMembership((byte) (i + 1));

				if (mobileTouchMembership != null && mobileTouchMembership.getAffiliateID() != -1) {
					listMemberships.add(mobileTouchMembership);
					mobileTouchMembership.dumpToLogcat();
				}
			}
		} catch (Exception e) {
			LOG.error(e);
		}
		return listMemberships;
	}

	public List<MobileTouchCoupon> getCouponByAll() {
		LOG.info(">> getCouponByAll()");

		List<MobileTouchCoupon> listCoupons = null;
		try {
			if (m_strNopKey == null || m_strNopKey.length() < 1)
				throw new STIllegarNopKeyException("***** invalid nopkey");

			checkComponentState();

			if (WorkerPoolExecutor.getInstance().isWorking())
				throw new Exception("***** smartcard is working");

			// Search type 2 filters by status only, so both 0xFF arguments are never sent.
			// searchRecord builds {A0, A2, 02, 02, 01, 00}, which requests coupon-list entries
			// with status byte 0x00.
			listCoupons = getCoupons((byte) 0x02, (byte) 0xFF, (byte) 0xFF,
					(byte) 0x00);

			if (listCoupons != null && listCoupons.size() > 0) {
				for (MobileTouchCoupon mobileTouchCoupon : listCoupons) {

					mobileTouchCoupon.dumpToLogcat();
				}
			}
		} catch (Exception e) {
			LOG.error(e);
			// Unlike memberships, any failure here drops partial results and returns null.
			listCoupons = null;
		}

		return listCoupons;
	}

	public List<MobileTouchTicket> getTicketByAll() {
		LOG.info(">> getTicketByAll()");

		List<MobileTouchTicket> listTickets = null;
		try {
			if (m_strNopKey == null || m_strNopKey.length() < 1)
				throw new STIllegarNopKeyException("***** invalid nopkey");

			checkComponentState();

			if (WorkerPoolExecutor.getInstance().isWorking())
				throw new Exception("***** smartcard is working");

			// Same status-only search as for coupons, but on list SFI 0x05: {A0, A2, 05, 02, 01,
			// 00}.
			listTickets = getTickets((byte) 0x02, (byte) 0xFF, (byte) 0xFF,
					(byte) 0x00);

			if (listTickets != null && listTickets.size() > 0) {
				for (MobileTouchTicket mobileTouchTicket : listTickets) {

					mobileTouchTicket.dumpToLogcat();
				}
			}
		} catch (Exception e) {
			LOG.error(e);
			listTickets = null;
		}

		return listTickets;
	}

	/**
	 * Throws on the first failed condition, and the public getter logs it and returns null. The
	 * repository is checked for null first because the smart card is fetched from it.
	 */
	private void checkComponentState() throws Exception {
		LOG.info(">> beforeExecute()");

		if (m_oGlobalRepository == null)
			throw new STIllegarStateException(
					"***** component state is not connected !!");

		// Refreshed on every call so the readers below use the repository's current smart card
		// object.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();

		// 50: component connected state
		if (getState() != EVENT_STATE_CONNECTED)
			throw new STIllegarStateException(
					"***** component state is not connected !!");

		if (m_oSmartcard == null)
			throw new STIllegarSmartCardException(
					"***** smartcard is not available !!");

		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}

	private MobileTouchMembership readMembership(int recordNo) {
		LOG.info(">> processGetMembership()");
		LOG.info("++ recordNo : [%s]", recordNo);

		MobileTouchMembership oMobileTouchMembership = null;

		try {
			if (recordNo < 0)
				throw new Exception("##### invalid recordNo #####");

			// A negative connect result counts as failure; the finally block still disconnects.
			if (m_oSmartcard.connect() < 0)
				throw new Exception("[connect] failed");

			cardCommands.selectApplet();

			// recordNo is narrowed to a byte and becomes P1 of the READ RECORD command.
			byte[] response = cardCommands.readRecord(CardCommands.SFI_MEMBERSHIP,
					(byte) recordNo);

			oMobileTouchMembership = MobileTouchMembership
					.getParsingMembershipObject(response);

			return oMobileTouchMembership;
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_oSmartcard != null)
				m_oSmartcard.disconnect();

		}

		return null;
	}

	/**
	 * searchType selects the command layout in searchRecord, and only the criteria that layout
	 * includes reach the card. Returns null on any failure.
	 */
	private List<MobileTouchCoupon> getCoupons(byte searchType,
			byte partnerID, byte affiliateID, byte status) {
		LOG.info(">> processGetCoupon()");

		byte[] response = null;
		List<MobileTouchCoupon> listCoupons = null;

		try {
			if (m_oSmartcard.connect() < 0)
				throw new Exception("[connect] failed");

			cardCommands.selectApplet();

			response = cardCommands.searchRecord(CardCommands.SFI_COUPON_LIST,
					searchType, partnerID, status, affiliateID);

			listCoupons = new ArrayList<MobileTouchCoupon>();

			// response without the trailing 2-byte status word
			byte[] baCouponIdx = new byte[response.length - 2];

			System.arraycopy(response, 0, baCouponIdx, 0, response.length - 2);

			// Each remaining reply byte is a record number in SFI_COUPON. Example: a four-byte
			// reply gives two indexes, taken from its first two bytes; a reply holding only the
			// status word gives an empty list.
			for (byte byCouponIdx : baCouponIdx) {
				// With search type 0, index 0xFF is skipped rather than read, while the other
				// types read every index.
				if(searchType == 0) { // nothing search
					if(byCouponIdx == (byte)0xFF)
						continue;
					
					response = cardCommands.readRecord(CardCommands.SFI_COUPON, byCouponIdx);
				} else
				response = cardCommands.readRecord(CardCommands.SFI_COUPON,
						byCouponIdx);

				byte[] baCouponData = new byte[response.length - 2];

				System.arraycopy(response, 0, baCouponData, 0,
						response.length - 2);

				// A first data byte of 0xFF is treated as an empty record and dropped.
				if (baCouponData[0] != (byte) 0xFF) {
					MobileTouchCoupon mobileTouchCoupon = MobileTouchCoupon
							.getParsingCouponObject(baCouponData);

					if (mobileTouchCoupon != null)
						listCoupons.add(mobileTouchCoupon);
				}

			}

			// An exception in the loop jumps past this, so coupons already parsed are lost and
			// null is returned.
			return listCoupons;
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		return null;
	}

	private List<MobileTouchTicket> getTickets(byte searchType,
			byte partnerID, byte affiliateID, byte status) {
		LOG.info(">> processGetTicket()");

		LOG.info("++ p2 : [%s]", searchType);
		LOG.info("++ partnerID : [%s]", partnerID);
		LOG.info("++ affiliateID : [%s]", affiliateID);
		LOG.info("++ status : [%s]", status);

		byte[] response = null;

		List<MobileTouchTicket> listTickets = null;

		try {
			if (m_oSmartcard.connect() < 0)
				throw new Exception("[connect] failed");

			cardCommands.selectApplet();

			response = cardCommands.searchRecord(CardCommands.SFI_TICKET_LIST,
					searchType, partnerID, status, affiliateID);

			listTickets = new ArrayList<MobileTouchTicket>();

			byte[] baIndexOfTicket = new byte[response.length - 2];

			System.arraycopy(response, 0, baIndexOfTicket, 0,
					response.length - 2);

			// Same index handling as for coupons, reading each record from SFI_TICKET with a
			// 94-byte expected length.
			for (byte byTicketIdx : baIndexOfTicket) {

				if(searchType == 0) { // nothing search
					if(byTicketIdx == (byte)0xFF)
						continue;
					
					response = cardCommands.readRecord(CardCommands.SFI_TICKET, byTicketIdx);
				} else
					response = cardCommands.readRecord(CardCommands.SFI_TICKET,
							byTicketIdx);

				byte[] baTicketData = new byte[response.length - 2];

				System.arraycopy(response, 0, baTicketData, 0,
						response.length - 2);

				// A record whose first byte is 0xFF is treated as empty and skipped.
				if (baTicketData[0] != (byte) 0xFF) {
					MobileTouchTicket mobileTouchTicket = MobileTouchTicket
							.getParsingTicketObject(baTicketData);

					if (mobileTouchTicket != null)
						listTickets.add(mobileTouchTicket);
				}

			}

			return listTickets;
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			if (m_oSmartcard != null)
				m_oSmartcard.disconnect();
		}

		// on failure, the tickets read so far (or null) are returned
		return listTickets;
	}

	/**
	 * Builds raw commands and sends them through the outer instance's m_oSmartcard. Each method
	 * throws when isResponseSuccess rejects the reply.
	 */
	private class CardCommands {

		/**
		 * These values go into P2 of the read and update commands and into the third byte of the
		 * search command.
		 */
		public static final byte SFI_MEMBERSHIP = 0x0C;
		public static final byte SFI_COUPON_LIST = 0x02;
		public static final byte SFI_TICKET_LIST = 0x05;
		public static final byte SFI_TICKET = 0x2C;
		public static final byte SFI_COUPON = 0x14;

		public byte[] selectApplet() throws Exception {

			LOG.info("###########################################################");
			LOG.info("## select ");
			LOG.info("###########################################################");
			byte[] response = m_oSmartcard
					.cmdSELECT(AID_MOBILETOUCH_SMARTPAY);
			LOG.info("++ response : [%s]",
					Util.byteArrayToHexString(response));
			if (!m_oSmartcard.isResponseSuccess(response))
				throw new Exception("[select] failed");

			return response;
		}

		/**
		 * The command is two fixed leading bytes, the list SFI, and searchType, then a count byte
		 * and that many criteria bytes; type 0 sends only the first four. Example: type 5 with
		 * partner 0x10, affiliate 0x20 and status 0x00 gives {A0, A2, sfi, 05, 03, 10, 20, 00}.
		 */
		public byte[] searchRecord(byte bySearchSfi, byte searchType,
				byte partnerID, byte status, byte affiliateID) throws Exception {

			LOG.info("###########################################################");
			LOG.info("## searchRecord ");
			LOG.info("###########################################################");
			byte[] cmdRecord = null;

			// Search record command
			switch (searchType) {
			case 0:
				cmdRecord = new byte[] { (byte) 0xA0, (byte) 0xA2, bySearchSfi,
						(byte) 0x00 };
				break;
			case 1:
				cmdRecord = new byte[] { (byte) 0xA0, (byte) 0xA2, bySearchSfi,
						(byte) 0x01, (byte) 0x01, partnerID };
				break;
			case 2:
				cmdRecord = new byte[] { (byte) 0xA0, (byte) 0xA2, bySearchSfi,
						(byte) 0x02, (byte) 0x01, status };
				break;
			case 3:
				cmdRecord = new byte[] { (byte) 0xA0, (byte) 0xA2, bySearchSfi,
						(byte) 0x03, (byte) 0x02, partnerID, status };
				break;
			case 4:
				cmdRecord = new byte[] { (byte) 0xA0, (byte) 0xA2, bySearchSfi,
						(byte) 0x04, (byte) 0x02, partnerID, affiliateID };
				break;
			case 5:
				cmdRecord = new byte[] { (byte) 0xA0, (byte) 0xA2, bySearchSfi,
						(byte) 0x05, (byte) 0x03, partnerID, affiliateID,
						status };
				break;

			}

			// The reply includes the index bytes followed by the two-byte status word, which the
			// callers strip.
			byte[] response = m_oSmartcard.transmit(cmdRecord);

			if (!m_oSmartcard.isResponseSuccess(response))
				throw new Exception("[searchRecord] failed");

			return response;
		}

		public byte[] readRecord(byte byReadSfi, byte byRecordNo)
				throws Exception {

			LOG.info("###########################################################");
			LOG.info("## Read Record ");
			LOG.info("###########################################################");
			// Builds a five-byte READ RECORD (INS 0xB2): P1 is the record number, P2 is the SFI
			// value as given, and the last byte is the expected record length.
			byte[] cmdRecord = new byte[5];
			cmdRecord[0] = 0x00;
			cmdRecord[1] = (byte) 0xB2;
			cmdRecord[2] = (byte) byRecordNo;
			cmdRecord[3] = (byte) byReadSfi;

			// expected record length per SFI
			if (byReadSfi == SFI_MEMBERSHIP) {
				// The expected length is 44 for memberships, 69 for coupons and 94 for tickets;
				// any other SFI throws before anything is sent.
				cmdRecord[4] = 44;
			} else if (byReadSfi == SFI_COUPON) {
				cmdRecord[4] = 69;
			} else if (byReadSfi == SFI_TICKET) {
				cmdRecord[4] = 94;
			} else
				throw new Exception("##### sfi is invalidate #####");

			byte[] response = m_oSmartcard.transmit(cmdRecord);

			if (!m_oSmartcard.isResponseSuccess(response))
				throw new Exception("[readRecord] failed");

			return response;
		}

		public byte[] updateRecord(byte byReadSfi, byte byRecordNo,
				byte[] baCouponData) throws Exception {

			LOG.info("###########################################################");
			LOG.info("## Update Record ");
			LOG.info("###########################################################");
			// Builds an UPDATE RECORD (INS 0xDC) in a fixed 74-byte buffer, which is the 5-byte
			// header plus 69 data bytes. baCouponData longer than 69 bytes makes arraycopy throw,
			// and a shorter one leaves the unused tail zero.
			byte[] cmdRecord = new byte[74];
			cmdRecord[0] = 0x00;
			cmdRecord[1] = (byte) 0xDC;
			cmdRecord[2] = (byte) byRecordNo;
			cmdRecord[3] = (byte) byReadSfi;

			if (byReadSfi == SFI_MEMBERSHIP) {
				cmdRecord[4] = 44;
			} else if (byReadSfi == SFI_COUPON) {
				cmdRecord[4] = 69;
			} else if (byReadSfi == SFI_TICKET) {
				cmdRecord[4] = 94;
			} else
				throw new Exception("##### sfi is invalidate #####");

			// The data is placed right after the header, at offset 5.
			System.arraycopy(baCouponData, 0, cmdRecord, 5,
					baCouponData.length);

			byte[] response = m_oSmartcard.transmit(cmdRecord);

			if (!m_oSmartcard.isResponseSuccess(response))
				throw new Exception("[readRecord] failed");

			return response;
		}

	}

}
