/*
 * Decrypts one file with a certificate on a worker thread while a second thread reports progress,
 * showing the file name, bar and percent until the job ends. onCreate reads the paths, media ID,
 * subject DN, password bytes and session ID from the Intent and starts the worker. The worker
 * posts a start message, and the main-thread Handler then starts a poller that posts progress
 * every 200 ms. When the decrypt call returns, the worker posts done or canceled, the Handler
 * stops the poller through mIsCanceled, and finish returns mResult to the caller through
 * BlockerActivityUtil. The Cancel button only calls cancel on the shared XSFileDeEnvelope.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.XSFileDeEnvelope;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XSLog;

/**
 * 암호화 파일을 인증서로 복호화 할수 있는 기능을 제공하는 Activity class.<br/>
 * UI상에서 파일 복호화 진행 사항을 유저에게 알려주기 위한 기능을 제공한다.<br/>
 */
public class XecureSmartFileDeenvelopWithCert extends Activity {
    //호출하는 Intent Argument의 key 구분을 위한 식별값
    public static final String mInFilePathKey = "infile_path_key";
    public static final String mOutFilePathKey = "outfile_path_key";
    public static final String mMediaIDKey = "media_id_key";
    public static final String mSubjectDNKey = "subject_dn_key";
    public static final String mPasswordKey = "password_key";
    public static final String mSessionIDKey = "session_id_key";
    /**
     * Key under which finish returns mResult: 0 on success, otherwise the decrypt call's code, or
     * -1 if no result was stored.
     */
    public static final String mResultKey = "result_key";

    //Handler 메시지 식별값
    private static final int mStatusStartProgress = 1;
    private static final int mStatusOnProgress = 2;
    private static final int mStatusDone = 3;
    private static final int mStatusCanceled = 4;

    private String mInFilePath;
    private String mOutFilePath;
    private int mMediaID;
    private String mSubjectDN;
    private byte[] mPassword;
    private long mSessionID;
    private ProgressBar mProgressBar;
    private TextView mTextViewFileName;
    private TextView mTextViewPercent;
    private Button mCancelButton;
    private TextView mTextViewMsg;

    // 파일 복호화 객체
    private XSFileDeEnvelope mXSFileDeEnvelope;
    // 취소 여부
    private boolean mIsCanceled = false;
    // 결과값
    private int mResult = -1;
    // 진행 상태 메시지 처리를 위한 Handler 객체
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case mStatusStartProgress: // 작업시작시
                    // The worker posts the start message right before its decrypt call, so this
                    // poller runs alongside that call.
                    Thread statusThread = new Thread(new setProgressRunnable());
                    statusThread.start();
                    break;
                case mStatusOnProgress: // 작업중
                    // obj must read "name;percent" with an integer percent from 0 to 100. For
                    // example, "a.txt;40" sets the bar to 40 and shows "40%". It is split at the
                    // last ';', as the name may hold one ("a;b.txt;40" shows "a;b.txt").
                    String aMsg = (String) msg.obj;
                    if (aMsg != null && aMsg.length() >= 1) {
                        String status[] = aMsg.split(";(?=[^;]*$)");
                        mProgressBar.setProgress(Integer.parseInt(status[1]));
                        mTextViewFileName.setText(status[0]);
                        mTextViewPercent.setText(status[1] + "%");
                    }
                    break;
                case mStatusDone:
                case mStatusCanceled:
                    // Set on the main thread whichever way the job ended; the poller reads it and
                    // leaves its loop after its current sleep, before the screen closes.
                    mIsCanceled = true;
                    finish();
                    break;
                default:
            }
        }
    };
    private BlockerActivityResult mBlockerParam;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_progress_dialog);
        Intent intent = getIntent();
        // Read first because finish uses it to hand the result back.
        mBlockerParam = BlockerActivityUtil.getParam(this, intent);
        mSessionID = intent.getLongExtra(mSessionIDKey, -1);
        mInFilePath = intent.getStringExtra(mInFilePathKey);
        mOutFilePath = intent.getStringExtra(mOutFilePathKey);
        mMediaID = intent.getIntExtra(mMediaIDKey, -1);
        mSubjectDN = intent.getStringExtra(mSubjectDNKey);
        mPassword = intent.getByteArrayExtra(mPasswordKey);

        // The session ID is -1 when the extra is absent and is passed unchanged here; the worker's
        // decrypt, the poller's name and percent reads, and cancel all use this one object.
        mXSFileDeEnvelope = new XSFileDeEnvelope(mSessionID);

        mTextViewMsg = (TextView) findViewById(R.id.file_progress_msg);
        mTextViewMsg.setText(R.string.file_deenvelope_progress);

        mProgressBar = (ProgressBar) findViewById(R.id.file_progress_bar);
        // A maximum of 100 matches the 0 to 100 percent posted by the poller.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        mTextViewFileName = (TextView) findViewById(R.id.file_progress_name);
        mTextViewPercent = (TextView) findViewById(R.id.file_progress_percent);
        mCancelButton = (Button) findViewById(R.id.file_progress_cancel_btn);
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onCancelButtonClick(v);
            }
        });
        // Started last, so every view the Handler updates is already assigned.
        runFileDeenvelope();
    }

    public void finish() {
        // This Intent only carries the result key; nothing is started with it.
        Intent aIntent = new Intent(this, XecureSmartFileDeenvelopWithCert.class);
        aIntent.putExtra(mResultKey, mResult);
        // mResult stays -1 until the worker stores the decrypt result, so 0 maps to RESULT_OK and
        // any other value, including -1, maps to RESULT_CANCELED.
        if (mResult == 0)
            mBlockerParam.setBlockerResult(Activity.RESULT_OK, aIntent);
        else
            mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, aIntent);

        // The result is set on mBlockerParam before finishBlockerActivity is called with it, and
        // only then does the activity itself close.
        BlockerActivityUtil.finishBlockerActivity(mBlockerParam);

        super.finish();
    }

    private void runFileDeenvelope() {
        Thread deenvelopeThread = new Thread(new FileDeenvelopeRunnable());
        deenvelopeThread.start();
    }

    /** Back only asks the job to stop; the screen closes when the job returns. */
    @Override
    public void onBackPressed() {
        mXSFileDeEnvelope.cancel();
    }

    private void onCancelButtonClick(View v) {
        mXSFileDeEnvelope.cancel();
    }

    // 진행 상태창 쓰레드
    private class setProgressRunnable implements Runnable {

        public void run() {
            // Each pass posts "name;percent", for example "a.txt;40", then sleeps 200 ms; an
            // interrupt is only logged and the loop goes on until mIsCanceled turns true.
            while ((!mIsCanceled)) {
                mHandler.obtainMessage(mStatusOnProgress, mXSFileDeEnvelope.getFileName() + ";" + mXSFileDeEnvelope.getPercent()).sendToTarget();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    XSLog.e("InterruptedException in progress");
                }
            }
        }
    }

    // 파일 복호화를 위한 쓰레드
    private class FileDeenvelopeRunnable implements Runnable {

        public void run() {
            // Posted before the blocking decrypt call, so progress polling runs while the call
            // works.
            mHandler.sendEmptyMessage(mStatusStartProgress);
            mResult = mXSFileDeEnvelope.deenvelopeFileWithCert(mInFilePath, mOutFilePath, mMediaID, mSubjectDN, mPassword);
            // A result of 0 posts done and any other value posts canceled; both close the screen,
            // and only 0 returns RESULT_OK.
            if (mResult == 0) { // 성공시
                mHandler.sendEmptyMessage(mStatusDone);
            } else {
                if (mResult != 0) { // 실패 및 취소 시
                    mHandler.sendEmptyMessage(mStatusCanceled);
                }
            }
        }
    }

}
