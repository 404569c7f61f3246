/*
 * Turns a raw mobile-touch coupon record into a MobileTouchCoupon and carries it between Android
 * components as a Parcelable. getParsingCouponObject walks the byte record with a running offset
 * and hands each fixed-width field to a setter. Along the way it unpacks the BCD fields and passes
 * the two attribute bytes to MobileTouchCouponAttribute. writeToParcel and readFromParcel2 must
 * keep the same field order, and the nested attribute is written as its own Parcelable. The three
 * byte-array fields are fixed-size buffers that setters copy into, so they must be allocated
 * before any setter or parse runs.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Util;

public class MobileTouchCoupon implements Parcelable {
	
	/**
	 * Parcel readers use this to rebuild coupons; createFromParcel goes through the Parcel
	 * constructor, so the read order lives only in readFromParcel2.
	 */
	public static final Parcelable.Creator<MobileTouchCoupon> CREATOR = new Parcelable.Creator<MobileTouchCoupon>() {       

		public MobileTouchCoupon createFromParcel(Parcel in) {
			return new MobileTouchCoupon(in);
		}
		
		public MobileTouchCoupon[] newArray(int size) {
			return new MobileTouchCoupon[size];
		}
	};
	
	protected byte 		m_byPartnerID;
	protected byte 		m_byAffiliateID;
	/**
	 * Fixed at 10 bytes; setFranchiseID copies into it instead of replacing it, and the 3-byte
	 * adjustment ID and auth code buffers work the same way.
	 */
	protected byte[] 	m_baFranchiseID;
	protected String 	m_strCouponID;
	protected MobileTouchCouponAttribute 	m_oAttribute;
	protected Date 		m_oStartDate;
	protected Date 		m_oEndDate;
	
	protected String 	m_strCouponName;				// UTF-8 불가
	protected String 	m_strDiscountInfo;			// numbers and char
	protected byte[] 	m_baAdjustmentID;
	protected byte 		m_byStatus;
	/**
	 * Read from four BCD bytes as an 8-character decimal string, so "00005000" becomes 5000.
	 */
	protected long 		m_lBasePaymentPee;			// 유효금액 (원)
	protected byte 		m_byCanUsingCnt;
	protected byte[] 	m_baAuthCode;
	
	/**
	 * Allocates the fixed-size buffers that setFranchiseID, setAdjustmentID and setAuthCode copy
	 * into; those setters have no target without this.
	 */
	public MobileTouchCoupon() {
		m_baFranchiseID = new byte[10];
		m_baAdjustmentID = new byte[3];
		m_baAuthCode = new byte[3];
	}
	
	public MobileTouchCoupon(Parcel in) {
		readFromParcel2(in);
	}
	
	/**
	 * Returns a filled coupon, or null on any failure, since every exception lands in the catch.
	 * Offsets are: partner 0, affiliate 1, franchise 2–11, coupon ID 12–21, attribute 22–23, dates
	 * 24–31, name 32–51, discount 52–54, adjustment ID 55–57, base amount 58–61, status 62, usable
	 * count 63 and auth code 64–66. At least 67 bytes must be present, because a shorter array
	 * makes a System.arraycopy throw; the two trailing bytes are only counted.
	 */
	public static MobileTouchCoupon getParsingCouponObject(byte[] baCouponData) {
		LOG.info(">> getParsingCouponObject()");
		LOG.info("++ baCouponData : [%s]", Util.byteArrayToHexString(baCouponData));
		
		MobileTouchCoupon 	spCoupon = new MobileTouchCoupon();
		int 				nParsingIndex = 0;
		try {
			// A first byte of 0xFF, which is -1 as a signed Java byte, is rejected just like null
			// or empty input; the thrown exception is caught below and gives a null result.
			if (baCouponData == null || baCouponData.length == 0 || baCouponData[0] == -1) 
				throw new Exception("##### invaild baCouponData #####");
			
			//	Partner ID (1 byte)
			spCoupon.setPartnerID(baCouponData[nParsingIndex++]);

			//	Affiliate ID (1 byte)
			spCoupon.setAffiliateID(baCouponData[nParsingIndex++]);

			//	flncNo (10 byte)
			byte[] baFlncNo = new byte[10]; 
			System.arraycopy(baCouponData, nParsingIndex, baFlncNo, 0, 10);
			spCoupon.setFranchiseID(baFlncNo);
			nParsingIndex += 10;

			//	pinNo (10 byte BCD 타입)
			byte[] baPinNoCompact = new byte[10];
			byte[] baPinNo = new byte[20]; 
			System.arraycopy(baCouponData, nParsingIndex, baPinNoCompact, 0, 10);
			// The 10 packed bytes unpack into a 20-byte buffer, two characters per byte, which
			// becomes the 20-character coupon ID string.
			Util.UnPackData(baPinNo, 0, baPinNoCompact, 0, 10);
			spCoupon.setCouponID(new String(baPinNo));
			nParsingIndex += 10;	
			LOG.info("++ couponBCD : [%s]", Util.byteArrayToHexString(baPinNoCompact));
			LOG.info("++ couponID : [%s]", Util.byteArrayToHexString(baPinNo));

			//	pinAtrb (2 byte)
			byte[] baPinAtrb = new byte[2];
			System.arraycopy(baCouponData, nParsingIndex, baPinAtrb, 0, 2);
			spCoupon.setAttribute(baPinAtrb);
			nParsingIndex += 2;
			LOG.info("++ couponAttr : [%s]", Util.byteArrayToHexString(baPinAtrb));

			//	유효기간 (8 byte BCD 타입)
			byte[] baExpireDateCompact = new byte[8]; 
			byte[] baExpireStartDate = new byte[8];
			byte[] baExpireEndDate = new byte[8];
			// Each date's four packed bytes unpack to eight characters in yyMMddHH form; text that
			// does not parse throws ParseException, so the whole parse returns null.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHH");
			System.arraycopy(baCouponData, nParsingIndex, baExpireDateCompact, 0, 8);
			Util.UnPackData(baExpireStartDate, 0, baExpireDateCompact, 0, 4);
			Util.UnPackData(baExpireEndDate, 0, baExpireDateCompact, 4, 4);
			String szStartDate = new String(baExpireStartDate);
			String szEndDate = new String(baExpireEndDate);
			spCoupon.setStartDate(dateFormat.parse(szStartDate));
			spCoupon.setEndDate(dateFormat.parse(szEndDate));
			nParsingIndex += 8;
			LOG.info("++ expireDateBCD : [%s]", Util.byteArrayToHexString(baExpireDateCompact));
			LOG.info("++ startDateData : [%s]", Util.byteArrayToHexString(baExpireStartDate));
			LOG.info("++ endDateData : [%s]", Util.byteArrayToHexString(baExpireEndDate));

			//	couponNm (20 byte, KSC5601)
			byte[] baCouponName = new byte[20];
			System.arraycopy(baCouponData, nParsingIndex, baCouponName, 0, 20);
			// When Util.STRLEN reports zero length, a default name is used. Otherwise trailing
			// spaces are cut so the KSC5601 decode covers only the meaningful bytes.
			if (Util.STRLEN(baCouponName) == 0) {
				spCoupon.setCouponName("SmartPay 쿠폰");
			}else {
				int nCouponNameStrLen = Util.TrimRight(baCouponName, 0, ' ', 20);
				spCoupon.setCouponName(new String(baCouponName, 0, nCouponNameStrLen, "KSC5601"));
			}
			nParsingIndex += 20;
			LOG.info("++ couponName : [%s]", Util.byteArrayToHexString(baCouponName));

			//	할인정보 (3 byte BCD 타입)
			byte[] baDisCompact = new byte[3]; 
			byte[] baDisData = new byte[6];
			System.arraycopy(baCouponData, nParsingIndex, baDisCompact, 0, 3);
			// Three packed bytes give a 6-character discount string, which is stored as text with
			// no numeric parsing.
			Util.UnPackData(baDisData, 0, baDisCompact, 0, 3);
			spCoupon.setDiscountInfo(new String(baDisData));
			nParsingIndex += 3;
			LOG.info("++ paymentBCD : [%s]", Util.byteArrayToHexString(baDisCompact));
			LOG.info("++ paymentData : [%s]", Util.byteArrayToHexString(baDisData));

			//	차감ID (3 byte)
			byte[] baAdjustmentID = new byte[3];
			System.arraycopy(baCouponData, nParsingIndex, baAdjustmentID, 0, 3);
			spCoupon.setAdjustmentID(baAdjustmentID);
			nParsingIndex += 3;
			LOG.info("++ adjustmentID : [%s]", Util.byteArrayToHexString(baAdjustmentID));

			//	기준금액(원) (4 byte BCD 타입)
			byte[] baAdjComper = new byte[4]; 
			byte[] baAdjData = new byte[8];
			System.arraycopy(baCouponData, nParsingIndex, baAdjComper, 0, 4);
			Util.UnPackData(baAdjData, 0, baAdjComper, 0, 4);
			// The eight unpacked characters are parsed as a decimal long; anything non-numeric
			// throws NumberFormatException, which the catch turns into a null result.
			spCoupon.setBasePaymentPee(Long.valueOf(new String(baAdjData)));
			nParsingIndex += 4;
			LOG.info("++ baseBCD : [%s]", Util.byteArrayToHexString(baAdjComper));
			LOG.info("++ baseData : [%s]", Util.byteArrayToHexString(baAdjData));

			//	사용불가 여부 (1 byte)
			spCoupon.setStatus(baCouponData[nParsingIndex++]);

			//	사용가능 횟수 (1 byte)
			spCoupon.setCanUsingCnt(baCouponData[nParsingIndex++]);

			//	auth code (3 byte)
			byte[] baCouponAuth = new byte[3]; 
			System.arraycopy(baCouponData, nParsingIndex, baCouponAuth, 0, 3);
			spCoupon.setAuthCode(baCouponAuth);
			nParsingIndex += 3;
			LOG.info("++ couponAuth : [%s]", Util.byteArrayToHexString(baCouponAuth));
			
			// two trailing bytes are skipped
			++nParsingIndex;
			++nParsingIndex;
			
		} catch (Exception e) {
			LOG.error(e);
			spCoupon = null;
		}
		return spCoupon;
	}
	
	/**
	 * Dereferences the attribute and both dates, so it expects a coupon filled by a successful
	 * parse or parcel read. getSWCouponID also needs a coupon ID of at least six characters.
	 */
	public void dumpToLogcat() {
		LOG.info("===========================================");
		LOG.info(" MobileTouchCoupon ("+m_strCouponID+")");
		LOG.info("===========================================");
		LOG.info(" m_byPartnerID(HEX) : 0x"+Util.getHexChar(m_byPartnerID));
		LOG.info(" m_byAffiliateID(HEX) : 0x"+Util.getHexChar(m_byAffiliateID));
		LOG.info(" m_baFranchiseID(HEX) : "+Util.getHexString(m_baFranchiseID));
		LOG.info(" m_strCouponID : "+m_strCouponID);
		LOG.info(" m_oAttribute : ");
		m_oAttribute.dumpToLogcat();
		LOG.info(" m_oStartDate : "+m_oStartDate.toLocaleString());
		LOG.info(" m_oEndDate : "+m_oEndDate.toLocaleString());
		LOG.info(" m_strCouponName : "+m_strCouponName);
		LOG.info(" m_strDiscountInfo : "+m_strDiscountInfo);
		LOG.info(" m_baAdjustmentID(HEX) : "+Util.getHexString(m_baAdjustmentID));
		LOG.info(" m_byStatus : "+m_byStatus);
		LOG.info(" m_lBasePaymentPee : "+m_lBasePaymentPee);
		LOG.info(" m_byCanUsingCnt : "+m_byCanUsingCnt);
		LOG.info(" m_baAuthCode(HEX) : "+Util.getHexString(m_baAuthCode));
		LOG.info(" -------------- ");
		LOG.info(" SmartWallet Coupon ID : "+getSWCouponID());
		LOG.info(" -------------- ");
		LOG.info("===========================================");
	}
	
	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		LOG.info(">> describeContents()");
		return 0;
	}

	/**
	 * Field order here must match readFromParcel2 exactly, because Parcel data has no field names.
	 * Arrays are written with a length prefix, exactly 10, 3 and 3 bytes, and createByteArray
	 * reads them back. Dates travel as epoch milliseconds.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(m_byPartnerID);
		dest.writeByte(m_byAffiliateID);
		dest.writeByteArray(m_baFranchiseID, 0, 10);
		dest.writeString(m_strCouponID);
		dest.writeParcelable(m_oAttribute, PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeLong(m_oStartDate.getTime());
		dest.writeLong(m_oEndDate.getTime());
		dest.writeString(m_strCouponName);
		dest.writeString(m_strDiscountInfo);
		dest.writeByteArray(m_baAdjustmentID, 0, 3);
		dest.writeByte(m_byStatus);
		dest.writeLong(m_lBasePaymentPee);
		dest.writeByte(m_byCanUsingCnt);
		dest.writeByteArray(m_baAuthCode, 0, 3);
	}
	
	/**
	 * Reallocates the fixed buffers because the Parcel constructor does not run the no-arg
	 * constructor, then reads fields in writeToParcel's order. Each length-prefixed array is
	 * copied into its buffer, so it must hold at least the buffer's size.
	 */
	private void readFromParcel2(Parcel in) {
		LOG.info(">> readFromParcel()");
		LOG.info("++ in : [%s]", in);
		m_baFranchiseID = new byte[10];
		m_baAdjustmentID = new byte[3];
		m_baAuthCode = new byte[3];

		m_byPartnerID = in.readByte();
		m_byAffiliateID = in.readByte();
		byte[] baFrID = in.createByteArray();
		System.arraycopy(baFrID, 0, m_baFranchiseID, 0, 10);
		m_strCouponID = in.readString();
		// The attribute class's own loader is passed so the Parcel can find
		// MobileTouchCouponAttribute's CREATOR.
		ClassLoader oClsLoader = MobileTouchCouponAttribute.class.getClassLoader();
		m_oAttribute = in.readParcelable(oClsLoader);
		m_oStartDate = new Date(in.readLong());
		m_oEndDate = new Date(in.readLong());
		m_strCouponName = in.readString();
		m_strDiscountInfo = in.readString();
		byte[] baAdjID = in.createByteArray();
		System.arraycopy(baAdjID, 0, m_baAdjustmentID, 0, 3);
		m_byStatus = in.readByte();
		m_lBasePaymentPee = in.readLong();
		m_byCanUsingCnt = in.readByte();
		byte[] baAuthCode = in.createByteArray();
		System.arraycopy(baAuthCode, 0, m_baAuthCode, 0, 3);
	}
	
	public byte getPartnerID() {
		return m_byPartnerID;
	}
	public void setPartnerID(byte mtPartnerID) {
		m_byPartnerID = mtPartnerID;
	}
	public byte getAffiliateID() {
		return m_byAffiliateID;
	}

	public void setAffiliateID(byte mtAffiliateID) {
		m_byAffiliateID = mtAffiliateID;
	}

	/**
	 * Returns the internal array, not a copy, so a caller's writes change this coupon;
	 * getAdjustmentID and getAuthCode behave the same.
	 */
	public byte[] getFranchiseID() {
		return m_baFranchiseID;
	}
	/**
	 * Copies exactly 10 bytes into the existing buffer, so the argument needs at least 10.
	 */
	public void setFranchiseID(byte[] mtFranchiseID) {
		System.arraycopy(mtFranchiseID, 0, m_baFranchiseID, 0, 10);
	}
	public String getCouponID() {
		return m_strCouponID;
	}
	public void setCouponID(String mtCouponID) {
		m_strCouponID = mtCouponID;
	}
	public MobileTouchCouponAttribute getAttribute() {
		return m_oAttribute;
	}
	public void setAttribute(MobileTouchCouponAttribute mtAttribute) {
		m_oAttribute = mtAttribute;
	}
	/**
	 * Decodes the two packed attribute bytes into separate fields through
	 * MobileTouchCouponAttribute's byte-array constructor.
	 */
	public void setAttribute(byte[] baAttribute) {
		m_oAttribute = new MobileTouchCouponAttribute(baAttribute);
	}
	
	public Date getStartDate() {
		return m_oStartDate;
	}
	public void setStartDate(Date mtStartDate) {
		m_oStartDate = mtStartDate;
	}
	public Date getEndDate() {
		return m_oEndDate;
	}
	public void setEndDate(Date mtEndDate) {
		m_oEndDate = mtEndDate;
	}
	public String getCouponName() {
		return m_strCouponName;
	}
	public void setCouponName(String couponName) {
		m_strCouponName = couponName;
	}
	public String getDiscountInfo() {
		return m_strDiscountInfo;
	}
	public void setDiscountInfo(String mtDiscountInfo) {
		m_strDiscountInfo = mtDiscountInfo;
	}
	public byte[] getAdjustmentID() {
		return m_baAdjustmentID;
	}
	/**
	 * Copies the first 3 bytes into the existing buffer; setAuthCode below follows the same rule.
	 */
	public void setAdjustmentID(byte[] mtAdjustmentID) {
		System.arraycopy(mtAdjustmentID, 0, m_baAdjustmentID, 0, 3);
	}
	public byte getStatus() {
		return m_byStatus;
	}
	public void setStatus(byte mtStatus) {
		m_byStatus = mtStatus;
	}
	public long getBasePaymentPee() {
		return m_lBasePaymentPee;
	}
	public void setBasePaymentPee(long mtBasePaymentPee) {
		m_lBasePaymentPee = mtBasePaymentPee;
	}
	public byte getCanUsingCnt() {
		return m_byCanUsingCnt;
	}
	public void setCanUsingCnt(byte mtCanUsingCnt) {
		m_byCanUsingCnt = mtCanUsingCnt;
	}
	public byte[] getAuthCode() {
		return m_baAuthCode;
	}
	public void setAuthCode(byte[] mtAuthCode) {
		System.arraycopy(mtAuthCode, 0, m_baAuthCode, 0, 3);
	}
	
	/**
	 * Parses the first six characters of the coupon ID as a decimal int, so an ID starting
	 * "123456" gives 123456. Returns -1 when no ID is set.
	 */
	public int getSWCouponID() {
		return m_strCouponID == null ? -1 : Integer.valueOf(m_strCouponID.substring(0, 6));
	}
}
