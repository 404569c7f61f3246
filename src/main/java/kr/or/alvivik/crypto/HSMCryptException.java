package kr.or.alvivik.crypto;

/**
 * 서버 암호화 예외처리
 * 
 */
public class HSMCryptException extends RuntimeException {

	// Error code / Reason code
	public static final short	HSMCRYPT_BAD_PARAMS			= 0x0FD1;	// 4049
	public static final short	HSMCRYPT_ALG_NOT_SUPPORTED	= 0x0FD2;	// 4050
	public static final short	HSMCRYPT_SKEY_NOT_FOUND		= 0x0FD3;	// 4051
	public static final short	HSMCRYPT_UNPADDING_ERROR	= 0x0FD4;	// 4052
	public static final short	HSMCRYPT_INTERNAL_ERROR		= 0x0FDF;	// 4063
	private static final long	serialVersionUID			= 4358246773876430435L;

	// Application defined reason code
	private short				reason						= 0x0F00;	// 3840

	/**
	 * 예외처리 클래스
	 * 
	 */
	public HSMCryptException() {
	}

	/**
	 * 예외처리 클래스
	 * 
	 * @param msg
	 *            예외메시지
	 */
	public HSMCryptException(String msg) {
		super(msg);
	}

	/**
	 * 예외처리 클래스
	 * 
	 * @param msg
	 *            예외메시지
	 * @param reason
	 *            예외처리 상태코드
	 */
	public HSMCryptException(String msg, short reason) {
		super(msg);
		// Only this constructor sets the reason; the other constructors keep the default 0x0F00
		// (3840).
		this.reason = reason;
	}

	/**
	 * 예외처리 상태코드를 리턴한다.
	 * 
	 * @return short 예외처리 상태코드
	 */
	public short getReason() {
		// Returns 3840 unless the two-argument constructor supplied a code such as
		// HSMCRYPT_BAD_PARAMS.
		return reason;
	}

	/**
	 * 예외메시지를 리턴한다.
	 * 
	 * @return String 예외메시지
	 */
	@Override
	public String getMessage() {
		return super.getMessage();
	}

	/**
	 * 예외 메시지를 리턴한다.
	 * 
	 * @return String 예외 클래스 명과 메시지
	 */
	@Override
	public String toString() {
		return super.toString();
	}

}
