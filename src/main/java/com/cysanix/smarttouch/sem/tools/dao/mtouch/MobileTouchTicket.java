/*
 * Decodes a fixed 93-byte ticket record into a Parcelable value object, which can then be passed
 * between Android components through a Parcel. getParsingTicketObject walks the bytes with one
 * running index. It turns text fields into strings, with defaults for empty ones, unpacks the date
 * and ticket ID into digit strings, and copies binary fields into fixed-size arrays. Any exception
 * makes it return null. writeToParcel and readFromParcel must use the same field order, and
 * setters and parcel reads fill the fixed arrays in place.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class MobileTouchTicket implements Parcelable {
	// 파트너 ID
	protected byte m_byPartnerID;
	// 파트너 소속 아이디
	protected byte m_byAffiliateID;
	// 가맹점 ID
	protected byte[] m_baFranchiseID = new byte[10];
	// 티켓 번호
	protected String m_strTicketNumber;
	// 티켓명
	protected String m_strTicketName;
	// 장소
	protected String m_strPlace;
	// 티켓 일시
	protected Date m_oTicketDate;
	// 티켓 값
	protected byte m_byTicketValue;
	// 좌석 번호
	protected byte[] m_baSeatNumber = new byte[8];
	// 티켓 ID
	protected String m_strTicketID;
	// 인증 코드
	protected byte[] m_baAuthCode = new byte[8];
	// 티켓 상태
	protected byte m_byStatus;
	
	/**
	 * Parcel uses this to rebuild tickets; createFromParcel delegates to the Parcel constructor,
	 * which reads fields in writeToParcel order.
	 */
	public static final Parcelable.Creator<MobileTouchTicket> CREATOR = new Parcelable.Creator<MobileTouchTicket>() {
		public MobileTouchTicket createFromParcel(Parcel in) {
			return new MobileTouchTicket(in);
		}
		public MobileTouchTicket[] newArray(int size) {
			return new MobileTouchTicket[size];
		}
	};

	public MobileTouchTicket() {
	}
	
	public MobileTouchTicket(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Offsets: partner 0, affiliate 1, franchise 2-11, number 12-17, title 18-57, place 58-61,
	 * date 62-66, value 67, seat 68-75, ticket ID 76-83, auth 84-91, status 92. Input shorter than
	 * 93 bytes throws in a copy or index read, and the method returns null.
	 */
	@SuppressWarnings("static-access")
	public static MobileTouchTicket getParsingTicketObject(byte[] baTicketData) {
		LOG.info(">> getParsingTicketObject()");
		LOG.info("++ baMembershipData : [%s]", Util.byteArrayToHexString(baTicketData));

		int nParsingIndex = 0;
		MobileTouchTicket oResult = new MobileTouchTicket();

		try {
			// Rejecting null and empty input here keeps the [0] check and later reads from failing
			// on a missing array.
			if ((baTicketData==null) || (baTicketData.length == 0) || (baTicketData[0] == (byte)0xFF)) {
				throw new Exception("##### invaild baTicketData #####");
			}

			// PartnerID(1) 파싱
			oResult.setPartnerID(baTicketData[nParsingIndex]);
			LOG.info("PartnerID : " + oResult.getPartnerID());
			nParsingIndex ++;

			// affFiliateId(1) 파싱
			oResult.setAffiliateID(baTicketData[nParsingIndex]);
			LOG.info("AffiliateID : " + oResult.getAffiliateID());
			nParsingIndex ++;

			// Parsing franchiseID(10)
			byte[] baTmpData = new byte[10];
			System.arraycopy(baTicketData, nParsingIndex, baTmpData, 0, 10);
			oResult.setFranchiseID(baTmpData);
			nParsingIndex += 10;
			Util.DumpPacket("franchiseID", oResult.getFranchiseID(), oResult.getFranchiseID().length);

			// Parsing ticketNumber(6) 파싱
			baTmpData = new byte[6];
			System.arraycopy(baTicketData, nParsingIndex, baTmpData, 0, 6);

			// When Util.STRLEN reports zero, the fixed "000000" is used; otherwise the length
			// Util.TrimRight returns after cutting trailing 0x00 bytes bounds the string.
			if (Util.STRLEN(baTmpData) == 0) {
				// 티켓 번호가 없으면 기본값 부여
				oResult.setTicketNumber("000000");
			} else {
				int nLen = Util.TrimRight(baTmpData, 0, (char)0x00, baTmpData.length);
				oResult.setTicketNumber(new String(baTmpData, 0, nLen));
			}
			nParsingIndex += 6;
			Util.DumpPacket("ticketNumber", baTmpData, 6);
			LOG.info("Ticket Number : " + oResult.getTicketNumber());
			
			// Parsing ticketTitle(40)
			baTmpData = new byte[40];
			System.arraycopy(baTicketData, nParsingIndex, baTmpData, 0, 40);
			// The title is decoded as KSC5601 (Korean) text; if that charset is unavailable, the
			// name stays null and parsing continues.
			if (Util.STRLEN(baTmpData) == 0) {
				// 티켓명이 없으면 그냥 임의 명칭 부여
				oResult.setTicketName("Mobile Touch Ticket");
			} else {
				try {
				int nLen = Util.TrimRight(baTmpData, 0, (char)0x00, baTmpData.length);
					oResult.setTicketName(new String(baTmpData, 0, nLen, "KSC5601"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			nParsingIndex += 40;
			Util.DumpPacket("ticketTitle", baTmpData, 40);
			LOG.info("Ticket Title : " + oResult.getTicketName());
			
			// Parsing ticketPlace(4)
			baTmpData = new byte[4];
			System.arraycopy(baTicketData, nParsingIndex, baTmpData, 0, 4);
			// The 4-byte place follows the same rule as the title, with "Ticket Place" as the
			// default.
			if (Util.STRLEN(baTmpData) == 0) {
				// 장소명이 없으면 그냥 임의 명칭 부여
				oResult.setPlace("Ticket Place");
			} else {
				try {
				int nLen = Util.TrimRight(baTmpData, 0, (char)0x00, baTmpData.length);
					oResult.setPlace(new String(baTmpData, 0, nLen, "KSC5601"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			nParsingIndex += 4;
			Util.DumpPacket("ticketPlace", baTmpData, 4);
			LOG.info("Ticket Place : " + oResult.getPlace());

			// Parsing ticketDate(5, BCD)
			byte[] baExpireDateBCD = new byte[5];
			// The five date bytes expand into ten characters, one for each letter of yyMMddHHmm.
			byte[] baStartDateUnPack = new byte[10];
			SimpleDateFormat dateformat = new SimpleDateFormat("yyMMddHHmm");
			System.arraycopy(baTicketData, nParsingIndex, baExpireDateBCD, 0, 5);
			Util.UnPackData(baStartDateUnPack, 0, baExpireDateBCD, 0, 5);
			String strStartDate = new String(baStartDateUnPack);
			
			// On ParseException the date stays null; the log line below then throws
			// NullPointerException, which the outer catch turns into a null result, so an
			// unparseable date fails the whole ticket.
			try {
				oResult.setTicketDate((Date)dateformat.parse(strStartDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			nParsingIndex += 5;
			Util.DumpPacket("expireDate(BCD)", baExpireDateBCD, 5);
			Util.DumpPacket("startDateData(Unpack)", baStartDateUnPack, 5);
			LOG.info("startDate : " + oResult.getTicketDate().toLocaleString());

			// Parsing ticketValue(1)
			oResult.setTicketValue(baTicketData[nParsingIndex]);
			LOG.info("ticket Value : " + oResult.getTicketValue());
			nParsingIndex ++;

			// Parsing seat Number(8)
			baTmpData = new byte[8];
			System.arraycopy(baTicketData, nParsingIndex, baTmpData, 0, 8);
			oResult.setSeatNumber(baTmpData);
			nParsingIndex += 8;
			Util.DumpPacket("seat Number", oResult.getSeatNumber(), oResult.getSeatNumber().length);

			// Parsing ticketID
			baExpireDateBCD = new byte[8];
			baStartDateUnPack = new byte[16];
			System.arraycopy(baTicketData, nParsingIndex, baExpireDateBCD, 0, 8);
			Util.UnPackData(baStartDateUnPack, 0, baExpireDateBCD, 0, 8);
			oResult.setTicketID(new String(baStartDateUnPack));
			nParsingIndex += 8;
			Util.DumpPacket("ticketID(BCD)", baExpireDateBCD, 8);
			Util.DumpPacket("ticketID(Unpack)", baStartDateUnPack, 8);
			LOG.info("ticketID : " + oResult.getTicketID());

			// Parsing auth number(8)
			baTmpData = new byte[8];
			System.arraycopy(baTicketData, nParsingIndex, baTmpData, 0, 8);
			oResult.setAuthCode(baTmpData);
			nParsingIndex += 8;
			Util.DumpPacket("auth Number", oResult.getAuthCode(), oResult.getAuthCode().length);

			// Parsing status(1)
			oResult.setStatus(baTicketData[nParsingIndex]);
			LOG.info("ticket Status : " + oResult.getStatus());
			nParsingIndex ++;

			nParsingIndex += 1;
		} catch (Exception e) {
			LOG.error(e);
			oResult = null;
		}
		
		return oResult;
	}
	
	/**
	 * Seat, auth code, value and status are printed in hex. m_oTicketDate must be non-null here,
	 * or toLocaleString throws.
	 */
	public void dumpToLogcat() {
		LOG.info("===========================================");
		LOG.info(" MobileTouchTicket (" + m_strTicketID + ")");
		LOG.info("===========================================");
		LOG.info(" m_byPartnerID(HEX) : 0x" + Util.getHexChar(m_byPartnerID));
		LOG.info(" m_byAffiliateID(HEX) : 0x" + Util.getHexChar(m_byAffiliateID));
		LOG.info(" m_baFranchiseID(HEX) : " + Util.getHexString(m_baFranchiseID));
		LOG.info(" m_strTicketNumber : " + m_strTicketNumber);
		LOG.info(" m_strTicketName : " + m_strTicketName);
		LOG.info(" m_strPlace : " + m_strPlace);
		LOG.info(" m_oTicketDate : " + m_oTicketDate.toLocaleString());
		LOG.info(" m_byTicketValue : 0x" + BinaryUtil.toHexString(m_byTicketValue));
		LOG.info(" m_baSeatNumber : "+ BinaryUtil.toHexString(m_baSeatNumber));
		LOG.info(" m_strTicketID : " + m_strTicketID);
		LOG.info(" m_baAuthCode : " + BinaryUtil.toHexString(m_baAuthCode));
		LOG.info(" m_byStatus : 0x" + BinaryUtil.toHexString(m_byStatus));
		LOG.info("===========================================");
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		LOG.info(">> describeContents()");
		return 0;
	}

	/**
	 * Field order must match readFromParcel. The date is written as epoch milliseconds through
	 * getTime, so it must be set before the ticket is parcelled.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(this.m_byPartnerID);
		dest.writeByte(this.m_byAffiliateID);
		dest.writeByteArray(this.m_baFranchiseID);
		dest.writeString(this.m_strTicketNumber);
		dest.writeString(this.m_strTicketName);
		dest.writeString(this.m_strPlace);
		dest.writeLong(this.m_oTicketDate.getTime());
		dest.writeByte(this.m_byTicketValue);
		dest.writeByteArray(this.m_baSeatNumber);
		dest.writeString(this.m_strTicketID);
		dest.writeByteArray(this.m_baAuthCode);
		dest.writeByte(this.m_byStatus);
	}

	/**
	 * Franchise, seat and auth arrays are filled in place, so the parcel must carry arrays of 10,
	 * 8 and 8 bytes; writeToParcel produces those lengths from the fixed fields.
	 */
	private void readFromParcel(Parcel in) {
		m_byPartnerID = in.readByte();
		m_byAffiliateID = in.readByte();
		in.readByteArray(m_baFranchiseID);
		m_strTicketNumber = in.readString();
		m_strTicketName = in.readString();
		m_strPlace = in.readString();
		m_oTicketDate = new Date(in.readLong());
		m_byTicketValue = in.readByte();
		in.readByteArray(m_baSeatNumber);
		m_strTicketID = in.readString();
		in.readByteArray(m_baAuthCode);
		m_byStatus = in.readByte();
	}

	public byte getPartnerID() {
		return m_byPartnerID;
	}

	public void setPartnerID(byte mtPartnerID) {
		this.m_byPartnerID = mtPartnerID;
	}

	public byte getAffiliateID() {
		return m_byAffiliateID;
	}

	public void setAffiliateID(byte mtAffiliateID) {
		this.m_byAffiliateID = mtAffiliateID;
	}

	/**
	 * Array getters return the internal arrays, not copies, so caller changes alter this ticket.
	 */
	public byte[] getFranchiseID() {
		return m_baFranchiseID;
	}

	/**
	 * Copies exactly 10 bytes; a shorter source throws IndexOutOfBoundsException, and a longer one
	 * is cut.
	 */
	public void setFranchiseID(byte[] mtFranchiseID) {
		System.arraycopy(mtFranchiseID, 0, this.m_baFranchiseID, 0, 10);
	}

	public String getTicketNumber() {
		return m_strTicketNumber;
	}

	public void setTicketNumber(String mtTicketNumber) {
		this.m_strTicketNumber = mtTicketNumber;
	}

	public String getTicketName() {
		return m_strTicketName;
	}

	public void setTicketName(String mtTicketName) {
		this.m_strTicketName = mtTicketName;
	}

	public String getPlace() {
		return m_strPlace;
	}

	public void setPlace(String mtPlace) {
		this.m_strPlace = mtPlace;
	}

	public Date getTicketDate() {
		return m_oTicketDate;
	}

	public void setTicketDate(Date mtTicketDate) {
		this.m_oTicketDate = mtTicketDate;
	}

	public byte getTicketValue() {
		return m_byTicketValue;
	}

	public void setTicketValue(byte mtTicketValue) {
		this.m_byTicketValue = mtTicketValue;
	}

	public byte[] getSeatNumber() {
		return m_baSeatNumber;
	}

	/**
	 * Copies exactly 8 bytes into the fixed seat array; a shorter source throws.
	 */
	public void setSeatNumber(byte[] mtSeatNumber) {
		System.arraycopy(mtSeatNumber, 0, this.m_baSeatNumber, 0, 8);
	}

	public String getTicketID() {
		return m_strTicketID;
	}

	public void setTicketID(String mtTicketID) {
		this.m_strTicketID = mtTicketID;
	}

	public byte[] getAuthCode() {
		return m_baAuthCode;
	}

	/**
	 * Copies exactly 8 bytes into the fixed auth array; a shorter source throws.
	 */
	public void setAuthCode(byte[] mtAuthCode) {
		System.arraycopy(mtAuthCode, 0, this.m_baAuthCode, 0, 8);
	}

	public byte getStatus() {
		return m_byStatus;
	}

	public void setStatus(byte mtStatus) {
		this.m_byStatus = mtStatus;
	}
}
