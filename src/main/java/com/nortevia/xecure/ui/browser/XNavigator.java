/*
 * Builds a browser toolbar as a custom FrameLayout. The constructor inflates the toolbar layout,
 * reads the home and usage-info URLs from XML attributes, wires the navigation buttons and fills
 * the slide menu panel from the button codes in EnvironmentConfig. A host passes in its WebView
 * through setWebView, which installs the inner WebViewClient and loads the home URL. Every toolbar
 * action then drives that WebView, so setWebView must run before any button is pressed. Menu
 * buttons start certificate and settings activities, several through startActivityForResult on the
 * hosting Activity, and then hide the panel. The inner client keeps links on the home host inside
 * the WebView, sends other links to an external viewer, and dims the back and forward buttons when
 * history allows no move.
 */
package com.nortevia.xecure.ui.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.nortevia.sample.R;
import com.nortevia.xecure.certshare.ImportCertWithCertShare;
import com.nortevia.xecure.certshare.SelectExportCertListWithCertShare;
import com.nortevia.xecure.keypad.XecureSmartCertMgrInputVIDWithXK;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgr;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopySimple;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrInputVID;
import com.nortevia.xecure.ui.crypto.XecureSmartConfig;
import com.nortevia.xecure.ui.crypto.XecureSmartInfo;
import com.nortevia.xecure.ui.crypto.XecureSmartSessionList;
import com.nortevia.xecure.ui.menu.XSSAPITestMenu;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;
import com.nortevia.xecure.ui.transkey.XecureSmartCertMgrInputVIDWithTransKey;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.yessign.ConnectToYessignApp;
import com.nortevia.xecure.yessign.SelectExportCertificateList;

import java.util.ArrayList;

/**
 * The context must be an Activity, because the menu handlers and XBrowserViewClient cast
 * getContext() to Activity.
 */
public class XNavigator extends FrameLayout {
    private ImageButton mHomeImgBtn;
    private ImageButton mBackwardImgBtn;
    private ImageButton mForwardImgBtn;
    private ImageButton mRefreshImgBtn;
    private ImageButton mClientCSMImgBtn;
    private ImageButton mAPITestImgBtn;
    /**
     * The menu button fields start null and are set only when initializeMenuPanel builds the
     * matching button. A code missing from the configuration leaves its getter returning null.
     */
    private ImageButton mCSMMenuSessionImgBtn = null;
    private ImageButton mCSMMenuCertMgrImgBtn = null;
    private ImageButton mCSMMenuConfigImgBtn = null;
    private ImageButton mCSMMenuAboutImgBtn = null;
    private ImageButton mCSMMenuCertCopyImgBtn = null;
    private ImageButton mCSMMenuCertCopySimpleImgBtn = null;
    private ImageButton mCSMMenuCertUsageInfoImgBtn = null;

    private XSlideMenuPanel mXSlideMenuPanel;
    private FrameLayout mMainFrameLayout;
    private WebView mWebView;
    /**
     * Read on every shouldOverrideUrlLoading call, so a later setHomeURL also changes which host
     * stays inside the WebView.
     */
    private String mHomeUrl;
    /**
     * Stays blank unless an attribute or the setter supplies a URL. navigateUrl ignores a blank
     * URL, so the usage-info button then only hides the panel.
     */
    private String mCertUsageInfoURL;

    public XNavigator(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);

        LayoutInflater aLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // xnavigator 레이아웃을 inflate하여 추가
        mMainFrameLayout = (FrameLayout) aLayoutInflater.inflate(R.layout.xnavigator, this, false);

        // Inflating with attachToRoot false and then adding by hand makes the inflated FrameLayout
        // the single child of this view.
        addView(mMainFrameLayout);
        // Attributes are read with a null namespace, so they must be written without a prefix in
        // the layout XML. aAttrs must be non-null, as it is when the view comes from inflation.
        mHomeUrl = aAttrs.getAttributeValue(null, "homeURL");
        if(mHomeUrl == null) {
            mHomeUrl = "http://home.example/demo/index.jsp";
        }
        mCertUsageInfoURL = aAttrs.getAttributeValue(null, "certUsageInfoURL");
        if(mCertUsageInfoURL == null) {
            mCertUsageInfoURL = "";
        }
        // Get Handler
        mHomeImgBtn = (ImageButton) mMainFrameLayout.findViewById(R.id.xbrowser_toolbar_home);
        mBackwardImgBtn = (ImageButton) mMainFrameLayout.findViewById(R.id.xbrowser_toolbar_backward);
        mForwardImgBtn = (ImageButton) mMainFrameLayout.findViewById(R.id.xbrowser_toolbar_forward);
        mRefreshImgBtn = (ImageButton) mMainFrameLayout.findViewById(R.id.xbrowser_toolbar_refresh);
        mClientCSMImgBtn = (ImageButton) mMainFrameLayout.findViewById(R.id.xbrowser_toolbar_client_sm);
        mAPITestImgBtn = (ImageButton) mMainFrameLayout.findViewById(R.id.xbrowser_toolbar_api_test);
        mXSlideMenuPanel = (XSlideMenuPanel) mMainFrameLayout.findViewById(R.id.client_sm_panel_menu);

        // addListeners and initializeMenuPanel both use the buttons and the panel looked up above,
        // so they run last.
        addListeners();
        initializeMenuPanel();
    }

    /**
     * Call once before any toolbar or menu button is used. The client created here looks up the
     * back and forward buttons in the Activity, and the home URL loads straight away.
     */
    public void setWebView(WebView aWebView) {
        mWebView = aWebView;
        mWebView.setWebViewClient(new XBrowserViewClient());
        navigateUrl(mHomeUrl);
    }

    /**
     * Builds one button per code in EnvironmentConfig.mSlideMenuButtons, in array order, so the
     * array sets the panel's order. A code with no case is skipped by continue, so no null reaches
     * the list. A repeated code adds a second button, and its field keeps the last one built. For
     * example, codes {1, 0, 99} yield the cert manager button, then the session button, and 99 is
     * dropped.
     */
    private void initializeMenuPanel() {
        ArrayList<ImageButton> result = new ArrayList<ImageButton>();

        int[] aSlideMenuButtons = EnvironmentConfig.mSlideMenuButtons;
        for(int i = 0; i < aSlideMenuButtons.length; i ++) {
            ImageButton aButton = null;
            switch(aSlideMenuButtons[i]) {
            case 13:
                aButton = makeExportCertificateBtn();
                break;
            case 15:
                aButton = makeExportCertWithCertShareBtn();
                break;
            case 14:
                aButton = makeImportCertificateBtn();
                break;
            case 16:
                aButton = makeImportCertWithCertShareBtn();
                break;
            case 10:
                aButton = makeShowCertCopyBtn();
                break;
            case 11:
                aButton = makeShowCertCopySimpleBtn();
                break;
            case 1:
                aButton = makeShowCertMgrBtn();
                break;
            case 2:
                aButton = makeShowInfoBtn();
                break;
            case 3:
                aButton = makeShowAboutBtn();
                break;
            case 0:
                aButton = makeShowSessionInfoBtn();
                break;
            case 12:
                aButton = makeShowCertUsageInfoBtn();
                break;
            default:
                continue;
            }

            result.add(aButton);
        }
        mXSlideMenuPanel.setMenuItems(result);
    }

    /**
     * Each make method builds a plain ImageButton with a click handler and a background drawable.
     * Its next-focus-down points to the panel toggle button, so D-pad focus moving down from a
     * menu item lands on the toggle.
     */
    private ImageButton makeShowSessionInfoBtn() {
        ImageButton aButton = new ImageButton(getContext());
        aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShowSessionInfoClick();
                }
            });
        aButton.setBackgroundResource(R.drawable.shape_csm_menu_button_session);
        aButton.setContentDescription("세션정보보기");
        aButton.setNextFocusDownId(R.id.xbrowser_toolbar_client_sm);
        // Stored so getCSMMenuSessionImgBtn can expose it. The four export and import buttons
        // further down are not kept in fields.
        mCSMMenuSessionImgBtn = aButton;
        return aButton;
    }

    private ImageButton makeShowCertMgrBtn() {
        ImageButton aButton = new ImageButton(getContext());
        aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCertMgrClick();
                }
            });
        aButton.setBackgroundResource(R.drawable.shape_csm_menu_button_certmgr);
        aButton.setContentDescription("인증서관리자");
        aButton.setNextFocusDownId(R.id.xbrowser_toolbar_client_sm);
        mCSMMenuCertMgrImgBtn = aButton;
        return aButton;
    }

    private ImageButton makeShowInfoBtn() { // config
        ImageButton aButton = new ImageButton(getContext());
        aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfigClick();
                }
            });
        aButton.setBackgroundResource(R.drawable.shape_csm_menu_button_config);
        aButton.setContentDescription("환경설정");
        aButton.setNextFocusDownId(R.id.xbrowser_toolbar_client_sm);
        mCSMMenuConfigImgBtn = aButton;
        return aButton;
    }

    /**
     * This button and the usage-info button set no content description, unlike the other menu
     * buttons.
     */
    private ImageButton makeShowAboutBtn() {
        ImageButton aButton = new ImageButton(getContext());
        aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onXecureSmartInfoClick();
                }
            });
        aButton.setBackgroundResource(R.drawable.shape_csm_menu_button_about);
        aButton.setNextFocusDownId(R.id.xbrowser_toolbar_client_sm);
        mCSMMenuAboutImgBtn = aButton;
        return aButton;
    }

    private ImageButton makeShowCertUsageInfoBtn() {
        ImageButton aButton = new ImageButton(getContext());
        aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCertUsageInfoClick();
                }
            });
        aButton.setBackgroundResource(R.drawable.shape_csm_menu_button_cert_usage_info);
        aButton.setNextFocusDownId(R.id.xbrowser_toolbar_client_sm);
        mCSMMenuCertUsageInfoImgBtn = aButton;
        return aButton;
    }

    private ImageButton makeShowCertCopyBtn() {
        ImageButton aButton = new ImageButton(getContext());
        aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCertCopyClick();
                }
            });
        aButton.setBackgroundResource(R.drawable.shape_csm_menu_button_cert_copy);
        aButton.setContentDescription("인증서가져오기");
        aButton.setNextFocusDownId(R.id.xbrowser_toolbar_client_sm);
        mCSMMenuCertCopyImgBtn = aButton;
        return aButton;
    }

    private ImageButton makeShowCertCopySimpleBtn() {
        ImageButton aButton = new ImageButton(getContext());
        aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCertCopySimpleClick();
                }
            });
        aButton.setBackgroundResource(R.drawable.shape_csm_menu_button_cert_copy_simple);
        aButton.setContentDescription("간편 가져오기");
        aButton.setNextFocusDownId(R.id.xbrowser_toolbar_client_sm);
        mCSMMenuCertCopySimpleImgBtn = aButton;
        return aButton;
    }

    /**
     * Not stored in any field, so no getter reaches this button or the three import and export
     * buttons below it.
     */
    private ImageButton makeExportCertificateBtn() {
        ImageButton aButton = new ImageButton(getContext());
        aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCertExportClick();
                }
            });
        aButton.setBackgroundResource(R.drawable.cert_export_yessign);
        aButton.setContentDescription("인증서 공용앱으로 내보내기");
        aButton.setNextFocusDownId(R.id.xbrowser_toolbar_client_sm);
        return aButton;
    }

    private ImageButton makeImportCertificateBtn() {
        ImageButton aButton = new ImageButton(getContext());
        aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCertImportClick();
                }
            });
        aButton.setBackgroundResource(R.drawable.cert_import_yessign);
        aButton.setContentDescription("인증서 공용앱으로 부터 가져오기");
        aButton.setNextFocusDownId(R.id.xbrowser_toolbar_client_sm);
        return aButton;
    }

    private ImageButton makeExportCertWithCertShareBtn() {
        ImageButton aButton = new ImageButton(getContext());
        aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCertExportWithCertShareClick();
                }
            });
        aButton.setBackgroundResource(R.drawable.bt_export_certificate);
        aButton.setContentDescription("PC로 인증서 내보내기");
        aButton.setNextFocusDownId(R.id.xbrowser_toolbar_client_sm);
        return aButton;
    }
    private ImageButton makeImportCertWithCertShareBtn() {
        ImageButton aButton = new ImageButton(getContext());
        aButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCertImportWithCertShareClick();
                }

            });
        aButton.setBackgroundResource(R.drawable.bt_import_certificate);
        aButton.setContentDescription("PC에서 인증서 가져오기");
        aButton.setNextFocusDownId(R.id.xbrowser_toolbar_client_sm);
        return aButton;
    }

    /**
     * Wires the fixed toolbar buttons found in the constructor; the menu buttons get their
     * handlers in their own make methods.
     */
    private void addListeners() {
        mHomeImgBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateUrl(mHomeUrl);
                }
            });
        mBackwardImgBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBackward();
                }
            });
        mForwardImgBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onForward();
                }
            });
        mRefreshImgBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        mClientCSMImgBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The focus-up target is set on each click before toggling. It pairs with the
                    // menu buttons' focus-down link back to this button.
                    mClientCSMImgBtn.setNextFocusUpId(R.id.menu_layout);
                    mXSlideMenuPanel.toggle();
                }
            });

        // The API test button is wired only when the flag is set. Otherwise GONE hides it and also
        // frees its layout space.
        if(EnvironmentConfig.mUseAPITestMenu) {
            mAPITestImgBtn.setVisibility(View.VISIBLE);
            mAPITestImgBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAPITestMenu();
                    }
                });
        }
        else {
            mAPITestImgBtn.setVisibility(View.GONE);
        }
    }

    /* Browser Navigation API BEGIN */
    private void navigateUrl(String aUrl) {
        // Null, empty or whitespace-only URLs are ignored. For example, "  " trims to "" and
        // nothing loads.
        if(aUrl != null && !"".equals(aUrl.trim())) {
            mWebView.loadUrl(aUrl);
        }
    }
    private void goBackward() {
        // The canGoBack and canGoForward guards make the back and forward buttons do nothing at
        // either end of the history.
        if ( mWebView.canGoBack() )
            mWebView.goBack();
    }
    private void onForward() {
        if ( mWebView.canGoForward() )
            mWebView.goForward();
    }
    private void onRefresh() {
        mWebView.reload();
    }
    private void onAPITestMenu() {
        // Started with plain startActivity, so no result comes back to the hosting Activity.
        Intent aIntent = new Intent(getContext(), XSSAPITestMenu.class);
        getContext().startActivity( aIntent );
    }
    /* Browser Navigation API END */

    /* CSM Menu Button Click API BEGIN */
    private void onShowSessionInfoClick() {
        // The four launch-only handlers start their activity with startActivity, so no result
        // returns, and then hide the panel.
        Intent aIntent = new Intent(getContext(), XecureSmartSessionList.class);
        getContext().startActivity(aIntent);
        mXSlideMenuPanel.hide();
    }

    private void onCertMgrClick() {
        Intent aIntent = new Intent(getContext(), XecureSmartCertMgr.class);
        getContext().startActivity(aIntent);
        mXSlideMenuPanel.hide();
    }

    private void onConfigClick() {
        Intent aIntent = new Intent(getContext(), XecureSmartConfig.class);
        getContext().startActivity(aIntent);
        mXSlideMenuPanel.hide();
    }

    private void onXecureSmartInfoClick() {
        Intent aIntent = new Intent(getContext(), XecureSmartInfo.class);
        getContext().startActivity(aIntent);
        mXSlideMenuPanel.hide();
    }

    private void onCertCopyClick() {
        // mBasicKeyUsage is checked first, then mMTransKeyUsage, then either keypad-view flag, and
        // the first true flag picks the VID input activity. The result returns to the hosting
        // Activity's onActivityResult under request code 72600.
        Intent aIntent = null;
        if (EnvironmentConfig.mBasicKeyUsage) {
            aIntent = new Intent(getContext(), XecureSmartCertMgrInputVID.class);
        }
        else if (EnvironmentConfig.mMTransKeyUsage) {
            aIntent = new Intent(getContext(), XecureSmartCertMgrInputVIDWithTransKey.class);
        }
        else if (EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage) {
            aIntent = new Intent(getContext(), XecureSmartCertMgrInputVIDWithXK.class);
        }
        ((Activity)getContext()).startActivityForResult(aIntent, 72600);
        mXSlideMenuPanel.hide();
    }

    private void onCertCopySimpleClick() {
        // The request code is the launched class's own constant, so the host Activity tells this
        // result apart by that value.
        Intent aIntent = new Intent(getContext(), XecureSmartCertMgrCopySimple.class);
        ((Activity)getContext()).startActivityForResult(aIntent, XecureSmartCertMgrCopySimple.mXecureSmartCertMgrCopySimpleID);
        mXSlideMenuPanel.hide();
    }

    private void onCertExportClick() {
        Intent aIntent = new Intent(getContext(), SelectExportCertificateList.class);
        // The ChoiceAction extra is 0 here and 1 in onCertImportClick. The result comes back under
        // SelectExportCertificateList.mExportCertificateID.
        aIntent.putExtra("ChoiceAction", 0);
        ((Activity)getContext()).startActivityForResult(aIntent, SelectExportCertificateList.mExportCertificateID);
        mXSlideMenuPanel.hide();
    }

    private void onCertExportWithCertShareClick() {
        // The result arrives at the hosting Activity under request code 72800.
        Intent aIntent = new Intent(getContext(), SelectExportCertListWithCertShare.class);
        ((Activity)getContext()).startActivityForResult(aIntent, 72800);
        mXSlideMenuPanel.hide();
    }
    private void onCertImportWithCertShareClick() {
        // Shares request code 73100 with onCertImportClick, so the host receives both results
        // under that one code.
        Intent aIntent = new Intent(getContext(), ImportCertWithCertShare.class);
        ((Activity)getContext()).startActivityForResult(aIntent, 73100);
        mXSlideMenuPanel.hide();
    }
    private void onCertImportClick() {
        Intent aIntent = new Intent(getContext(), ConnectToYessignApp.class);
        // ChoiceAction 1 here matches the key that onCertExportClick sets to 0.
        aIntent.putExtra("ChoiceAction", 1);
        ((Activity)getContext()).startActivityForResult(aIntent, 73100);
        mXSlideMenuPanel.hide();
    }
    private void onCertUsageInfoClick() {
        // Loads into the same WebView rather than an external viewer. A blank URL loads nothing,
        // but the panel still hides.
        navigateUrl(mCertUsageInfoURL);
        mXSlideMenuPanel.hide();
    }
    /* CSM Menu Button Click API END */

    /* Getter for resource control */
    public ImageButton getHomeImgBtn() {
        return mHomeImgBtn;
    }
    public ImageButton getCSMMenuSessionImgBtn() {
        // The menu getters return null when the configuration built no such button.
        return mCSMMenuSessionImgBtn;
    }
    public ImageButton getCSMMenuCertMgrImgBtn() {
        return mCSMMenuCertMgrImgBtn;
    }
    public ImageButton getClientCSMImgBtn() {
        return mClientCSMImgBtn;
    }
    public ImageButton getCSMMenuConfigImgBtn() {
        return mCSMMenuConfigImgBtn;
    }
    public ImageButton getCSMMenuAboutImgBtn() {
        return mCSMMenuAboutImgBtn;
    }
    public ImageButton getCSMMenuCertCopyImgBtn() {
        return mCSMMenuCertCopyImgBtn;
    }
    public ImageButton getCSMMenuCertCopySimpleImgBtn() {
        return mCSMMenuCertCopySimpleImgBtn;
    }
    /**
     * A null argument is ignored. The new URL does not load until Home is pressed, but it takes
     * effect at once as the host that shouldOverrideUrlLoading keeps inside the WebView.
     */
    public void setHomeURL(String aHomeURL) {
        if(aHomeURL != null) {
            mHomeUrl = aHomeURL;
        }
    }
    public String getCertUsageInfoURL() {
        return mCertUsageInfoURL;
    }
    public ImageButton getCSMMenuCertUsageInfoImgBtn() {
        return mCSMMenuCertUsageInfoImgBtn;
    }
    /**
     * Null keeps the current value. An empty string is stored, and the usage-info button then
     * loads nothing.
     */
    public void setCertUsageInfoURL(String aCertUsageInfoURL) {
        if(aCertUsageInfoURL != null) {
            mCertUsageInfoURL = aCertUsageInfoURL;
        }
    }

    /* BrowserViewClient internal class */
    private class XBrowserViewClient extends WebViewClient {
        /**
         * The back and forward buttons are looked up by ID in the whole Activity, so the toolbar
         * must already be in the Activity's content view when setWebView runs.
         */
        private Activity mContext;
        private ImageButton mBackwardButton;
        private ImageButton mForwardButton;

        public XBrowserViewClient() {
            mContext = (Activity) getContext();
            mBackwardButton = (ImageButton)mContext.findViewById(R.id.xbrowser_toolbar_backward);
            mForwardButton = (ImageButton)mContext.findViewById(R.id.xbrowser_toolbar_forward);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String mineType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            // Video, audio, any rtsp URL and any page off the home URL's host are handed to an
            // external viewer by ACTION_VIEW, so only the home site's pages get the XecureWeb bridge.
            // An rtsp URL or a page with no known extension is sent with a null type.
            if((mineType != null && (mineType.startsWith("video") || mineType.startsWith("audio"))) || url.startsWith("rtsp")
                    || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mHomeUrl).getHost()))
            {
                Intent aIntent = new Intent(Intent.ACTION_VIEW);
                aIntent.setDataAndType(Uri.parse(url), mineType);
                mContext.startActivity(aIntent);
            } else {
                // Every other URL (on the home URL's host) is loaded into the same WebView. Returning
                // true below tells the WebView this method has handled the navigation in both branches.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Refreshed both at page start and on each history update, so the buttons follow new
            // loads as well as back and forward moves.
            updateBackForwardButton(view);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            updateBackForwardButton(view);
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        private void updateBackForwardButton(WebView view) {
            if (view.canGoBack()) {
                // Each button is dimmed and disabled together, so its look always matches whether
                // a click can do anything.
                mBackwardButton.setAlpha(255); // alpha값 1.0
                mBackwardButton.setEnabled(true);
            } else {
                mBackwardButton.setAlpha(128); //alpha값 0.5
                mBackwardButton.setEnabled(false);
            }

            if (view.canGoForward()) {
                mForwardButton.setAlpha(255); // alpha값 1.0
                mForwardButton.setEnabled(true);
            } else {
                mForwardButton.setAlpha(128); //alpha값 0.5
                mForwardButton.setEnabled(false);
            }
        }
    }
}
