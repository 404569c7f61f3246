package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 보안 키패드 화면. TransKeyUtil 이 mTK_* extra 로 시작하고, TransKeyDialog 의 결과
 * (mTK_cipherData, mTK_dummyData, mTK_secureKey, mTK_dataLength / mTK_errorMessage)를
 * 그대로 돌려준다: 완료는 RESULT_OK, 취소는 RESULT_CANCELED.
 */
public class TransKeyActivity extends Activity implements ITransKeyActionListener {

	private TransKeyDialog transKeyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		transKeyDialog = new TransKeyDialog(this);
		transKeyDialog.init(intent);
		transKeyDialog.setTransKeyListener(this);
		try {
			transKeyDialog.showKeypad(intent.getIntExtra("mTK_keypadType", 5), 0);
		} catch (RuntimeException e) {
			// 키패드를 띄우지 못함: 오류 메시지와 함께 취소로 돌려준다
			Intent result = new Intent();
			result.putExtra("mTK_errorMessage", String.valueOf(e));
			cancel(result);
		}
	}

	@Override
	public void done(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void cancel(Intent data) {
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
