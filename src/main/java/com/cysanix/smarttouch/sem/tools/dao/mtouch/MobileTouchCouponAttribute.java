/*
 * Holds a coupon's attribute flags unpacked from two bytes and carries them across Parcels. The
 * byte-array constructor splits each byte into bit fields with masks and shifts. writeToParcel and
 * readFromParcel3 then move the same eleven values in one fixed order, with booleans sent as ints.
 */
package com.cysanix.smarttouch.sem.tools.dao.mtouch;

import android.os.Parcel;
import android.os.Parcelable;

import kr.co.cymetor.utils.LOG;

public class MobileTouchCouponAttribute implements Parcelable {
	
	/**
	 * Parcel readers rebuild attributes through this, including MobileTouchCoupon's readParcelable
	 * call.
	 */
	public static final Parcelable.Creator<MobileTouchCouponAttribute> CREATOR = new Parcelable.Creator<MobileTouchCouponAttribute>() {
		
		public MobileTouchCouponAttribute createFromParcel(Parcel in) {
			return new MobileTouchCouponAttribute(in);
		}
		
		public MobileTouchCouponAttribute[] newArray(int size) {
			return new MobileTouchCouponAttribute[size];
		}
	};
	
	protected byte 				useCondition;		// 사용조건 						// 1 byte = 3 bits
	protected byte 				discountType;		// 할인유형 						// 1 byte = 1 bits
	protected boolean 			usePoint;			// 포인트 중복사용 가능 여부		// 1 byte = 1 bit
	protected boolean 			useMileage;			// 마일리지 중복사용 가능 여부		// 1 byte = 1 bit
	protected boolean 			useMembership;		// 멤버쉽 중복사용 가능 여부		// 1 byte = 1 bit
	protected boolean 			isDuplicateUse;		// 다른쿠폰 중복사용 가능 여부		// 1 byte = 1 bit
	protected boolean 			isSelected;			// 즉시사용 가능 여부 			// 1 byte = 1 bits
	protected byte 				useType;			// 결제가능 타입 				// 1 byte = 2 bits
	protected byte 				useCnt;				// 사용가능 회수					// 1 byte = 3 bits
	protected byte 				eventType;			// 이벤트 유형 					// 1 byte = 1 bits
	protected byte 				issueType;			// 쿠폰 지급 여부 				// 1 byte = 1 bits
	
	public MobileTouchCouponAttribute() {
		
	}
	
	public MobileTouchCouponAttribute(Parcel in) {
		readFromParcel3(in);
	}
	
	/**
	 * Needs at least two bytes. Masking before shifting clears the sign bits a negative byte gains
	 * when widened to int, which keeps three-bit fields within 0–7 and useType within 0–3. For
	 * example, a first byte of 0xA9 gives useCondition 5, discountType 0, usePoint true,
	 * useMileage false, useMembership false and isDuplicateUse true.
	 */
	public MobileTouchCouponAttribute(byte[] baAttribute) {
		// byte 1 (8 bits)
		byte byAttribute1 = baAttribute[0];
		// 1110 0000 (E0)
		this.useCondition = (byte) ((byAttribute1 & 0xE0) >> 5); 
		this.discountType = (byte) ((byAttribute1 & 0x10) >> 4); 
		this.usePoint = ((byAttribute1 & 0x08) != 0);
		this.useMileage = ((byAttribute1 & 0x04) != 0);
		this.useMembership = ((byAttribute1 & 0x02) != 0);
		this.isDuplicateUse = ((byAttribute1 & 0x01) != 0);
		// byte 2 (8 bits)
		byte byAttribute2 = baAttribute[1];
		// For example, a second byte of 0x9E gives isSelected true, useType 0, useCnt 7, eventType
		// 1 and issueType 0.
		this.isSelected = ((byAttribute2 & 0x80) != 0);
		this.useType = (byte) ((byAttribute2 & 0x60) >> 5);
		this.useCnt = (byte) ((byAttribute2 & 0x1C) >> 2);
		this.eventType = (byte) ((byAttribute2 & 0x02) >> 1);
		this.issueType = (byte) (byAttribute2 & 0x01);
	}

	public void dumpToLogcat() {
		LOG.info("#####################");
		LOG.info(" MTCouponAttribute");
		LOG.info("#####################");
		LOG.info(" useCondition : "+useCondition);
		LOG.info(" discountType : "+discountType);
		LOG.info(" usePoint : "+usePoint);
		LOG.info(" useMileage : "+useMileage);
		LOG.info(" useMembership : "+useMembership);
		LOG.info(" isDuplicateUse : "+isDuplicateUse);
		LOG.info(" isSelected : "+isSelected);
		LOG.info(" useType : "+useType);
		LOG.info(" useCnt : "+useCnt);
		LOG.info(" eventType : "+eventType);
		LOG.info(" issueType : "+issueType);
		LOG.info("#####################");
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
	 * Booleans go out as int 1 or 0, and readFromParcel3 must read the same types in the same
	 * order, or every later field shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		LOG.info(">> writeToParcel()");
		LOG.info("++ dest : [%s]", dest);
		LOG.info("++ flags : [%s]", flags);
		
		dest.writeByte(getUseCondition());
		dest.writeByte(getDiscountType());
		dest.writeInt(isPoint() ? 1 : 0);
		dest.writeInt(isMileage() ? 1 : 0);
		dest.writeInt(isMembership() ? 1 : 0);
		dest.writeInt(isDuplicateUse() ? 1 : 0);
		dest.writeInt(isSelected() ? 1 : 0);
		dest.writeByte(getUseType());
		dest.writeByte(getUseCnt());
		dest.writeByte(getEventType());
		dest.writeByte(getIssueType());
	}
	
	
	/**
	 * Only the value 1 reads back as true, which matches the 1 or 0 that writeToParcel writes.
	 */
	private void readFromParcel3(Parcel in) {
		LOG.info(">> readFromParcel()");
		LOG.info("++ in : [%s]", in);
		
		setUseCondition(in.readByte());
		setDiscountType(in.readByte());
		setPoint(in.readInt() == 1);
		setMileage(in.readInt() == 1);
		setMembership(in.readInt() == 1);
		setDuplicateUse(in.readInt() == 1);
		setSelected(in.readInt() == 1);
		setUseType(in.readByte());
		setUseCnt(in.readByte());
		setEventType(in.readByte());
		setIssueType(in.readByte());
	}
	
	/**
	 * Setters store values as given, with no masking, so values wider than the bit fields above
	 * survive a parcel round trip unchanged.
	 */
	public void setUseCondition(byte useCondition) {
		this.useCondition = useCondition;
	}
	public byte getUseCondition() {
		return useCondition;
	}
	public void setDiscountType(byte discountType) {
		this.discountType = discountType;
	}
	public byte getDiscountType() {
		return discountType;
	}
	public void setPoint(boolean isPoint) {
		usePoint = isPoint;
	}
	public boolean isPoint() {
		return usePoint;
	}
	public void setMileage(boolean isMileage) {
		useMileage = isMileage;
	}
	public boolean isMileage() {
		return useMileage;
	}
	public void setMembership(boolean isMembership) {
		useMembership = isMembership;
	}
	public boolean isMembership() {
		return useMembership;
	}
	public void setDuplicateUse(boolean isDuplicateUse) {
		this.isDuplicateUse = isDuplicateUse;
	}
	public boolean isDuplicateUse() {
		return isDuplicateUse;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setUseType(byte useType) {
		this.useType = useType;
	}
	public byte getUseType() {
		return useType;
	}
	public void setUseCnt(byte useCnt) {
		this.useCnt = useCnt;
	}
	public byte getUseCnt() {
		return useCnt;
	}
	public void setEventType(byte eventType) {
		this.eventType = eventType;
	}
	public byte getEventType() {
		return eventType;
	}
	public void setIssueType(byte issueType) {
		this.issueType = issueType;
	}
	public byte getIssueType() {
		return issueType;
	}
}
