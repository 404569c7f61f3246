package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XSLog;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;

import java.security.SecureRandom;

/**
 * Binds EditTexts to the TransKey pin pad and launches it with request code mTransKeyID + field
 * index. On return it either decrypts the input or re-encrypts it, then passes the result to the
 * calling activity through TransKeyResultInterface.
 */
public class TransKeyUtil {
	/**
	 * Request codes are this base plus the field index, e.g. index 1 gives 9000001. Any code at or
	 * above it is handled as a pin-pad result, so the host's other request codes must stay below
	 * it.
	 */
	private final int mTransKeyID = 9000000;
	
	// 복호화 데이터를 OnActivityResult에서 저장후 활용하기 위한 변수 
	private byte[] mPassword = null;
	private String mCipherData = null;
	private String mDummyData = null;
	private byte[] mSecureKey = null;
	private byte[] mRandomValue = null;
	private int mRealDataLength = 0;
	
	/**
	 * Returning null accepts every change. This filter is installed only briefly, so setText can
	 * place the dummy text.
	 */
	private InputFilter[] mInputFilter = new InputFilter[]{
		new InputFilter(){
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				return null;
			}
		}
	};
	
	/**
	 * An empty source (a deletion) returns the replaced part of dest, so backspace leaves the text
	 * as it was. Typed input is replaced by "", so the field cannot be edited directly.
	 */
	private InputFilter[] mNullInputFilter = new InputFilter[]{
		new InputFilter(){
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source.length() < 1) return dest.subSequence(dstart, dend); 
				return ""; 
			}
		}
	};
	
	
	/**
	 * 
	 * transkey의 pbkdf2 방식에서 사용하는 random값을 설정한다 <br>
	 * 
	 * @param aRandomValue	:pbkdf2시 사용할 randomvalue값 
	 */
	public void setRandomValue(byte[] aRandomValue){
		// Copied element by element, so later changes to the caller's array do not reach
		// mRandomValue. A null argument throws NullPointerException.
		mRandomValue = new byte[aRandomValue.length];
		for (int i = 0; i < aRandomValue.length; i++) {
			mRandomValue[i] = aRandomValue[i] ;
		}
	}
	
	
	/**
	 * 
	 * TransKey Pin패드를 실행할 EditText에 Pin패드 실행을 위한 Event 지정 <br>
	 * 		
	 * @param context	:EditText를 포함하는 activity
	 * @param pTransKeyTextIds	:해당 EditText 객체의 ID들이 포함된 Array
	 * @param pTransKeyTextTitles 	:키패드 DESC에 표시될 텍스트 String ID들이 포함된 Array 
	 */
	public void setMTransKey(final Activity context, final int[] pTransKeyTextIds, final int[] pTransKeyTextTitles) {
		// Passes no max length (-1 per field) and uses keypad type 5 for every field.
		setMTransKey(context, pTransKeyTextIds, pTransKeyTextTitles, null, null);
	}
	
	/**
	* TransKey Pin패드를 실행할 EditText에 Pin패드 실행을 위한 Event 지정 <br>
	* EditText별로 Pin패드 MaxLength, KeypadType 지정<br>
	* 		
	* @param context	:EditText를 포함하는 activity
	* @param pTransKeyTextIds	:해당 EditText 객체의 ID들이 포함된 Array
	* @param pTransKeyTextTitles 	:키패드 DESC에 표시될 텍스트 String ID들이 포함된 Array
	* @param pTransKeyMaxLength 	:Pin패드의 입력값 Maxlength
	* @param pKeypadType 	:Pin패드의 KeypadType
	*/
	public void setMTransKey(final Activity context, final int[] pTransKeyTextIds, final int[] pTransKeyTextTitles, final int[] pTransKeyMaxLength, final int[] pKeypadType) {
		// pTransKeyTextTitles, and the two optional arrays when non-null, must be at least as long
		// as pTransKeyTextIds. Index i is also the request-code offset.
		for(int i = 0; i < pTransKeyTextIds.length; i++ ) {
			final int aIndex = i;
			EditText aEditText = (EditText) context.findViewById(pTransKeyTextIds[aIndex]);
	
			final String aLabel = context.getString(pTransKeyTextTitles[aIndex]);
			
			// -1 sends no mTK_maxLength extra, because only values above 0 are passed on.
			final int aMaxLen = (pTransKeyMaxLength != null) ? pTransKeyMaxLength[aIndex]: -1;
			final int aKeypadType = (pKeypadType != null) ? pKeypadType[aIndex]: 5;
	
			// TYPE_NULL keeps the system keyboard closed, so input arrives only from the pin pad.
			aEditText.setInputType(InputType.TYPE_NULL);
			// backspace 등으로 입력값이 삭제되지 않고 null로 setting 되도록 filter setting 
			aEditText.setFilters(mNullInputFilter); 
	
			aEditText.setTransformationMethod(new PasswordTransformationMethod());
			
			// Focus covers the first tap into the field. A tap on a field that already has focus
			// causes no focus change, so the click listener covers it.
			aEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if( hasFocus )
						startTransKeyActivity(context, aLabel, aIndex, aMaxLen, -1,  aKeypadType,null);
				}
			});
			aEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startTransKeyActivity(context, aLabel, aIndex, aMaxLen, -1, aKeypadType,null);
				}
			});			
		}
	}
	

	/**
	 * 
	 * TransKey Pin패드 실행을 위한 Activity Launch <br>
	 * MaxLength, SecureKey, KeypadType등 세부사항 설정<br>
	 * Mobile 에서 MaxLength는 Pin패드에게 전달하여 설정<br> 
	 * 		
	 * @param context	:Pin패드를 실행할 activity
	 * @param pLabel 	:키패드 DESC에 표시될 텍스트 
	 * @param pIndex	:키패드를 실행할 EditText의 Index
	 * @param pMaxLen 	:Pin패드에서 표시할 MaxLength 
	 * @param pInputType 	:Pin패드의 InputType
	 * @param pKeypadType	:Pin패드의 KeypadType
	 * @param pCipherType	:Pin패드에 전달할 secure key, null이면 설정에 따라 임의 생성
	 */
	public void startTransKeyActivity(final Activity context, final String pLabel, final int pIndex, final int pMaxLen, final int pInputType, final int pKeypadType,final String pCipherType ) {
		Intent aIntent = new Intent(context, TransKeyActivity.class);

		aIntent.putExtra("mTK_keypadType", pKeypadType);
		
		// Only 0 to 3 pass through unchanged. -1 (used by setMTransKey) and any other value become
		// 2.
		switch( pInputType ) {
		case 0:
			aIntent.putExtra("mTK_inputType", 0);
			break;
		case 1:
			aIntent.putExtra("mTK_inputType", 1);
			break;
		case 2:
			aIntent.putExtra("mTK_inputType", 2);
			break;
		case 3:
			aIntent.putExtra("mTK_inputType", 3);
			break;
		default:
			aIntent.putExtra("mTK_inputType", 2);
			break;
		}

		aIntent.putExtra("mTK_label", pLabel);
		
		// Default crypt type. It is replaced by 1 below whenever a secure key is supplied or
		// generated.
		aIntent.putExtra("mTK_cryptType", 0); 
		
		if (pMaxLen > 0)
			aIntent.putExtra("mTK_maxLength", pMaxLen);
		if(pCipherType!=null){
			// Cipher Type을 설정한 경우 
			aIntent.putExtra("mTK_cryptType", 1);
			// Uses the platform default charset.
			aIntent.putExtra("mTK_secureKey", pCipherType.getBytes());
			
			if( EnvironmentConfig.mMTransKeyEncryptionUsage ){
				// Carries null if setRandomValue was never called.
				aIntent.putExtra("mTK_Pbkdf_randkey", mRandomValue);
			}
		}else{
			if( EnvironmentConfig.mMTransKeyEncryptionUsage ){
				// A new 16-byte random key for each launch. The result handler reads the key back
				// from the returned mTK_secureKey extra.
				byte[] aSecureKey = new byte[16];
				SecureRandom aSecureRandom;
				aSecureRandom = new SecureRandom();	
				aSecureRandom.nextBytes(aSecureKey);

				aIntent.putExtra("mTK_cryptType", 1);
				
				aIntent.putExtra("mTK_secureKey", aSecureKey);
				aIntent.putExtra("mTK_Pbkdf_randkey", mRandomValue);
			}
			
		}
		context.startActivityForResult(aIntent, mTransKeyID + pIndex); 
	
	}
	
	
	/**
	 * 
	 * TransKey 키패드 결과를 받는 함수
	 * 결과값을 mPassword 배열 변수에 저장한다.
	 * 
	 * @param context	:TransKeyResultInterface를 구현한 activity
	 * @param pTransKeyTextIds 	:키패드 결과값을 보여줄 EditText의 ID들이 포함된 Array
	 */
	public void transKeyActivityResult( Activity context, final int requestCode, final int resultCode, final Intent data, final int[] pTransKeyTextIds ) {
		
		// The index must be a valid position in pTransKeyTextIds.
		if( requestCode >= mTransKeyID ) {
			int aIndex = requestCode - mTransKeyID;
			String aPBKDF2CipherData = null;

			// A result code of 0 only logs. The callbacks below still run, with null data, because
			// mPassword was nulled by the previous resetPlainData.
			if( resultCode == 0) {
				if( data != null) { 
					String errorMessage = data.getStringExtra("mTK_errorMessage");
					if( errorMessage == null ) {
						errorMessage = "";
					}
					XSLog.e("Error", errorMessage);
				}
			} else {
				// For any non-zero result code, data must be non-null.
				mCipherData = data.getStringExtra("mTK_cipherData");
				mDummyData = data.getStringExtra("mTK_dummyData");
				// These fields outlive this call, so getDecryptCipherData can decrypt the last
				// result again.
				mSecureKey = data.getByteArrayExtra("mTK_secureKey");
				mRealDataLength = data.getIntExtra("mTK_dataLength", 0);
				
				// Zero length returns before the callbacks, doNext and resetPlainData.
				if(mRealDataLength==0){
					return;
				}

				// Exceptions are only logged; the callbacks below still run with whatever was set
				// before the failure.
				try {
					TransKeyCipher tkc = new TransKeyCipher("SEED");
					tkc.setSecureKey(mSecureKey);
					
					// PBKDF2 방식
					if( EnvironmentConfig.mMTransKeyEncryptionUsage ){
						// In PBKDF2 mode the plaintext is not stored; only the re-encrypted string
						// reaches the callback.
						aPBKDF2CipherData = tkc.getPBKDF2DataEncryptCipherData( mCipherData );
					}else{
						// The buffer is sized from mTK_dataLength. On decrypt failure it becomes
						// null, and the callback receives null.
						mPassword = new byte[mRealDataLength];
						if(!tkc.getDecryptCipherData(mCipherData, mPassword)){
							mPassword = null;
						}
					}					
					
					// An ID of -1 means no EditText is shown for that index.
					if( pTransKeyTextIds[aIndex] != -1 ) {
						EditText aPassEditText = (EditText) context.findViewById(pTransKeyTextIds[aIndex]);
						
						// Order matters. The permissive filter lets the dummy text in, which
						// mNullInputFilter would turn into "". The blocking filter is then
						// restored.
						aPassEditText.setFilters(mInputFilter);
						aPassEditText.setText(mDummyData);
						aPassEditText.setFilters(mNullInputFilter);
					}
				} catch(ArrayIndexOutOfBoundsException e) {
					XSLog.e("Array is out of Bounds");
				} catch(RuntimeException e ){
					XSLog.e("RuntimeException Exception");
				} catch(Exception e){
					XSLog.e("Unknown Exception");
				} 
			}
			
			// context가 TransKeyResultInterface를 구현하지 않으면 ClassCastException 발생
			if( EnvironmentConfig.mMTransKeyEncryptionUsage ){
				((TransKeyResultInterface) context).setTransKeyResult(aIndex, aPBKDF2CipherData);
			}else{
				((TransKeyResultInterface) context).setTransKeyResult(aIndex, mPassword);	
			}
			
			((TransKeyResultInterface) context).doNext();
			// Runs after the callbacks. Implementers must copy the array inside setTransKeyResult,
			// because the shared array is zeroed here.
			resetPlainData();
		}
	}
	
	
	/** 
	 * Function to get decrypted data 
	 * 
	 * @return byte[]
	 */
	public byte[] getDecryptCipherData() {
		// Decrypts the last stored result again and returns a new array on each call, or null on
		// failure.
		TransKeyCipher aTransKeyCipher = new TransKeyCipher("SEED");
		aTransKeyCipher.setSecureKey(mSecureKey);
		byte[] aDecryptCipherData = new byte[mRealDataLength];
		if(!aTransKeyCipher.getDecryptCipherData(mCipherData, aDecryptCipherData)){
			aDecryptCipherData = null;
		}
		
		return aDecryptCipherData;
	}
	
	/**
	 * Zero-fills before dropping the reference, so any holder of the same array also sees zeros.
	 */
	public void resetPlainData() {
		// PASSWORD 값을 ZERO BUFFER로 채움 
		if(mPassword!=null){
			// PW Byte[] 값을 초기화 
			for (int i = 0; i < mPassword.length; i++) {
				mPassword[i] = 0;
			}
		}
		mPassword = null;
	}
	
	/**
	 * @param arg
	 * @return boolean
	 */
	public boolean isResultsNotEmpty(final byte[]... arg) {
		// Returns false on the first null; returns true when no arguments are given.
		for (int i = 0; i < arg.length; i++) {
			byte[] aByte = arg[i];
			
			if (aByte == null || "".equals(aByte)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @param aArg
	 * @return boolean
	 */
	public boolean isResultsNotEmpty(final String... aArg) {
		// Returns false on the first null or empty string; returns true when no arguments are
		// given.
		for (int i = 0; i < aArg.length; i++) {
			String aString = aArg[i];
			
			if (aString == null || "".equals(aString)) {
				return false;
			}
		}
		return true;
	}
	
	public void startTransKeyActivityForWeb( Activity context, String pLabel, int pKeyType, int pInputType, int pMaxLen, String pCipherType ) {
		// Web requests always use index 0, i.e. request code 9000000.
		startTransKeyActivity(context,pLabel, 0, pMaxLen, pInputType,pKeyType,pCipherType);
	}
	
	
	public void transKeyActivityResultForWeb(WebView webView, final int resultCode, final Intent data) {
		
		if( resultCode == 0) { 
			if( data != null) {
				data.getStringExtra("mTK_errorMessage");
			}
		} else { 
			String aCipherData = data.getStringExtra("mTK_cipherData");
			String aDummyData = data.getStringExtra("mTK_dummyData");
			
			// Both strings go between single quotes as they are; a null value becomes the text
			// null.
			String aJavaCall = "javascript:setTransKeyResult('" + aCipherData + "','" + aDummyData + "')";
			webView.loadUrl( aJavaCall); 
		}
	}
}
