/*
 * Decodes a fixed-layout membership record from a byte array into a Parcelable value object, which
 * can then be passed between Android components through a Parcel. The static parser reads partner
 * and affiliate bytes and a 20-byte track block, which it unpacks and splits into member number,
 * expiry and CVC, then a status byte and a 20-byte name. Any exception makes the parser return
 * null instead of a partly filled object. writeToParcel and readFromParcel must keep the same
 * field order, and the track block lives in a fixed 20-byte array that the setter and parcel reads
 * fill in place.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class MobileTouchMembership implements Parcelable {
	// 파트너 ID
	protected byte m_byPartnerID;
	// 멤버쉽 상태
	protected byte m_byMemStatus;
	// 파트너 소속 아이디
	protected byte m_byAffiliateID;
	// 멤버쉽 CVC
	protected String m_strMemCVC;
	// 멤버쉽 회원명
	protected String m_strMemName;
	// 멤버쉽 회원번호
	protected String m_strMemNumber;
	// 멤버쉽 유효일자
	protected Date m_oExpireDate;
	// Track2 Data
	protected byte[] m_baTrack2Data = new byte[20];
	
	/**
	 * Parcel uses this to rebuild instances; createFromParcel delegates to the Parcel constructor,
	 * which reads fields back in writeToParcel order.
	 */
	public static final Parcelable.Creator<MobileTouchMembership> CREATOR = new Parcelable.Creator<MobileTouchMembership>() {
		public MobileTouchMembership createFromParcel(Parcel in) {
			return new MobileTouchMembership(in);
		}
		public MobileTouchMembership[] newArray(int size) {
			return new MobileTouchMembership[size];
		}
	};

	public MobileTouchMembership() {

	}
	
	public MobileTouchMembership(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Offsets: partner 0, affiliate 1, track 2-21, status 22, name 23-42, so a full record needs
	 * 43 bytes. Shorter input throws in a copy and reaches the outer catch, giving null. If the
	 * unpacked track does not split into exactly two parts, only partner, affiliate and track are
	 * set.
	 */
	@SuppressWarnings("static-access")
	public static MobileTouchMembership getParsingMembershipObject(byte[] baMembershipData) {
		LOG.info(">> getParsingMembershipObject()");
		LOG.info("++ baMembershipData length : [%s]", (baMembershipData == null) ? 0 : baMembershipData.length);

		int nParsingIndex = 0;
		MobileTouchMembership oResult = new MobileTouchMembership();

		try {
			if ((baMembershipData==null) || (baMembershipData.length == 0) || (baMembershipData[0] == (byte)0xFF)) {
				throw new Exception("##### invaild baMembershipData #####");
			}

			// PartnerID(1) 파싱
			oResult.setPartnerID(baMembershipData[nParsingIndex]);
			nParsingIndex ++;

			// affFiliateId(1) 파싱
			oResult.setAffiliateID(baMembershipData[nParsingIndex]);
			nParsingIndex ++;

			// track2Data(20) 파싱 후 분리
			byte[] baTrack2Data = new byte[20];
			byte[] baTrack2DataUnpack = new byte[40];

			System.arraycopy(baMembershipData, nParsingIndex, baTrack2Data, 0, 20);
			oResult.setTrack2Data(baTrack2Data);
			nParsingIndex += 20;

			// The 20 track bytes expand into the 40-byte buffer, and the text is split at each
			// 'd'; e.g. text "12345d2512987" gives number "12345", expiry text "2512" for yyMM and
			// CVC "987".
			Util.UnPackData(baTrack2DataUnpack, 0, baTrack2Data, 0, 20);
	        String[] MemNameAndExpireDate = new String(baTrack2DataUnpack).split("d");

	        // Status and name are parsed only in this branch, so otherwise they stay 0 and null.
	        if (MemNameAndExpireDate.length == 2) {
	        	// 카드번호
	        	oResult.setMemNumber(MemNameAndExpireDate[0]);
	        	// 유효일자 yyMM
		        SimpleDateFormat dateformat = new SimpleDateFormat("yyMM");
		        // Both substrings throw if the part after 'd' has fewer than 7 characters; the
		        // outer catch then makes the whole parse return null.
		        String strTempDate = MemNameAndExpireDate[1].substring(0,4);
		        // A bad expiry is only logged; the date stays null and parsing goes on.
		        try {
		        	oResult.setExpireDate((Date)dateformat.parse(strTempDate));
				} catch (Exception e2) {
					LOG.error(e2);
				}
	            // CVC 3자리
		        oResult.setMemCVC(MemNameAndExpireDate[1].substring(4,7));

		        // Membership Status(1) 파싱
		        oResult.setMembershipStatus(baMembershipData[nParsingIndex]);
				nParsingIndex ++;

				// Membership Name(20) 파싱
				byte[] baMemName = new byte[20];
				System.arraycopy(baMembershipData, nParsingIndex, baMemName, 0, 20);

				if (Util.STRLEN(baMemName) == 0) {
					// 멤버쉽 명이 없으면 그냥 임의 명칭 부여
					oResult.setMemebershipName("SmartPay 멤버십");
				} else {
					try {
						// Trailing spaces are dropped using the length Util.TrimRight returns; if
						// this throws, the name stays null but the record is still returned.
						int nLen = Util.TrimRight(baMemName, 0, ' ', baMemName.length);
						oResult.setMemebershipName(new String(baMemName, 0, nLen));
					} catch (Exception e2) {
						LOG.error(e2);
					}
				}
				nParsingIndex += 20;
	        }

			nParsingIndex += 1;
		} catch (Exception e) {
			LOG.error(e);
			oResult = null;
		}
		
		return oResult;
	}
	
	/**
	 * Track data and CVC are written as *** rather than their values.
	 */
	public void dumpToLogcat() {
		LOG.info("===========================================");
		LOG.info(" MobileTouchMembership");
		LOG.info("===========================================");
		LOG.info(" m_byPartnerID(HEX) : 0x" + Util.getHexChar(m_byPartnerID));
		LOG.info(" m_byAffiliateID(HEX) : 0x" + Util.getHexChar(m_byAffiliateID));
		LOG.info(" m_baTrack2Data(HEX) : ***");
		LOG.info(" m_byMemStatus(HEX) : 0x" + Util.getHexChar(m_byMemStatus));
		LOG.info(" m_strMemName : " + m_strMemName);
		LOG.info(" m_strMemNumber(MemNumber) : " + m_strMemNumber);
		// A record whose date did not parse logs a null expiry.
		LOG.info(" m_oExpireDate(ExpireDate) : " + ((m_oExpireDate == null) ? "null" : m_oExpireDate.toLocaleString()));
		LOG.info(" m_strMemCVC(CVC) : ***");
		LOG.info("===========================================");
	}

	@Override
	public int describeContents() {
		LOG.info(">> describeContents()");
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		LOG.info(">> writeToParcel()");
		LOG.info("++ dest : [%s]", dest);
		LOG.info("++ flags : [%s]", flags);
		// Write order must match readFromParcel exactly. A null expiry is written as Long.MIN_VALUE.
		dest.writeByte(this.m_byPartnerID);
		dest.writeByte(this.m_byAffiliateID);
		dest.writeByteArray(this.m_baTrack2Data);
		dest.writeByte(this.m_byMemStatus);
		dest.writeString(this.m_strMemName);
		dest.writeString(this.m_strMemNumber);
		dest.writeLong((this.m_oExpireDate == null) ? Long.MIN_VALUE : this.m_oExpireDate.getTime());
		dest.writeString(this.m_strMemCVC);
	}

	/**
	 * Reads in exactly writeToParcel order; readByteArray fills the existing 20-byte track array
	 * in place.
	 */
	private void readFromParcel(Parcel in) {
		LOG.info(">> readFromParcel()");
		LOG.info("++ in : [%s]", in);
		m_byPartnerID = in.readByte();
		m_byAffiliateID = in.readByte();
		in.readByteArray(m_baTrack2Data);
		m_byMemStatus = in.readByte();
		m_strMemName = in.readString();
		m_strMemNumber = in.readString();
		long lExpireDate = in.readLong();
		m_oExpireDate = (lExpireDate == Long.MIN_VALUE) ? null : new Date(lExpireDate);
		m_strMemCVC = in.readString();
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
	 * Returns the internal array, so caller changes alter this object.
	 */
	public byte[] getTrack2Data() {
		return m_baTrack2Data;
	}

	/**
	 * Copies exactly 20 bytes into the existing array; a shorter source throws
	 * IndexOutOfBoundsException, and a longer one is cut to 20.
	 */
	public void setTrack2Data(byte[] mtTrack2Data) {
		System.arraycopy(mtTrack2Data, 0, this.m_baTrack2Data, 0, 20);
	}

	public byte getMembershipStatus() {
		return m_byMemStatus;
	}

	public void setMembershipStatus(byte mtMembershipStatus) {
		this.m_byMemStatus = mtMembershipStatus;
	}

	public String getMemebershipName() {
		return m_strMemName;
	}

	public void setMemebershipName(String mtMemebershipName) {
		this.m_strMemName = mtMemebershipName;
	}

	public String getMemNumber() {
		return m_strMemNumber;
	}

	public void setMemNumber(String mtMemNumber) {
		this.m_strMemNumber = mtMemNumber;
	}

	public Date getExpireDate() {
		return m_oExpireDate;
	}

	public void setExpireDate(Date mtExpireDate) {
		this.m_oExpireDate = mtExpireDate;
	}

	public String getMemCVC() {
		return m_strMemCVC;
	}

	public void setMemCVC(String mtMemCVC) {
		this.m_strMemCVC = mtMemCVC;
	}
}
