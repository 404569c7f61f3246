package com.cysanix.smarttouch.sem.tools;

/**
 * Interface fields are implicitly public static final, so the AID is built once, when the
 * interface is initialised.
 */
public interface AppletFeatures {

	/** 모바일터치 SE 상주 영역 패키지 FID용 AID */
	public byte[] AID_MOBILETOUCH_SMARTPAY = createAidMobileTouchSmartpay();

	/**
	 * Builds a 13-byte AID with the layout commented below.
	 */
	static byte[] createAidMobileTouchSmartpay() {
		byte[] AID_MOBILETOUCH_SMARTPAY = new byte[] {
			(byte) 0xd4, // Proprietary Application ID (RID)
			(byte) 0x10, (byte) 0x00, (byte) 0x00, // Country Code
			(byte) 0x11, (byte) 0x4b, (byte) 0x54, // Manufacturer Code
			(byte) 0x10, (byte) 0x00, // Application Code.
			0x01, // MAJOR VERSION
			0x01, // SUB VERSION
			0x00, 0x01 // Minor VERSION
		};
		return AID_MOBILETOUCH_SMARTPAY;
	}

}
