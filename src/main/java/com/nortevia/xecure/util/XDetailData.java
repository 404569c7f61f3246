/*
 * Holds one record of certificate or session details. The values are split from a "$"-separated
 * string or copied from an array, and the Korean display labels are chosen by data type. The
 * nested classes give index constants, so a caller reads a field with
 * getValue(CERT_KEY.SUBJECT_RDN) and its label with getKeyText at the same index. Reads outside
 * either array return an empty string instead of throwing.
 */
package com.nortevia.xecure.util;

public class XDetailData {

    /**
     * Selects the label set in setKeyTexts; the nested key class with the matching name gives the
     * index of each field.
     */
    public static final int TYPE_CERT = 0;
    public static final int TYPE_SESSION = 1;
    public static final int TYPE_SESSION_DETAIL = 2;
    public static final int TYPE_CERT_SIMPLE = 3;
    public static final int TYPE_USIM_CERT = 4;

    private String[] mKeyTextArray;
    private String[] mValueArray;

    private int mDataType;
    /**
     * Stays 0 unless the three-argument constructor is used.
     */
    private int mMediaID;

    public XDetailData(String aSource, int aDataType) {

    	// The backslash is needed because split takes a regex, and "$" alone is an end anchor.
    	// Trailing empty fields are dropped: "a$b$$" gives two values, so getLength can be below
    	// the label count.
    	mValueArray = aSource.split("\\$");
        mDataType = aDataType;

        setKeyTexts(aDataType);
    }

    public XDetailData(String aSource, int aDataType, int aMediaID) {

    	mValueArray = aSource.split("\\$");
        mDataType = aDataType;
        mMediaID = aMediaID;

        setKeyTexts(aDataType);
    }
    
    /**
     * Copies the array so later changes to the caller's array do not show through.
     */
    public XDetailData(String[] aSource, int aDataType) {
        int aArrayLength = aSource.length; 
        mValueArray = new String[aArrayLength];
        for ( int aIndexCount = 0; aIndexCount < aArrayLength; aIndexCount++ ) {
        	mValueArray[aIndexCount] = aSource[aIndexCount];
        }

        mDataType = aDataType;

        setKeyTexts(aDataType);
    }

    /**
     * Only the five TYPE_ values assign labels; any other type leaves mKeyTextArray null, so
     * callers should pass one of them.
     */
    private void setKeyTexts(int aDataType) {
    	if (aDataType == TYPE_CERT) {
			// Twenty labels in CERT_KEY order, index 0 to 19.
			mKeyTextArray = new String[] { "상태", "버전", "일련번호", "서명 알고리즘",
					"발급자", "발급일", "만료일", "주체", "공개키 알고리즘", "공개키", "서명",
					"기관 키 식별자", "인증서 정책", "주체 대체 이름", "키사용", "기본 규제",
					"CRL 분배점", "사용자 알림", "CPS", "기관정보 액세스" };

		} else if (aDataType == TYPE_SESSION) {
			mKeyTextArray = new String[] { "상태", "DN", "CN" };
			
		} else if (aDataType == TYPE_SESSION_DETAIL) {
			mKeyTextArray = new String[] { "세션 상태", "연결 시간", "서버 인증서", "사용자 인증서" };
			
		} else if (aDataType == TYPE_CERT_SIMPLE) {
			mKeyTextArray = new String[] { "상태", "인증서 정책", "주체", "발급자", "만료일", "발급자 전체이름", "일련번호"};
			
		} else if (aDataType == TYPE_USIM_CERT) {
			mKeyTextArray = new String[] { "상태", "인증서 정책", "주체", "발급기관", "발급일", "만료일", "발급자", "일련번호"};
		}
    }
    
    /**
     * Returns "" for an index outside the label array; for example, 7 with TYPE_SESSION, which has
     * three labels.
     */
    public String getKeyText(int aIndex) {
        String aReturnString = "";
        try {
            aReturnString = mKeyTextArray[aIndex];
        } catch (ArrayIndexOutOfBoundsException e) {
        	// intentionally ignore exception
        }

        return aReturnString;
    }
    
    /**
     * Same fallback for values: with the source "a$b", index 2 returns "".
     */
    public String getValue(int aIndex) {
        String aReturnString = "";
        try {
            aReturnString = mValueArray[aIndex];
        } catch (ArrayIndexOutOfBoundsException e) {
        	// intentionally ignore exception
        }

        return aReturnString;
    }
    
    /**
     * Counts parsed values, not labels; see the split rule in the constructor.
     */
    public int getLength() {
        return mValueArray.length;
    }

    /**
     * Returns a copy, so callers cannot change the stored values.
     */
    public String[] getValueArray() {
    	
    	int aArrayLength = mValueArray.length; 
		String[] aValueArray = new String[aArrayLength];
        for ( int aIndexCount = 0; aIndexCount < aArrayLength; aIndexCount++ ) {
        	aValueArray[aIndexCount] = mValueArray[aIndexCount];
        }

        return aValueArray;
    }
    
    public int getDataType() {
        return mDataType;
    }

    public int getMediaID() {
		return mMediaID;
	}

	/**
	 * Indexes into the value array of a TYPE_SESSION record.
	 */
	public static class SESSION_KEY {
    	public static final int XGATE_ADDR = 0;
    	public static final int DN = 1;
    	public static final int CN = 2;
    }

    public static class SESSION_DETAIL_KEY {
    	public static final int SESSION_DETAIL_STATE = 0;			// 상태
    	public static final int SESSION_DETAIL_START_TIME = 1;		// 연결 시간 
    	public static final int SESSION_DETAIL_SERVER_CERT = 2;		// 서버 인증서
    	public static final int SESSION_DETAIL_USER_CERT = 3;		// 사용자 인증서
    }
    
    public static class CERT_KEY {
        public static final int STATE = 0;
        public static final int VERSION = 1;
        public static final int SERIAL = 2;
        public static final int SIGNATURE_ALG_DESC = 3;
        public static final int ISSUER_RDN = 4;
        public static final int FROM = 5;
        public static final int TO = 6;
        public static final int SUBJECT_RDN = 7;
        public static final int SUBJECT_KEY_ALG_DESC = 8;
        public static final int SUBJECT_PUBLIC_KEY = 9;
        public static final int SIGNATURE = 10;
        public static final int AUTHORITY_KEY_ID = 11;
        public static final int POLICY_ID = 12;
        public static final int SUBJECT_ALT_NAME = 13;
        public static final int KEY_USAGE_DESC = 14;
        public static final int BASIC_CONSTRAINTS = 15;
        public static final int CRL_DISTRIBUTION_POINTS = 16;
        public static final int USER_NOTICE = 17;
        public static final int CPS_URI = 18;
        public static final int AIAS = 19;
    }
    
    public static class CERT_KEY_SIMPLE {
        public static final int STATE = 0;
        public static final int POLICY_ID = 1;
        public static final int SUBJECT_RDN = 2;
        public static final int ISSUER_RDN = 3;
        public static final int TO = 4;
        public static final int ISSUER_RDN_FULL = 5;
        public static final int SERIAL = 6;
    }
    
    /**
     * Indexes for TYPE_USIM_CERT, matching its eight labels.
     */
    public static class CERT_KEY_USIM {
        public static final int STATE = 0;
        public static final int POLICY_ID = 1;
        public static final int SUBJECT_RDN = 2;
        public static final int ISSUER_NAME = 3;
        public static final int FROM = 4;
        public static final int TO = 5;
        public static final int ISSUER_RDN = 6;
        public static final int SERIAL = 7;
    }
}
