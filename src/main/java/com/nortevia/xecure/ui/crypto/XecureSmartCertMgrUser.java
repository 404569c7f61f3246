/*
 * Lists the user's certificates from one storage medium and opens a slide menu of operations for
 * the certificate the user taps. EnvironmentConfig flags decide which media the spinner offers,
 * and a spinner selection writes the static mMediaID. setUserCertItems then branches on that id:
 * file media are read through CertMgr, USIM media through a SmartUsim instance whose results
 * arrive in smartUsimListener, and IC card media through NFC foreground dispatch. For an IC card,
 * onNewIntent receives the tag, wraps it in a TokenControl, and either reads the card's
 * certificates or writes a bundled test certificate to it. onActivityResult turns result codes
 * from operation screens into alert messages and reloads the list, while
 * UsimUtil.mSamrtUsimBindSwitch records whether a USIM service is currently bound.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.privinex.smartusim.SmartUsim;
import com.privinex.smartusim.SmartUsimListener;
import com.privinex.smartusim.SmartUsimResultCode;
import com.nortevia.sample.R;
import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.ICCardMgr;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;
import com.nortevia.xecure.usim.UsimUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.ImageTextSpinnerAdapter;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XDetailDataRowAdapter;
import com.nortevia.xecure.util.XDetailDataRowAdapterUSIM;
import com.nortevia.xecure.util.XSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import kr.co.cymetor.utils.Base64;
import kr.or.alvivik.mobiletoken_lib.device_control.TokenControl;
import kr.or.alvivik.smartcard.SecurityToken;

/**
 * A list activity that provides a myCerts list to an Xecure user.
 * 사용자의 인증서 리스트를 보여준다.
 */
public class XecureSmartCertMgrUser extends ListActivity {
  public static final int mXecureSmartCertMgrUserID = 72100;

  /**
   * Position of the last tapped row. It starts at -1 so the first tap always counts as a new row
   * in onListItemClick.
   */
  private int mSelectedPostion = -1;
  /**
   * Token connection built in onNewIntent when an IC card tag arrives. It stays null until then,
   * which is why onListItemClick, onPause and refreshCertList check it first.
   */
  private TokenControl mToken = null;

  private static ProgressDialog mProgressDialog     = null;
  /**
   * Assigned only when IC card use is configured and stays null otherwise, so every NFC path below
   * checks it for null before use.
   */
  private static NfcAdapter     mNfcAdapter         = null;
  /**
   * Intent extra holding an integer operation code that onActivityResult maps to a message.
   */
  public  static final String   mOperationResultKey = "xecure_smart_cert_mgr_result_key";

  /**
   * Selected medium id shared by every handler here. It is static, so the value outlives a single
   * activity instance.
   */
  private static int            mMediaID            = XecureSmart.mDefaultMediaID;
  /**
   * Sent as bytes with VERIFY_PIN before the test certificate is pushed to the IC card.
   */
  private String                mPinValue           = "11111111";
  /**
   * Spinner positions of each medium, assigned in setSpinner to match the order in which entries
   * are added. A field that setSpinner does not assign for a configuration keeps the int default.
   */
  private int MEDIA_SDCARD;
  private int MEDIA_APPDATA;
  private int MEDIA_SOLTATO_USIM;
  private int MEDIA_DALLERIA_USIM;
  private int MEDIA_ICCARD;
  private int MEDIA_ICCARD_COPY;
 
  private XSlideMenuPanel mXSlideMenuPanel;

  static final String TAG = SecurityToken.class.getSimpleName();
  private SmartUsim         mSmartUsim = null;
  /**
   * Request codes checked in onActivityResult. flag_JOIN is also handed to joinService, so the
   * join screen's result comes back here.
   */
  private final int         END_BIND = 101;
  private final int         flag_JOIN = 102;
  /**
   * Created while the activity is constructed on the main thread, so runnables posted by showToast
   * run on that thread's looper.
   */
  public  Handler           mHandler = new Handler();

  /**
   * Endpoint passed to bindService both in setUserCertItems and in the listener's install
   * callback.
   */
  private final String serverAddress = "203.0.113.10";
  private final int    serverPort = 25189;
  
  // ICCARD 인증서 처리를 위한 ICCardMgr 클래스 선언
  private ICCardMgr mICCardMgr = null;

  private IsoDep isoDep;
  /* (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.crypto_xecure_smart_cert_mgr_user);

    // Converts raw certificate bytes read from the IC card into the text list format that
    // XDetailDataParser accepts.
    mICCardMgr = new ICCardMgr();
    
    mXSlideMenuPanel = (XSlideMenuPanel) findViewById(R.id.xslide_panel_menu);

    // A single-medium configuration fixes the medium before the spinner is built. It uses the same
    // ids the spinner listener would assign: 101 for SD card and 1401 for app data.
    if (EnvironmentConfig.mSDCardOnlyUse == true) { // SDCard Only Use
      mMediaID = 101;
    } else if (EnvironmentConfig.mAppDataOnlyUse == true) { // AppData Only Use
      mMediaID = 1401;
    }

    if (EnvironmentConfig.mICCardUse == true) {
        // NFC Adapter 생성
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }
    
    // Wires the spinner listener, and each later selection loads the matching certificate list.
    setSpinner();
    
    // SD카드나 AppData만 사용 할 경우
    if (EnvironmentConfig.mSDCardOnlyUse == true || EnvironmentConfig.mAppDataOnlyUse == true) {
      // With only one file medium and no USIM or IC card there is no choice to make, so the list
      // is loaded directly and the media row is removed.
      if (EnvironmentConfig.mUsimUse == false && EnvironmentConfig.mICCardUse == false) {
        setUserCertItems(mMediaID);
        View aView = findViewById(R.id.media_and_copy_layout);

        // Zero-size layout params are set together with INVISIBLE because INVISIBLE alone would
        // still reserve the row's space.
        aView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        aView.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Adds spinner entries in display order and records each medium's entry position in the MEDIA_*
   * fields, which the listener maps back to a medium id. The offered sets are: both file media
   * plus USIM and/or IC; one file medium plus USIM; or one file medium plus IC. A single file
   * medium with neither USIM nor IC hides the spinner instead.
   */
  private void setSpinner() {
    if (!EnvironmentConfig.mSDCardOnlyUse && !EnvironmentConfig.mAppDataOnlyUse) { // SD카드, AppData 와 USIM (또는 IC카드)를 모두 사용할 경우
      // Without mSDCardAppDataUse, this branch builds no spinner at all.
      if (EnvironmentConfig.mSDCardAppDataUse == true) {
        // SD card entry at 0 and app data entry at 1, since those two items are always added first
        // below.
        MEDIA_SDCARD = 0;
        MEDIA_APPDATA = 1;
        
        if (EnvironmentConfig.mICCardUse == true && EnvironmentConfig.mUsimUse == false) { // IC Use
          MEDIA_ICCARD = 2;
          MEDIA_ICCARD_COPY = 3;
        } else if (EnvironmentConfig.mICCardUse == false && EnvironmentConfig.mUsimUse == true) { // USIM Use
          MEDIA_SOLTATO_USIM = 2;
          MEDIA_DALLERIA_USIM = 3;
        } else if (EnvironmentConfig.mICCardUse == true && EnvironmentConfig.mUsimUse == true) { // USIM·IC Use
          MEDIA_SOLTATO_USIM = 2;
          MEDIA_DALLERIA_USIM = -1; // 목록에 없음
          MEDIA_ICCARD = 3;
          MEDIA_ICCARD_COPY = 4;
        }
        
        // SD카드, AppData 와 USIM (또는 IC카드)를 모두 사용할 경우
        Spinner aSelectStorage = (Spinner) findViewById(R.id.select_media);
        ArrayList<HashMap<String, Object>> aItemList = new ArrayList<HashMap<String, Object>>();
        
        HashMap<String, Object> aItem = new HashMap<String, Object>();
        aItem.put("image", R.drawable.sdcard);
        aItem.put("text", "SDCard");
        aItemList.add(aItem);
        
        HashMap<String, Object> aItem1 = new HashMap<String, Object>();
        aItem1.put("image", R.drawable.icon);
        aItem1.put("text", "앱데이터");
        aItemList.add(aItem1);
        
        if (EnvironmentConfig.mUsimUse == true) {
          HashMap<String, Object> aItem2 = new HashMap<String, Object>();
          aItem2.put("image", R.drawable.usim_dream);
          aItem2.put("text", "유심(드림)");
          aItemList.add(aItem2);
        }
        
        // Two IC entries are added: one for reading the card and one that writes the test
        // certificate to it.
        if (EnvironmentConfig.mICCardUse == true) {
          HashMap<String, Object> aItem2 = new HashMap<String, Object>();
          aItem2.put("image", R.drawable.usim_dream);
          aItem2.put("text", "ICCARD");
          aItemList.add(aItem2);
          
          HashMap<String, Object> aItem3 = new HashMap<String, Object>();
          aItem3.put("image", R.drawable.usim_dream);
          aItem3.put("text", "ICCARD에 테스트 인증서 복사");
          aItemList.add(aItem3);
        }
        // Each map supplies the "image" and "text" keys that ImageTextSpinnerAdapter receives for
        // one row.
        SpinnerAdapter aAdapter = new ImageTextSpinnerAdapter(this, aItemList);
        
        aSelectStorage.setAdapter(aAdapter);
        aSelectStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // SDCard를 선택했을 경우
            if (position == MEDIA_SDCARD) {
              mMediaID = 101;
            } else if (position == MEDIA_APPDATA) { // APP Data를 선택했을 경우
              mMediaID = 1401;
            } else if(position == MEDIA_SOLTATO_USIM){
            	mMediaID = 901;
            } else if(position == MEDIA_DALLERIA_USIM){
                mMediaID = 902;
            } else if(position == MEDIA_ICCARD) {
            	mMediaID = 903;
            } else if(position == MEDIA_ICCARD_COPY) {
            	mMediaID = 904;
            }
            // Every selection reloads the list, including a reselection of the same medium.
            setUserCertItems(mMediaID); // 사용자의 인증서 목록을 보여줌.
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {
          }
        });
      }
    } else if (!EnvironmentConfig.mUsimUse && !EnvironmentConfig.mICCardUse) { // USIM, IC카드 Use 아닌 경우
      // 미디어 선택 스피너
      View aView = findViewById(R.id.select_media);

      aView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
      aView.setVisibility(View.INVISIBLE);
    } else if (EnvironmentConfig.mUsimUse) { // USIM Use 인 경우
      // SD card plus USIM: two entries, with the SD card at position 0 and USIM at position 1.
      if(EnvironmentConfig.mSDCardOnlyUse) { // SD카드 + USIM 인 경우

          MEDIA_SDCARD = 0;
          MEDIA_SOLTATO_USIM = 1;
          MEDIA_DALLERIA_USIM = 2;
          
          Spinner aSelectStorage = (Spinner) findViewById(R.id.select_media);
          ArrayList<HashMap<String, Object>> aItemList = new ArrayList<HashMap<String, Object>>();
          HashMap<String, Object> aItem = new HashMap<String, Object>();
          aItem.put("image", R.drawable.sdcard);
          aItem.put("text", "SDCard");
          aItemList.add(aItem);
          
          HashMap<String, Object> aItem1 = new HashMap<String, Object>();
          aItem1.put("image", R.drawable.usim_dream);
          aItem1.put("text", "유심(드림)");
          aItemList.add(aItem1);
          SpinnerAdapter aAdapter = new ImageTextSpinnerAdapter(this, aItemList);
          aSelectStorage.setAdapter(aAdapter);
          aSelectStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // SDCard를 선택했을 경우
                if (position == MEDIA_SDCARD) {
                  mMediaID = 101;
                } else if(position == MEDIA_SOLTATO_USIM){
                    mMediaID = 901;
                } else if(position == MEDIA_DALLERIA_USIM){
                    mMediaID = 902;
                }
                setUserCertItems(mMediaID); // 사용자의 인증서 목록을 보여줌.
              }

              @Override
              public void onNothingSelected(AdapterView<?> arg0) {
              }
            });
      } else if(EnvironmentConfig.mAppDataOnlyUse) { // AppData + USIM 인 경우
    	  MEDIA_APPDATA = 0;
          MEDIA_SOLTATO_USIM = 1;
          MEDIA_DALLERIA_USIM = 2;
          Spinner aSelectStorage = (Spinner) findViewById(R.id.select_media);
          ArrayList<HashMap<String, Object>> aItemList = new ArrayList<HashMap<String, Object>>();
          
          HashMap<String, Object> aItem1 = new HashMap<String, Object>();
          aItem1.put("image", R.drawable.icon);
          aItem1.put("text", "앱데이터");
          aItemList.add(aItem1);
          
          HashMap<String, Object> aItem2 = new HashMap<String, Object>();
          aItem2.put("image", R.drawable.usim_dream);
          aItem2.put("text", "유심(드림)");
          aItemList.add(aItem2);
          SpinnerAdapter aAdapter = new ImageTextSpinnerAdapter(this, aItemList);
          aSelectStorage.setAdapter(aAdapter);
          aSelectStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              // APP Data를 선택했을 경우
              if (position == MEDIA_APPDATA) {
                mMediaID = 1401;
              } else if(position == MEDIA_SOLTATO_USIM){
                  mMediaID = 901;
              } else if(position == MEDIA_DALLERIA_USIM){
                  mMediaID = 902;
              }
              setUserCertItems(mMediaID); // 사용자의 인증서 목록을 보여줌.
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
          });
      }
    } else if (EnvironmentConfig.mICCardUse) { // IC카드 Use
        // SD card plus IC card: three entries, with the file medium at 0, IC read at 1 and IC copy
        // at 2.
        if (EnvironmentConfig.mSDCardOnlyUse) { // SD카드 + IC카드
            MEDIA_SDCARD = 0;
            MEDIA_ICCARD = 1;
            MEDIA_ICCARD_COPY = 2;
            
            Spinner aSelectStorage = (Spinner) findViewById(R.id.select_media);
            ArrayList<HashMap<String, Object>> aItemList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> aItem = new HashMap<String, Object>();
            aItem.put("image", R.drawable.sdcard);
            aItem.put("text", "SDCard");
            aItemList.add(aItem);
            
            HashMap<String, Object> aItem1 = new HashMap<String, Object>();
            aItem1.put("image", R.drawable.usim_dream);
            aItem1.put("text", "ICCARD");
            aItemList.add(aItem1);
            
            HashMap<String, Object> aItem2 = new HashMap<String, Object>();
            aItem2.put("image", R.drawable.usim_dream);
            aItem2.put("text", "ICCARD에 테스트 인증서 복사");
            aItemList.add(aItem2);
            
            SpinnerAdapter aAdapter = new ImageTextSpinnerAdapter(this, aItemList);
            
            aSelectStorage.setAdapter(aAdapter);
            aSelectStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // SDCard를 선택했을 경우
                if (position == MEDIA_SDCARD) {
                  mMediaID = 101;
                } else if(position == MEDIA_ICCARD) {
                	mMediaID = 903;
                } else if(position == MEDIA_ICCARD_COPY) {
                	mMediaID = 904;
                }
                setUserCertItems(mMediaID); // 사용자의 인증서 목록을 보여줌.
              }
  
              @Override
              public void onNothingSelected(AdapterView<?> arg0) {
              }
            });
        } else if(EnvironmentConfig.mAppDataOnlyUse) { // AppData + IC카드
            MEDIA_APPDATA = 0;
            MEDIA_ICCARD = 1;
            MEDIA_ICCARD_COPY = 2;
            
            Spinner aSelectStorage = (Spinner) findViewById(R.id.select_media);
            ArrayList<HashMap<String, Object>> aItemList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> aItem1 = new HashMap<String, Object>();
            aItem1.put("image", R.drawable.icon);
            aItem1.put("text", "앱데이터");
            aItemList.add(aItem1);
            
            HashMap<String, Object> aItem2 = new HashMap<String, Object>();
            aItem2.put("image", R.drawable.usim_dream);
            aItem2.put("text", "ICCARD");
            aItemList.add(aItem2);
            
            HashMap<String, Object> aItem3 = new HashMap<String, Object>();
            aItem3.put("image", R.drawable.usim_dream);
            aItem3.put("text", "ICCARD에 테스트 인증서 복사");
            aItemList.add(aItem3);
            
            SpinnerAdapter aAdapter = new ImageTextSpinnerAdapter(this, aItemList);
            aSelectStorage.setAdapter(aAdapter);
            aSelectStorage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // APP Data를 선택했을 경우
                if (position == MEDIA_APPDATA) {
                  mMediaID = 1401;
                } else if(position == MEDIA_ICCARD) {
                	mMediaID = 903;
                } else if(position == MEDIA_ICCARD_COPY) {
                	mMediaID = 904;
                }
                setUserCertItems(mMediaID); // 사용자의 인증서 목록을 보여줌.
              }
  
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
          });
        }
    }
  }

  /**
   * 사용자의 인증서 목록을 보여줌.
   */
  private void setUserCertItems(int pMediaID) {
    // Loads or requests the list for a medium id. 901/902 set up a SmartUsim service, 101/1401
    // read file certificates synchronously, and 903/904 only arm NFC so the list comes later
    // through onNewIntent.
    String aCertList;

    ArrayList<XDetailData> aXCertDataList = new ArrayList<XDetailData>();

    int aMediaID = pMediaID;

    if (aMediaID == 901 || aMediaID == 902) {
      /* USIM */
      boolean isMember = false;
      // A false switch means a service is still bound. endUnBind releases it and sets the switch
      // back to true, which lets the bind below run for the new instance.
      if(!UsimUtil.mSamrtUsimBindSwitch) {
        endUnBind();
      }
      // Medium 901 passes 2 as the last getInstance argument and medium 902 passes 1.
      if(aMediaID == 901) {
        mSmartUsim = SmartUsim.getInstance(this, smartUsimListener, "www.certsample.example" , "cpCode", 2);
      } else if(aMediaID == 902) {
        mSmartUsim = SmartUsim.getInstance(this, smartUsimListener, "www.certsample.example" , "cpCode", 1);
      }
      // If the membership check throws NoClassDefFoundError, the last error code decides the
      // outcome. Result code 2001 lets the flow continue, and any other code shows the codes and
      // empties the list.
      try{
        // 회원 여부 확인
        isMember= mSmartUsim.isMember();
      } catch(NoClassDefFoundError e) {
        SmartUsimResultCode userResult = mSmartUsim.getLastError();
        if(userResult.getResultCode()!=2001){
          showToast("서비스 불가능 사용자"+userResult.getResultCode()+"/"+userResult.getResultCodeVendor());
          emptyCertList(aMediaID);
          return;
        }
      }
      // A non-member with result code 2001 is still allowed through to the install check.
      if(!isMember){
        SmartUsimResultCode userResult = mSmartUsim.getLastError();
        if(userResult.getResultCode()!=2001){
          showToast("서비스 불가능 사용자"+userResult.getResultCode()+"/"+userResult.getResultCodeVendor());
          emptyCertList(aMediaID);
          return;
        }
      }
      // When the companion component is missing, install() is started and the list stays empty.
      // Otherwise a bind is issued once, and the later outcome arrives through smartUsimListener.
      boolean isInstall= mSmartUsim.isInstalled();
      if(!isInstall){
        mSmartUsim.install();
        emptyCertList(aMediaID);
      } else {
        if(UsimUtil.mSamrtUsimBindSwitch) {
          // Clearing the switch after binding stops a second bind on the next selection until
          // endUnBind sets it again.
          mSmartUsim.bindService(serverAddress, serverPort);
          UsimUtil.mSamrtUsimBindSwitch = false;
        }
      }
    } else if (aMediaID == 101 || aMediaID == 1401) {
      // Switching to a file medium releases any USIM binding left from an earlier selection.
      if(!UsimUtil.mSamrtUsimBindSwitch) {
        endUnBind();
      }
      /* sdcard, app data  */
      CertMgr aCertMgr = CertMgr.getInstance();

      // The medium id minus one is passed, so 101 becomes 100 and 1401 becomes 1400. The reply is
      // tab- or newline-separated medium ids, and each one is queried below.
      String aMediaList = aCertMgr.getMediaList(aMediaID - 1, 1, 1);
      StringTokenizer aMediaListTokenizer = new StringTokenizer(aMediaList, "\t\n");

      int aSearchCondition = 0;
      if (EnvironmentConfig.mExcludeExpiredCert == true) {
        aSearchCondition = 25; // 유효하지 않은 인증서(만료 인증서)를 필터링
      }

      while (aMediaListTokenizer.hasMoreTokens()) {
        // Each token must be an integer, or parseInt throws. The loop variable is overwritten so
        // that each parsed certificate carries its concrete medium id.
        aMediaID = Integer.parseInt(aMediaListTokenizer.nextToken());
        aCertList = aCertMgr.getCertTree(aMediaID, 2, aSearchCondition, 5, "", null);

        aXCertDataList.addAll(XDetailDataParser.parse(aCertList, 3, aMediaID));
      }

      setListAdapter(new XDetailDataRowAdapter(this, aXCertDataList));
    } else if(aMediaID == 903){              // IC카드
        // When NFC is off, the settings screen opens and no dispatch is armed. Once the user
        // returns with NFC on, onResume arms dispatch for 903/904.
        if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
            Intent aRetIntent;
            // API levels above 16 open the NFC settings page directly, while older levels fall
            // back to wireless settings.
            if (Build.VERSION.SDK_INT > 16) {
                // API 16 초과 버전에서 NFC 설정 창을 띄워준다.
                aRetIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
                startActivity(aRetIntent);
            } else {
                aRetIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(aRetIntent);
            }   
        } else if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            // Dispatch is limited to IsoDep tags. The PendingIntent targets this class with
            // SINGLE_TOP, so a tag reaches onNewIntent of the running instance.
            String[][] techList = new String[][] { new String[] { IsoDep.class.getName() } };

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                    this, this.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, null, techList);
            
            Toast.makeText(this, "스마트폰에 보안토큰을 터치하세요.", Toast.LENGTH_LONG).show();
        }
    } else if(aMediaID == 904){              // ICCARD
        if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
            Intent aRetIntent;
            if (Build.VERSION.SDK_INT > 16) {
                // API 16 초과 버전에서 NFC 설정 창을 띄워준다.
                aRetIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
                startActivity(aRetIntent);
            } else {
                aRetIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(aRetIntent);
            }   
        } else if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            String[][] techList = new String[][] { new String[] { IsoDep.class.getName() } };

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                    this, this.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, null, techList);
            
            Toast.makeText(this, "스마트폰에 보안토큰을 터치하세요.", Toast.LENGTH_LONG).show();
        }
    }
  }

  /* (non-Javadoc)
   * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // Rebuilds the current medium's list instead of reading the adapter, then takes the entry at
    // the tapped position. The rebuilt order therefore has to match the order shown on screen.
    String aCertList = "";
    ArrayList<XDetailData> aXCertDataList = new ArrayList<XDetailData>();
    super.onListItemClick(l, v, position, id);

    int aMediaID = mMediaID;

    int aSearchCondition = 0;
    if (EnvironmentConfig.mExcludeExpiredCert == true) {
      aSearchCondition = 25;
    }

    if (aMediaID == 901 || aMediaID == 902) {
      // Requires mSmartUsim to be set, which happens when a USIM medium is selected. Rows are
      // produced by UsimUtil from the card's certificate count.
      int certCount = mSmartUsim.getCertCount();
      if (certCount > 0) {
        aXCertDataList.addAll(XDetailDataParser.parse(UsimUtil.ConvertDreamCertToXS(certCount), 4, aMediaID));
      }
    } else if (aMediaID == 903) {
        // 보안토큰 연결 후 저장된 인증서 목록을 가져오는 부분
        if (mToken == null) {
            Toast.makeText(this, "스마트폰에 보안토큰을 터치하세요.", Toast.LENGTH_LONG).show();
            return;
        }
        if (!mToken.Connect()) {
            Toast.makeText(this, "NFC 보안토큰 연결 실패", Toast.LENGTH_LONG).show();
            return;
        }
        
        // The request and response bundles are reused for every Transmit call. RESULT_CODE "0000"
        // is treated as success, and on any other code the count stays 0 and an empty list is
        // parsed.
        Bundle requestBundle = new Bundle();
        requestBundle.putString("REQUEST_ACTION", "GET_CERTIFICATE_LIST");
        
        int aCertificateCount = 0;
        Bundle responseBundle = new Bundle();
        mToken.Transmit(requestBundle, responseBundle);
        if (responseBundle.getString("RESULT_CODE").equals("0000")) {
          aCertificateCount = responseBundle.getInt("CERT_COUNT");
        } else {
            String errMsg = responseBundle.getString("ERROR_MESSAGE");
            Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
        }

        if (aCertificateCount > 0) {
          // Certificate indexes run from 1 to the count. The first failed read stops the loop and
          // keeps the certificates already gathered.
          for (int index = 1; index <= aCertificateCount; index++) {
              requestBundle.putString("REQUEST_ACTION", "GET_CERTIFICATE");
              requestBundle.putInt("CERTIFICATE_INDEX", index);
              
              mToken.Transmit(requestBundle, responseBundle);
              
              if (responseBundle.getString("RESULT_CODE").equals("0000")) {
                  byte[] aCertificateBytes = responseBundle.getByteArray("CERTIFICATE");
              
                  aCertList += mICCardMgr.makeCertificateListFromByteArray(aCertificateBytes, 0);
              } else {
                  String errMsg = responseBundle.getString("ERROR_MESSAGE");
                  Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
                  break;
              }
          }
        }
        
        aXCertDataList.addAll(XDetailDataParser.parse(aCertList, 0, mMediaID));
    } else {
      CertMgr aCertMgr = CertMgr.getInstance();
      String aMediaList = aCertMgr.getMediaList(aMediaID - 1, 1, 0);

      StringTokenizer aMediaListTokenizer = new StringTokenizer(aMediaList, "\t\n");
      while (aMediaListTokenizer.hasMoreTokens()) {
        // As in setUserCertItems, aMediaID is replaced by each concrete medium id returned in the
        // list.
        aMediaID = Integer.parseInt(aMediaListTokenizer.nextToken());

        aCertList = aCertMgr.getCertTree(aMediaID, 2, aSearchCondition, 0, "", null);

        aXCertDataList.addAll(XDetailDataParser.parse(aCertList, 0, aMediaID));
      }
    }

    // The rebuilt list must contain at least position + 1 entries for this lookup to succeed.
    XDetailData aSelectedCert = aXCertDataList.get(position);

    // The menu depends on the medium. USIM gets type 4 plus the SmartUsim instance, app data gets
    // type 3, IC card gets type 5 plus the token, and the remaining media get type 0.
    if (aMediaID == 901 || aMediaID == 902) {
      XecureSmartCertMgrMenu.getInstance(this).setUsimCertOperationMenu(aSelectedCert.getMediaID(),
          aSelectedCert, 4, mXSlideMenuPanel, position, mSmartUsim);
    } else {
      if (mMediaID == 1401) {
        XecureSmartCertMgrMenu.getInstance(this).setCertOperationMenu(aSelectedCert.getMediaID(),
            aSelectedCert, 3, mXSlideMenuPanel);
      } else if (mMediaID == 903) {
          XecureSmartCertMgrMenu.getInstance(this).setICCertOperationMenu(aSelectedCert.getMediaID(),
          aSelectedCert, 5, mXSlideMenuPanel, position, mToken);
      }
      else {
        XecureSmartCertMgrMenu.getInstance(this).setCertOperationMenu(aSelectedCert.getMediaID(),
            aSelectedCert, 0, mXSlideMenuPanel);
      }
    }
    
    // Tapping a different row hides the panel first, so the toggle below opens it fresh for the
    // new certificate. Tapping the same row only toggles it open or closed.
    if(mSelectedPostion != position) {
      mXSlideMenuPanel.hide();
    }

    mXSlideMenuPanel.toggle();
    
    mSelectedPostion = position;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    
    // END_BIND releases the USIM service. A successful join reruns setInit so the list loads.
    // Either way, the message handling below still runs.
    switch (requestCode) {
      case END_BIND:
        endUnBind();
        break;
      case flag_JOIN:
        if(resultCode == RESULT_OK) {
          setInit();
        }
      break;
    }       
    
    // The code stays -1 when there is no data or no extra, so only the resultCode branches can
    // match.
    int aResultFromThat = -1;

    if (data != null) {
      aResultFromThat = data.getIntExtra(mOperationResultKey, -1);
    }

    String aMessage;

    // resultCode is checked first, then the extra code, then plain RESULT_OK. For example,
    // RESULT_OK with extra 1 shows the password-changed message and reloads the list. RESULT_OK
    // with no extra shows the generic success text and also reloads.
    if (2 == resultCode) {
      // 작업(service) fail
      aMessage = getString(R.string.requested_task_fail);
    } else if (RESULT_CANCELED == resultCode) {
      // 작업(service) 취소
      aMessage = getString(R.string.requested_task_canceled);
    } else if(aResultFromThat == 0){
      aMessage = getString(R.string.xecure_smart_cert_mgr_verify_vid_success);
    } else if(aResultFromThat == 1){
      aMessage = getString(R.string.xecure_smart_cert_mgr_change_password_success);
      refreshCertList();
    } else if (aResultFromThat == 3) {
      aMessage = getString(R.string.xecure_smart_cert_mgr_movetoappdata_certificate_success);
      refreshCertList();
    } else if (aResultFromThat == 4) {
      aMessage = getString(R.string.message_password_pin_lock);
    } else if (aResultFromThat == 5) {
      aMessage = getString(R.string.message_password_pin_init_state);
    } else if (aResultFromThat == 6) {
      aMessage = getString(R.string.message_copy_to_usim_success);
    } else if (aResultFromThat == 7) {
      aMessage = "USIM에 동일한 인증서가 이미 존재합니다.";
    } else if (aResultFromThat == 8) {
      aMessage = getString(R.string.message_delete_usim_cert_success);
      refreshCertList();
    } else if (aResultFromThat == 9) {
      aMessage = getString(R.string.message_delete_usim_cert_fail);
    } else if (aResultFromThat == 11) {
      aMessage = getString(R.string.message_verify_owner_usim_cert_fail);
    } else if (aResultFromThat == 10) {
      aMessage = getString(R.string.message_verify_owner_usim_cert_success);
    } else if (RESULT_OK == resultCode) {
      aMessage = "요청하신 작업이 정상적으로 처리되었습니다.";
      refreshCertList();
    } else {
      // Any other result, such as a custom code with no known extra, shows no dialog.
      return;
    }

    // An empty string resource produces no dialog.
    if (aMessage.length() > 0) {
      new AlertDialog.Builder(this).setTitle("알림").setPositiveButton("확인", null).setMessage(aMessage).show();
    }
  }
  
  /**
   * Clears the rows first so stale entries are never shown, and drops the token connection. For IC
   * media, the reload only rearms NFC, so the list reappears after the next card touch.
   */
  public void refreshCertList() {
    emptyCertList(mMediaID);
    if (mToken != null) {
        mToken.Disconnect();
    }
    setUserCertItems(mMediaID); // 사용자의 인증서 목록을 보여줌.
  }
  
  /**
   * Needs a USIM medium to have been selected so that mSmartUsim is set.
   */
  public void changePasswordUsimCert() {
    mSmartUsim.changePIN(4);
  }

  @Override
  protected void onPause() {

    // Closes the operation panel before the screen goes to the background.
    mXSlideMenuPanel.hide();
    super.onPause();

    // Foreground dispatch is turned off if a tag was read or an IC card medium is chosen, and NFC is on.
    if (EnvironmentConfig.mICCardUse == true) {
        // Dispatch is turned off when it may have been armed, because onResume rearms it for IC
        // media whenever the screen returns.
        if (mToken != null || mMediaID == 903 || mMediaID == 904) {
            if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
                mNfcAdapter.disableForegroundDispatch(this);
            }
        }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Turns foreground dispatch on again for an IC card medium after onPause turned it off.
    if (EnvironmentConfig.mICCardUse == true && (mMediaID == 903 || mMediaID == 904)) {
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            String[][] techList = new String[][] { new String[] { IsoDep.class.getName() } };
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                    this, this.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, null, techList);
        }
    }
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first closes an open slide panel. Default handling runs only when the panel is already
    // hidden.
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      XSlideMenuPanel aPanel = (XSlideMenuPanel) findViewById(R.id.xslide_panel_menu);

      if (!aPanel.isHide()) {
        aPanel.untoggle();
        return true;
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  private void setInit(){
    if (mProgressDialog != null) {
      if (!mProgressDialog.isShowing()) {
      }
    }
    
    // Runs after a successful bind or join. It reads the service state and the last error together
    // so the failure branches below can inspect the codes.
    boolean isPossible = mSmartUsim.isPossibleService();
    SmartUsimResultCode suResult = mSmartUsim.getLastError();

    ArrayList<XDetailData> aXCertDataList = new ArrayList<XDetailData>();
    int aMediaID = mMediaID;
    
    if (isPossible) {
      int certCount = mSmartUsim.getCertCount();
      // A negative count is treated as an error, zero as an empty card, and any positive count as
      // rows to show with the USIM row adapter.
      if( certCount < 0 ) {
        // 인증서 갯수 조회 오류
        SmartUsimResultCode countResult = mSmartUsim.getLastError();
        showToast("인증서 갯수에 오류가 발생하였습니다.("+countResult.getResultCode()+"/"+countResult.getResultCodeVendor()+")");
        emptyCertList(aMediaID);
      }else if(certCount == 0 ) {
        emptyCertList(aMediaID);
      } else {
        // The current instance is handed to UsimUtil before the card's certificates are converted
        // into parser input.
        UsimUtil.setUsim(mSmartUsim);
        aXCertDataList.addAll(XDetailDataParser.parse(UsimUtil.ConvertDreamCertToXS(certCount), 4, aMediaID));
        setListAdapter(new XDetailDataRowAdapterUSIM(this, aXCertDataList));
      }
    } else {
      // The vendor code 3001 is checked before the plain result codes. It starts the join screen,
      // whose result returns through flag_JOIN to onActivityResult.
      if(suResult.getResultCodeVendor() == 3001) {
        mSmartUsim.joinService(flag_JOIN);
      } else if(suResult.getResultCode() == 3002) {
        emptyCertList(aMediaID);
        endUnBind();
        showToast("스마트공인인증 앱 업데이트가 필요합니다.("+suResult.getResultCodeVendor()+")");
        mSmartUsim.install();
      } else if(suResult.getResultCode() == 3001) {
        showToast("허가되지 않은 앱이 접근하였습니다."+suResult.getResultCode()+"("+suResult.getResultCodeVendor()+")");
        emptyCertList(aMediaID);
        endUnBind();
      } else {
        showToast("" + suResult.getResultCode() + "(" + suResult.getResultCodeVendor() + ")");
        emptyCertList(aMediaID);
        endUnBind();
      }
    }
  }
  
  /**
   * Parses an empty string so the list shows zero rows while keeping the regular row adapter.
   */
  private void emptyCertList(int pMediaID) {
    String aCertList = "";
    ArrayList<XDetailData> aXCertDataList = new ArrayList<XDetailData>();
    aXCertDataList.addAll(XDetailDataParser.parse(aCertList, 3, pMediaID));
    setListAdapter(new XDetailDataRowAdapter(this, aXCertDataList));
  }
  
  /**
   * The switch is set to true first, so the next USIM selection binds again even if unbinding
   * throws. In that case mSmartUsim keeps its old value and the exception message is logged.
   */
  private void endUnBind() {
    try {
      UsimUtil.mSamrtUsimBindSwitch = true;
      mSmartUsim.unbindService();
      mSmartUsim = null;
    } catch (Exception e) {
      XSLog.e(e.getMessage());
    }
  }
  
  /**
   * Handles SmartUsim results. Request code 1 with result 0 calls setInit to load the USIM list.
   * Request code 3 with result 0 binds the service if no binding is active. Other request codes
   * are ignored.
   */
  public SmartUsimListener smartUsimListener = new SmartUsimListener() {
    public void onSmartUsimResult(int requestCode, SmartUsimResultCode resultCode) {
      // 작업결과리턴을 받는 함수

      switch(requestCode) {
      case 1:
        if(resultCode.getResultCode() == 0){
          setInit();
        } else {
          showToast("바인드 실패공통 /Vendor 코드 : " + resultCode.getResultCode() + "(" + resultCode.getResultCodeVendor() + ")");
        }
        break;
      case 3:
        if(resultCode.getResultCode() == 0) {
          // 바인드시작점
          if(UsimUtil.mSamrtUsimBindSwitch) {
            mSmartUsim.bindService(serverAddress, serverPort);
            UsimUtil.mSamrtUsimBindSwitch = false;
          }
        } else {
          showToast("스마트인증앱이 설치되지 않았습니다.\n확인 후 이용해 주시기 바랍니다.\n[" + resultCode.getResultCode() + "]");
        }
        break;
      }
    }
  };
  
  /**
   * Posting through mHandler lets listener callbacks show a toast on the main thread.
   */
  public void showToast(final String message) {
    mHandler.post(new Runnable() {
      public void run() {
        Toast.makeText(XecureSmartCertMgrUser.this, message, Toast.LENGTH_LONG).show();
      }
    });
  }

  @Override
  public void onBackPressed() {
    // Releases any USIM binding and IC connection before closing the screen with finish instead of
    // the default back handling.
    if(!UsimUtil.mSamrtUsimBindSwitch) {
      endUnBind();
    }
    if (EnvironmentConfig.mICCardUse == true) {
        if (mToken != null) {
            mToken.Disconnect();
        }
    }
    finish();
  };
  
  /**
   * Copy the test certificate to IC Card. 테스트 인증서를 IC 카드로 복사한다.
   */
  public void copyCertificateToICCard() {
      byte aCertificateType   = (byte) 0xFF;
      int aCertificateLength  = 0;
      byte[] aCertificate     = null;
      
      Bundle requestBundle = new Bundle();
      requestBundle.putString("REQUEST_ACTION", "GET_CERTIFICATE_LIST");
      
      int aCertificateCount = 0;
      Bundle responseBundle = new Bundle();
      mToken.Transmit(requestBundle, responseBundle);
      if (responseBundle.getString("RESULT_CODE").equals("0000")) {
        aCertificateCount = responseBundle.getInt("CERT_COUNT");
      } else {
          String errMsg = responseBundle.getString("ERROR_MESSAGE");
          Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
          return;
      }
      
      // The slot is one past the current count, so 0 certificates gives slot 1 and 2 certificates
      // gives slot 3.
      int aSaveLocate = 0;
      
      if (aCertificateCount == 0) {
          aSaveLocate = 1;
      } else {
          aSaveLocate = aCertificateCount + 1;
      }
      
      try {
          // If decoding throws, the failure is only logged, and aCertificate stays null with
          // length 0.
          aCertificate = Base64.decode("MIIFxTCCBK2gAwIBAgIDPw2yMA0GCSqGSIb3DQEBCwUAMFcxCzAJBgNVBAYTAmtyMRAwDgYDVQQKDAd5" +
          "ZXNzaWduMRUwEwYDVQQLDAxBY2NyZWRpdGVkQ0ExHzAdBgNVBAMMFnllc3NpZ25DQS1UZXN0IENs" +
          "YXNzIDIwHhcNMTQwNjI2MTUwMDAwWhcNMTQwODI4MTQ1OTU5WjB9MQswCQYDVQQGEwJrcjEQMA4G" +
          "A1UECgwHeWVzc2lnbjEUMBIGA1UECwwLcGVyc29uYWw0SUIxEjAQBgNVBAsMCVNPRlRGT1JVTTEy" +
          "MDAGA1UEAwwpWGVjdXJlQ2VydFNoYXJlVGVzdCgpMDA5MDA0MjAxNDA1MjcxMTA3MzAwggEiMA0G" +
          "CSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCbhJ1RcVAlEqDVF+DtGV+fJ92gXMI40qHQtKQMSWke" +
          "l8uWPCXMA0o31zncLgp9ZF84QzNPcszMALivaGZer68FF3RtxruO1V8Xn0ClqAW6ldQTNMx/rn1E" +
          "1uOxa7f41jS/T/2HfDgEmsusXRS8f9uAsy6lW7Vm2m+o6bM4PqX9KIuoWIBtvQZtumgS4TOjmU3h" +
          "gdtjlYxoSB8sA7DbOUEMuuZg8+C6WS10xBw7DfpoKc1UymJTORk9j92f4j00UhJxAISLV9c6ON/K" +
          "q6BMPGwesKFktDboxv6vKttKoloD5wFf2WWGD3nY99VV/5EXX2Mgakc0naL2MDPOoCopWXuNAgMB" +
          "AAGjggJyMIICbjCBkwYDVR0jBIGLMIGIgBQUj6BKC6Xz5vfMJkaxkNJdgJzS9KFtpGswaTELMAkG" +
          "A1UEBhMCS1IxDTALBgNVBAoMBEtJU0ExLjAsBgNVBAsMJUtvcmVhIENlcnRpZmljYXRpb24gQXV0" +
          "aG9yaXR5IENlbnRyYWwxGzAZBgNVBAMMEktpc2EgVGVzdCBSb290Q0EgNYIBJTAdBgNVHQ4EFgQU" +
          "Y8bAzJDORnQVHjf3IQ3Hs+I9FRIwDgYDVR0PAQH/BAQDAgbAMH4GA1UdIAEB/wR0MHIwcAYJKoMa" +
          "jJpFAQEEMGMwMAYIKwYBBQUHAgIwJB4ix3QAIMd4yZ3BHLKUACDC3NXYxqkAIMd4yZ3BHMeFssiy" +
          "5DAvBggrBgEFBQcCARYjaHR0cDovL3Nub29weS55ZXNzaWduLm9yLmtyL2Nwcy5odG0wcgYDVR0R" +
          "BGswaaBnBgkqgxqMmkQKAQGgWjBYDBNYZWN1cmVDZXJ0U2hhcmVUZXN0MEEwPwYKKoMajJpECgEB" +
          "ATAxMAsGCWCGSAFlAwQCAaAiBCD3KoVOr3amqJOqPv1CDIfMSKjKFEREEAFi4Uau2kiwNTB1BgNV" +
          "HR8EbjBsMGqgaKBmhmRsZGFwOi8vc25vb3B5Lnllc3NpZ24ub3Iua3I6NjAyMC9vdT1kcDE2cDE3" +
          "LG91PUFjY3JlZGl0ZWRDQSxvPXllc3NpZ24sYz1rcj9jZXJ0aWZpY2F0ZVJldm9jYXRpb25MaXN0" +
          "MDwGCCsGAQUFBwEBBDAwLjAsBggrBgEFBQcwAYYgaHR0cDovL3Nub29weS55ZXNzaWduLm9yLmty" +
          "OjQ2MTIwDQYJKoZIhvcNAQELBQADggEBAFe/4ePuStI4BvNxitxQF0f7W1sATV8reBvZAaVg+Azw" +
          "ZooPGr1niqdxCKF4V6EzMWzmFNXbe4I1i0mdwkIN5mGRMqQFowu3jdZzAc2S4W0xeZR4AEtzTHdX" +
          "MHVKBkQTkX/MDCguvr7+9u8GvhDjj0o/5+zJPza5t8/lHe69TP8jLOIJRwae4M4vizD+dDzjgRJl" +
          "RDeRX4BfmyHsWMIEgPUwM7QXMXo1W8lc1G0RrrDsmPSozAtRNRYnJ4uXKxo9q5pq0kB1rLsOo/N1" +
          "icYXEzLr1umuHdZ5eIrJPbtHv+tMcUi2Fs4AIJ5e9IzQW9u2Jamjbn8ma1xEetSzVZYsErQ=");
          
          aCertificateLength = aCertificate.length;
      } catch (Exception e) {
          XSLog.i("[Fail to decode Base64.]");
      }
      
      // 설정된 PIN으로 ICCARD 인증 수행
      requestBundle.putString("REQUEST_ACTION", "VERIFY_PIN");
      requestBundle.putByteArray("PIN", mPinValue.getBytes());
      mToken.Transmit(requestBundle, responseBundle);
      
      if (responseBundle.getString("RESULT_CODE").equals("0000")) {
          Toast.makeText(this, "PIN인증 성공", Toast.LENGTH_LONG).show();  
      } else {
          String errMsg = responseBundle.getString("ERROR_MESSAGE");
          Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
          return;
      }
      
      // Bundle puts replace keys with the same name, so values from earlier requests in this
      // bundle, such as PIN, are still present.
      requestBundle.putString("REQUEST_ACTION", "PUSH_CERTIFICATE");
      requestBundle.putInt("CERTIFICATE_INDEX", aSaveLocate);
      requestBundle.putByte("CERTIFICATE_TYPE", aCertificateType);
      requestBundle.putInt("CERTIFICATE_LENGTH", aCertificateLength);
      requestBundle.putByteArray("CERTIFICATE", aCertificate);
      
      mToken.Transmit(requestBundle, responseBundle);
      
      if (responseBundle.getString("RESULT_CODE").equals("0000")) {
          Toast.makeText(this, "테스트 인증서 IC카드에 저장 성공", Toast.LENGTH_LONG).show();
          // On success the medium switches to card reading. The refresh then drops the connection
          // and asks for a new touch to show the updated list.
          mMediaID = 903;
          refreshCertList();
      } else {
          String errMsg = responseBundle.getString("ERROR_MESSAGE");
          Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
          return;
      }        
  }   
  
  /**
   * Get ICCard Certificate List and Set ListAdapter.
   */
  public void getICCardCertificateList() {
      // Reads every certificate from the connected card in the same 1-based loop as
      // onListItemClick and shows the result. A failed count request leaves the list empty.
      Bundle requestBundle = new Bundle();
      requestBundle.putString("REQUEST_ACTION", "GET_CERTIFICATE_LIST");
      
      int aCertificateCount = 0;
      String aCertList = "";
      ArrayList<XDetailData> aXCertDataList = new ArrayList<XDetailData>();
      
      Bundle responseBundle = new Bundle();
      mToken.Transmit(requestBundle, responseBundle);
      if (responseBundle.getString("RESULT_CODE").equals("0000")) {
        aCertificateCount = responseBundle.getInt("CERT_COUNT");
      } else {
          String errMsg = responseBundle.getString("ERROR_MESSAGE");
          Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
      }
      
      if (aCertificateCount > 0) {
        for (int index = 1; index <= aCertificateCount; index++) {
            requestBundle.putString("REQUEST_ACTION", "GET_CERTIFICATE");
            requestBundle.putInt("CERTIFICATE_INDEX", index);
            
            mToken.Transmit(requestBundle, responseBundle);
            
            if (responseBundle.getString("RESULT_CODE").equals("0000")) {
                byte[] aCertificateBytes = responseBundle.getByteArray("CERTIFICATE");
            
                aCertList += mICCardMgr.makeCertificateListFromByteArray(aCertificateBytes, 5);
            } else {
                String errMsg = responseBundle.getString("ERROR_MESSAGE");
                Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
                break;
            }
        }
      }
      
      // Rows are tagged with mMediaID, which is 903 when this method is called from onNewIntent.
      aXCertDataList.addAll(XDetailDataParser.parse(aCertList, 3, mMediaID));
      setListAdapter(new XDetailDataRowAdapter(this, aXCertDataList));
  } 
  

  /**
   * Receives tags from the foreground dispatch armed in setUserCertItems and onResume. It clears
   * the list, connects to the card and performs the action chosen by mMediaID.
   */
  @Override
  protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      
      try {
          emptyCertList(mMediaID);
          
          // A null tag means the intent was not an NFC delivery, and nothing more happens.
          Tag mTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
          
          if (mTag != null){
              isoDep = IsoDep.get(mTag);
              // mToken is replaced on every touch, so later taps and refreshes always use the most
              // recent card.
              mToken = new TokenControl(isoDep);
              if (mToken != null) {
                  if (mToken.Connect()) {
                      mToken.SetDebug(true);
                      Toast.makeText(this, "NFC 보안토큰 연결 성공", Toast.LENGTH_SHORT).show();
                      if (mMediaID == 903) {
                          // ICCARD에 저장되어 있는 인증서 목록을 가져오는 메소드
                          getICCardCertificateList();
                      } else if (mMediaID == 904) {
                          // 테스트 인증서를 ICCARD에 복사하는 메소드
                          copyCertificateToICCard();
                      }
                      // The card is disconnected after each action. onListItemClick later
                      // reconnects through mToken.Connect when a row is tapped.
                      mToken.Disconnect();
                  } else {
                      Toast.makeText(this, "NFC 보안토큰 연결 실패", Toast.LENGTH_LONG).show();
                  }
              }
          }
      } catch (Exception e) {
          // Any exception during connect, read or copy ends up here. The user sees a connection
          // failure, and the token is disconnected.
          XSLog.i("[Fail to connect ICCard.]");
          Toast.makeText(this, "NFC 보안토큰 연결 실패", Toast.LENGTH_LONG).show();
          if (mToken != null) {
              mToken.Disconnect();
          }
      }
  }
}
