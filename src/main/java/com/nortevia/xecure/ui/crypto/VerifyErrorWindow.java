package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;

/**
 * Dialog shown when a certificate fails verification while a blocker activity waits. The user
 * either continues, which reports 0 with RESULT_OK under mResultValueKey, or stops, which reports
 * -1 with RESULT_CANCELED. Either way the blocker is closed as well.
 */
public class VerifyErrorWindow extends Activity {


    /*### Developer defines
     * VerifyErrorWindow의 activityID와 사용자가 VerifyErrorWindow를 실행시켜 결과값을 read 또는 write 해야 되는 Key 값들에 대해 정의함.
     * 인증서 정보와 error message가 전달되며
     * 사용자가 버튼 클릭시 BlockerActivityUtil을 통해 결과값이 전달된다. (이때 VerifyErrorWindow에서 전송하는 키값 resultValueKey를 사용함.) */

    /* 사용자가 정의한 VerifyErrorWindow의 activityID */
    public static final int mVerifyErrorWindowID = 70000;

    /* VerifyErrorWindow을 호출할 때 전달될 data key값들 */
    public static final String mCertInfoKey = "cert_info_key";
    public static final String mErrorMsgKey = "error_msg_key";
    public static final String mResultValueKey = "result_value_key";



    /*### Private variables
     * VerifyErrorWindow를 실행시키면서 전달받은 CertInfo, ErrorMsg를 parsing해서 잘 보여주기 위해 xdetail 객체를 사용함.
     * 그리고 BlockerActivity를 사용하기 있기 때문에 meta_data로 넘겨지는 변수들을 관리할 객체를 private으로 선언한다. (BlockerParam)
     * activity를 구성하는 데 필요한 component들을 구성하는 데 사용함 */

    private String mCertInfo;
    private String mErrorMsg;
    private XDetailData mXDetailData;
    private BlockerActivityResult mBlockerParam;
    private Button mSeeServerInfoBtn;
    private Button mContinueBtn;
    private Button mStopBtn;
    private TextView mCertNameTxtV;
    private TextView mIssuerNameTxtV;
    private TextView mErrMsgTxtV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // resource id에 해당되는 icon을 window frame에 표시하기 위해 사용
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        // This must follow requestWindowFeature, because window features cannot be requested once
        // content has been set.
        setContentView(R.layout.verify_error_window);
        // 검증 에러 아이콘이 표시되도록 drawable에 추가된 아이콘을 설정해 준다.
        setFeatureDrawable(Window.FEATURE_LEFT_ICON, getResources().getDrawable(R.drawable.cert_verify_error));

        /* component와 UI처리에 필요한 객체들을 초기화 한다.
         * 그리고 Activity를 실행시킨 activity로 부터 전달 받은 정보들을 읽는다. */
        initializeGUIComponent();
        // The views are looked up before the extras are read, so the TextViews exist when the
        // texts are set below.
        Intent receivedIntent = getIntent();
        /* 전달받은 인증서 정보와 error message를 읽는다. 전달받는 Intent의 key값은 사용자 정의 값임. */
        mCertInfo = receivedIntent.getStringExtra(mCertInfoKey);
        mErrorMsg = receivedIntent.getStringExtra(mErrorMsgKey);
        // The cert info extra must parse to at least one entry, otherwise get(0) throws. Only the
        // first entry is shown.
        mXDetailData = XDetailDataParser.parse(mCertInfo, 0).get(0);
        // The same blocker parameter is used by both result buttons and by finish(), so it must be
        // read here in onCreate.
        mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);

        /*---------------------------UI part---------------------------
         * 인증서의 subject, issuer와 검증 에러 message를 Text형태로 보여준다. */
        mCertNameTxtV.setText(mXDetailData.getValue(7));
        mIssuerNameTxtV.setText((mXDetailData.getValue(4)));
        mErrMsgTxtV.setText(mErrorMsg);
    }



    /* Component들과 기능을 초기화 한다.
     * 서버 인증서 보기
     * 계속 사용(연결유지)
     * 중단(연결해제) */
    private void initializeGUIComponent(){
        mCertNameTxtV = (TextView) findViewById(R.id.verify_error_window_cert_name_txtv);
        mIssuerNameTxtV = (TextView) findViewById(R.id.verify_error_window_issuer_name_txtv);
        mErrMsgTxtV = (TextView) findViewById(R.id.verify_error_window_err_msg_txtv);

        mSeeServerInfoBtn = (Button)findViewById(R.id.verify_error_window_see_server_btn);
        mContinueBtn = (Button)findViewById(R.id.verify_error_window_continue_btn);
        mStopBtn = (Button)findViewById(R.id.verify_error_window_stop_btn);



        /* 서버 인증서보기 -> 서버의 상세 정보를 보여주는 XecureSmartCertDetailInfo Activity를 실행시킨다.
         * 연결 유지(계속) -> 계속 진행 결과를 전달하고 activity를 종료한다.
         * 연결 해제(중지) -> 중지 결과를 전달하고 activity를 종료한다. */
        mSeeServerInfoBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onSeeServerBtnClick(v);
            }
        });

        mContinueBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onContinueBtnClick(v);
                // The result is stored before finish(), so the blocker is closed with the user's
                // choice already set.
                finish();
            }
        });

        mStopBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onStopBtnClick(v);
                finish();
            }
        });
    }


    /* "서버 인증서 보기" 컴포넌트 버튼을 눌렸을 경우 발생하는 이벤트.
     * 서버 인증서의 상세정보를 확인하는 XecureSmartCertDetailInfo Activity 창을 띄운다. */
    private void onSeeServerBtnClick(View v){
        Intent aResultIntent = new Intent(this, XecureSmartCertDetailInfo.class);
        // Only the raw value array is passed, and the detail screen rebuilds XDetailData from it
        // at offset 0. No location extra is sent, so that screen falls back to the SD card
        // location.
        aResultIntent.putExtra(XecureSmartCertDetailInfo.mParsedXDetailDataKey, mXDetailData.getValueArray());
        startActivity(aResultIntent);
    }



    /* "계속" 컴포넌트 버튼을 눌렸을 경우 발생하는 이벤트.
     * Continue 관련 값(0)을 resultValue로 전달한다. */
    private void onContinueBtnClick(View v){
        Intent aResultIntent = new Intent();
        aResultIntent.putExtra(mResultValueKey, 0);
        mBlockerParam.setBlockerResult(Activity.RESULT_OK, aResultIntent);
    }


    /* "중지" 컴포넌트 버튼을 눌렸을 경우 발생하는 이벤트.
     * Stop 관련 값(-1)을 resultValue로 전달한다. */
    private void onStopBtnClick(View v){
        Intent aResultIntent = new Intent();
        aResultIntent.putExtra(mResultValueKey, -1);
        mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, aResultIntent);
    }


    /* VerifyErrorWindow activity 종료시 호출. BlockerActivity를 종료한 뒤 activity를 종료한다. */
    @Override
    public void finish(){
        // Every close through finish() releases the blocker first, including the continue and stop
        // buttons.
        BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
        super.finish();
    }

}
