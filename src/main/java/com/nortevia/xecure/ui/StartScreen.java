package com.nortevia.xecure.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;

public class StartScreen extends Activity
{
    public static final int NONE = 0;
    public static final int INFO = 1;
    public static final int ERROR = 2;
    public static final int DEBUG = 3;
    
    static final int RESOURCE_UPDATE_DIALOG = 1;

    protected int mSplashTime = 2000;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        XSLog.setLogLevel(EnvironmentConfig.mLogLevel);
        
        // 1.런처에서 다시 실행된 경우 이미 떠 있는 task를 그대로 사용하고 종료한다.
        if (!isTaskRoot())
        {
            Intent aIntent = getIntent();
            String aAction = aIntent.getAction();
            if (aIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(aAction))
            {
                finish();
                return;
            }
        }
        
        // 2.Splash 이미지 출력 부분
        setContentView(R.layout.start_screen);
        
        // 3.resource 파일들의 변경에 대한 검증 부분
        final boolean aNeedUpdate = XUtil.checkResourcesUpdate(getApplicationContext());
        if (aNeedUpdate)
        {
            showDialog(RESOURCE_UPDATE_DIALOG);
        }
        
        // 4.초기화 또는 splash 시간이 지나면 다음 activity를 실행한다.
        new Thread()
        {
            public void run()
            {
                if (aNeedUpdate)
                {
                    XUtil.initializeXecureCoreConfig(getApplicationContext(), false);
                    dismissDialog(RESOURCE_UPDATE_DIALOG);
                }
                else
                {
                    try
                    {
                        Thread.sleep(mSplashTime);
                    }
                    catch (InterruptedException e)
                    {
                    	XSLog.e("InterruptedException in thread");
                    }
                }
                XUtil.setLogLevel(EnvironmentConfig.mLogLevel);
                postInitialize();
            }
        } .start();
        
    }
    
    /**
     * Dialog를 생성하기 위한 작업을 수행
     * 
     * @param aId 다이얼로그 종류를 구분하기 위한 Id값
     * @return 생성된 Dialog, 해당하는 Id가 없으면 null
     */
    protected Dialog onCreateDialog(int aId)
    {
        Dialog aResult = null;
     
        switch (aId)
        {
        case RESOURCE_UPDATE_DIALOG:
            {
                ProgressDialog aProgressDialog = new ProgressDialog(this, R.style.ResourceUpdateDialog);
                aProgressDialog.setMessage(getString(R.string.resource_initialize));
                aProgressDialog.setIndeterminate(true);
                aProgressDialog.setCancelable(false);
                
                aResult = aProgressDialog;
            }
            break;
        default:
            break;
        }
        
        return aResult;
    }
    
    /**
     * 다음 Activity(TBrowser)를 실행하고 현재 Activity를 종료한다.
     */
    private void postInitialize()
    {
        Intent aIntent = new Intent(this, TBrowser.class);
        startActivity(aIntent);
        finish();
    }
    
    /**
     * Splash 화면을 진행하고 있는 중에는 back 키를 disable한다.
     */
    @Override
    public void onBackPressed()
    {
        // 특별한 일을 하지 않음
    }
}
