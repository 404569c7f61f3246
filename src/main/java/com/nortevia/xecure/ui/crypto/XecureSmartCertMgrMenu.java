/*
 * Builds the row of image buttons for a slide-out certificate menu and carries out the action
 * behind each button. A caller gets the shared instance with getInstance, then calls one of the
 * three set...OperationMenu methods. Each stores the chosen certificate, its media ID and its
 * kind, plus, for IC card or USIM certificates, its list row and device handle, and then fills the
 * panel through initializePanelMenus and addImageButton. Every listener reads those stored fields
 * only when clicked, so each button acts on whatever the latest set call stored. Most clicks start
 * another activity chosen by the keypad flags in EnvironmentConfig, while deleteCert and
 * deleteCertICCard first ask for confirmation and then act through CertMgr or the IC card token.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.privinex.smartusim.SmartUsim;
import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.keypad.CopyCertToUsimWithXK;
import com.nortevia.xecure.keypad.UsimCertDeleteWithXK;
import com.nortevia.xecure.keypad.UsimCertVerifyOwnerWithXK;
import com.nortevia.xecure.keypad.XecureSmartChangePasswordWithXK;
import com.nortevia.xecure.keypad.XecureSmartMoveCertificateToAppDataWithXK;
import com.nortevia.xecure.keypad.XecureSmartVerifyVidWithXK;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;
import com.nortevia.xecure.ui.transkey.CopyCertToICCardWithTranskey;
import com.nortevia.xecure.ui.transkey.CopyCertToUsimWithTranskey;
import com.nortevia.xecure.ui.transkey.UsimCertDeleteWithTranskey;
import com.nortevia.xecure.ui.transkey.UsimCertVerifyOwnerWithTranskey;
import com.nortevia.xecure.ui.transkey.XecureSmartChangePasswordWithTransKey;
import com.nortevia.xecure.ui.transkey.XecureSmartMoveCertificateToAppDataWithTransKey;
import com.nortevia.xecure.ui.transkey.XecureSmartVerifyVidWithTransKey;
import com.nortevia.xecure.usim.CopyCertToUsim;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.usim.UsimCertDelete;
import com.nortevia.xecure.usim.UsimCertSeeDetailInfo;
import com.nortevia.xecure.usim.UsimCertVerifyOwner;
import com.nortevia.xecure.util.CallBack;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;

import java.util.ArrayList;

import kr.or.alvivik.mobiletoken_lib.device_control.TokenControl;

/**
 * XSlideMenuPanel 에 표시할 인증서 메뉴 버튼을 만드는 클래스 ( UI 제외) <BR>
 * 외부에서 호출하고자 하는 Intent 들에 대한 리스트를 가지고 있음(XSlideMenuPanel와 함께 사용) <BR>
 */
public class XecureSmartCertMgrMenu {

	/**
	 * Kinds of certificate list: initializePanelMenus picks the button set from this value, and
	 * deleteCert uses it to choose which caller activity type to cast to and refresh.
	 */
	public static class CertMenuType {
		public static final int USER_SDCARD = 0;
		public static final int PUBLIC = 1;
		public static final int ROOT = 2;
		public static final int USER_APPDATA = 3;
		public static final int USER_USIM = 4;
		public static final int USER_ICCARD = 5;
	}

	/**
	 * Button type keys passed to addImageButton, which compares them branch by branch, so each
	 * value must differ from every other one, including mDeleteICCard below.
	 */
	private final int mSeeDetail = 1;
	private final int mDelete = 2;
	private final int mVerifyOwner = 3;
	private final int mChangePassword = 4;
	private final int mExport = 5;
	private final int mImport = 6;
	private final int mVerifyRoot = 7;
	private final int mCertCopy = 8;
	private final int mMoveCert = 9;
	private final int mCopyCertToUsim = 10;
	private final int mSeeDetailUsim = 11;
	private final int mDeleteUsim = 12;
	private final int mVerifyOwnerUsim = 13;
	private final int mChangePasswordUsim = 14;
	private final int mCopyCertToICCard = 15;
	/**
	 * Set only by setUsimCertOperationMenu; the USIM delete and owner-check actions wrap it in a
	 * SmartUsimParcelable to hand it to the started activity.
	 */
	private SmartUsim mSmartUsim = null;
	private final int mDeleteICCard = 99;
	/**
	 * Static, so shared by every instance: holds the last error text returned by the IC card
	 * token, and alertTokenError shows whatever it holds, so it is assigned just before each such
	 * dialog.
	 */
	private static String errMsg;

	/**
	 * Media ID, certificate data and certificate kind of the current selection; every
	 * set...OperationMenu call overwrites them, and the action methods read them at click time.
	 */
	private int mMediaID;
	private XDetailData mPassedCertData;
	private int mCertType;

	/**
	 * Row of the selected certificate in the IC card or USIM list; setCertOperationMenu leaves
	 * whatever value an earlier call stored here.
	 */
	private int mPosition;

	/**
	 * IC card token handle stored by setICCertOperationMenu; deleteCertICCard sends all of its
	 * requests through it.
	 */
	private TokenControl mToken;

	/**
	 * Volatile so a reference published by getInstance is seen fully built from any thread.
	 */
	private static volatile XecureSmartCertMgrMenu mUniqueXecureSmartCertMgrMenuInstance = null;

	private Activity mCallerContext = null;
	/**
	 * Reused between calls: cleared rather than replaced, so the same list object is handed to the
	 * panel each time.
	 */
	ArrayList<ImageButton> mPanelMenuList;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private XecureSmartCertMgrMenu(Activity aContext) {
		mCallerContext = aContext;
	}

	/**
	 * Creates the one instance on first use and, on every call, rebinds it to the given activity,
	 * so new buttons, dialogs and started activities all use the latest caller. Being synchronized
	 * stops two concurrent first calls from each creating an instance.
	 */
	public static synchronized XecureSmartCertMgrMenu getInstance(Activity aContext) {
		if (mUniqueXecureSmartCertMgrMenuInstance == null)
			mUniqueXecureSmartCertMgrMenuInstance = new XecureSmartCertMgrMenu(aContext);
		mUniqueXecureSmartCertMgrMenuInstance.mCallerContext = aContext;
		return mUniqueXecureSmartCertMgrMenuInstance;
	}

	/**
	 * For SD card, app-data, public and root certificates. It leaves mPosition, mToken and
	 * mSmartUsim as earlier calls set them. The fields are stored first, then the list is rebuilt,
	 * and only then is the list handed to the panel.
	 */
	public void setCertOperationMenu(final int aMediaID, final XDetailData aCert, final int certType,
			final XSlideMenuPanel aXSlideMenuPanel) {
		mMediaID = aMediaID;
		mPassedCertData = aCert;
		mCertType = certType;

		initializePanelMenus(certType, aXSlideMenuPanel);
		aXSlideMenuPanel.setMenuItems(mPanelMenuList);
	}

	/**
	 * IC card variant: also stores the list row and the token handle that deleteCertICCard needs.
	 */
	public void setICCertOperationMenu(final int aMediaID, final XDetailData aCert, final int certType,
			final XSlideMenuPanel aXSlideMenuPanel, final int position, final TokenControl pToken) {
		mMediaID = aMediaID;
		mPassedCertData = aCert;
		mCertType = certType;
		mPosition = position;
		mToken = pToken;

		initializePanelMenus(certType, aXSlideMenuPanel);
		aXSlideMenuPanel.setMenuItems(mPanelMenuList);
	}

	/**
	 * USIM variant: also stores the list row and the SmartUsim handle used by the USIM delete and
	 * owner-check actions.
	 */
	public void setUsimCertOperationMenu(final int aMediaID, final XDetailData aCert, final int certType,
			final XSlideMenuPanel aXSlideMenuPanel, final int position, final SmartUsim SmartUsim) {
		mMediaID = aMediaID;
		mPassedCertData = aCert;
		mCertType = certType;
		mPosition = position;
		mSmartUsim = SmartUsim;

		initializePanelMenus(certType, aXSlideMenuPanel);
		aXSlideMenuPanel.setMenuItems(mPanelMenuList);
	}

	/**
	 * Rebuilds the button list for one certificate kind. Example: for USER_SDCARD with
	 * mSDCardAppDataUse, mUsimUse and mICCardUse all true, the list gets seven buttons (detail,
	 * delete, owner check, password, move, copy to USIM, copy to IC card); with all three false it
	 * gets four. A kind matching none of the branches leaves the list empty.
	 */
	private void initializePanelMenus(int aCertType, final XSlideMenuPanel aXSlideMenuPanel) {
		if (mPanelMenuList == null)
			mPanelMenuList = new ArrayList<ImageButton>();
		else
			mPanelMenuList.clear();

		if (aCertType == CertMenuType.USER_SDCARD) {
			mPanelMenuList.add(addImageButton(mSeeDetail, aXSlideMenuPanel));
			mPanelMenuList.add(addImageButton(mDelete, aXSlideMenuPanel));
			mPanelMenuList.add(addImageButton(mVerifyOwner, aXSlideMenuPanel));
			mPanelMenuList.add(addImageButton(mChangePassword, aXSlideMenuPanel));
			// Moving to app data is offered only here, for SD card certificates, and not in the
			// USER_APPDATA branch.
			if (EnvironmentConfig.mSDCardAppDataUse) {
				mPanelMenuList.add(addImageButton(mMoveCert, aXSlideMenuPanel));
			}
			if (EnvironmentConfig.mUsimUse) {
				mPanelMenuList.add(addImageButton(mCopyCertToUsim, aXSlideMenuPanel));
			}
			if (EnvironmentConfig.mICCardUse) {
				mPanelMenuList.add(addImageButton(mCopyCertToICCard, aXSlideMenuPanel));
			}
		}

		else if (CertMenuType.USER_APPDATA == aCertType) {
			mPanelMenuList.add(addImageButton(mSeeDetail, aXSlideMenuPanel));
			mPanelMenuList.add(addImageButton(mDelete, aXSlideMenuPanel));
			mPanelMenuList.add(addImageButton(mVerifyOwner, aXSlideMenuPanel));
			mPanelMenuList.add(addImageButton(mChangePassword, aXSlideMenuPanel));
			if (EnvironmentConfig.mUsimUse) {
				mPanelMenuList.add(addImageButton(mCopyCertToUsim, aXSlideMenuPanel));
			}
			if (EnvironmentConfig.mICCardUse) {
				mPanelMenuList.add(addImageButton(mCopyCertToICCard, aXSlideMenuPanel));
			}
		}

		else if (CertMenuType.USER_ICCARD == aCertType) {
			mPanelMenuList.add(addImageButton(mSeeDetail, aXSlideMenuPanel));
			// IC card certificates use their own delete key, which runs the token-based deletion
			// rather than CertMgr.
			mPanelMenuList.add(addImageButton(mDeleteICCard, aXSlideMenuPanel));
		}

		else if (CertMenuType.USER_USIM == aCertType) {
			// USIM certificates use the USIM-specific keys, whose actions pass the list position
			// and SmartUsim handle instead of a media ID.
			mPanelMenuList.add(addImageButton(mSeeDetailUsim, aXSlideMenuPanel));
			mPanelMenuList.add(addImageButton(mDeleteUsim, aXSlideMenuPanel));
			mPanelMenuList.add(addImageButton(mVerifyOwnerUsim, aXSlideMenuPanel));
			mPanelMenuList.add(addImageButton(mChangePasswordUsim, aXSlideMenuPanel));
		}

		else if (CertMenuType.PUBLIC == aCertType) {
			mPanelMenuList.add(addImageButton(mSeeDetail, aXSlideMenuPanel));
			mPanelMenuList.add(addImageButton(mDelete, aXSlideMenuPanel));
		}

		else if (CertMenuType.ROOT == aCertType) {
			mPanelMenuList.add(addImageButton(mSeeDetail, aXSlideMenuPanel));
			mPanelMenuList.add(addImageButton(mVerifyRoot, aXSlideMenuPanel));
		}
	}

	/**
	 * Makes one button for a key, giving it an image, a click listener and, for most keys, an
	 * accessibility description. A key matching no branch returns a bare button with no image or
	 * listener. Listeners call the action methods below, which read the current fields when
	 * clicked, not when the button was made.
	 */
	private ImageButton addImageButton(final int aButtonType, final XSlideMenuPanel aXSlideMenuPanel) {
		ImageButton aResult = new ImageButton(mCallerContext);

		if (mSeeDetail == aButtonType) { // 자세히 보기
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					seeDetailCert();
				}
			});

			aResult.setImageResource(R.drawable.cert_detail);
			aResult.setContentDescription("자세히 보기");
		} else if (mDelete == aButtonType) { // 삭제
			aResult.setImageResource(R.drawable.cert_delete);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete and copy-to-IC-card buttons hide the panel before acting; the detail,
					// owner-check and password buttons leave it open.
					aXSlideMenuPanel.hide();
					deleteCert();
				}
			});
			aResult.setContentDescription("삭제");
		}

		else if (mDeleteICCard == aButtonType) { // IC카드 인증서 삭제
			aResult.setImageResource(R.drawable.cert_delete);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aXSlideMenuPanel.hide();
					deleteCertICCard();
				}
			});
			aResult.setContentDescription("IC카드 인증서 삭제");
		}

		else if (mCopyCertToICCard == aButtonType) {
			aResult.setImageResource(R.drawable.cert_copy);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aXSlideMenuPanel.hide();
					copyCertToICCard();
				}
			});
			aResult.setContentDescription("IC카드로 인증서 복사");
		}

		else if (mVerifyOwner == aButtonType) { // 소유자 확인
			aResult.setImageResource(R.drawable.cert_verify_vid);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					verifyOwnerCert();
				}
			});
			aResult.setContentDescription("소유자 검증");
		}

		else if (mChangePassword == aButtonType) { // 암호 변경
			aResult.setImageResource(R.drawable.cert_change_password);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changePasswordCert();
				}
			});
			aResult.setContentDescription("암호변경");
		}

		else if (mExport == aButtonType) { // 인증서 내보내기
			// Export and import only show the not-supported dialog, and neither button is given a
			// content description.
			aResult.setImageResource(R.drawable.cert_export);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertNotSupport();
				}
			});
		}

		else if (mMoveCert == aButtonType) { // 앱데이터로 인증서 이동
			aResult.setImageResource(R.drawable.cert_move);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveCert();
				}
			});
		}

		else if (mImport == aButtonType) { // 인증서 불러오기
			aResult.setImageResource(R.drawable.icon);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertNotSupport();
				}
			});
		}

		else if (mVerifyRoot == aButtonType) { // 인증기관 검증
			aResult.setImageResource(R.drawable.cert_verity_root);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					verifyRoot();
				}
			});
			aResult.setContentDescription("루트인증기관검증");
		}

		else if (mCertCopy == aButtonType) { // 인증서 복사
			aResult.setImageResource(R.drawable.cert_copy);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					copyCert();
				}
			});
		}

		else if (mCopyCertToUsim == aButtonType) { // USIM 으로 인증서 복사
			aResult.setImageResource(R.drawable.cert_copy);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					copyCertToUsim();
				}
			});
			aResult.setContentDescription("USIM 으로 인증서 복사");
		}

		else if (mSeeDetailUsim == aButtonType) { // USIM 자세히 보기
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					seeDetailUsimCert();
				}
			});
			aResult.setImageResource(R.drawable.cert_detail);
			aResult.setContentDescription("USIM 인증서 자세히 보기");
		}

		else if (mDeleteUsim == aButtonType) { // USIM 삭제
			aResult.setImageResource(R.drawable.cert_delete);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aXSlideMenuPanel.hide();
					deleteUsimCert();
				}
			});
			aResult.setContentDescription("USIM 인증서 삭제");
		}

		else if (mVerifyOwnerUsim == aButtonType) { // USIM 소유자 확인
			aResult.setImageResource(R.drawable.cert_verify_vid);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					verifyOwnerUsimCert();
				}
			});
			aResult.setContentDescription("USIM 인증서 소유자 검증");
		}

		else if (mChangePasswordUsim == aButtonType) { // USIM 암호변경
			aResult.setImageResource(R.drawable.cert_change_password);
			aResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changePasswordUsimCert();
				}
			});
			aResult.setContentDescription("USIM 인증서 암호변경");
		}

		return aResult;
	}

	/**
	 * Non-cancelable notice whose single OK handler does nothing beyond letting the dialog close.
	 */
	private void alertNotSupport() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(mCallerContext);
		aBuilder.setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
				.setMessage(R.string.not_supported_function)
				.setCancelable(false)
				.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).show();
	}

	/**
	 * Shows the static errMsg as its message; unlike alertNotSupport it can be cancelled and its
	 * OK button has no handler.
	 */
	private void alertTokenError() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(mCallerContext);
		aBuilder.setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
				.setMessage(errMsg)
				.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, null).show();
	}

	private void seeDetailCert() {
		// Intent 를 생성하고 XecureSmartCertDetailInfo 액티비티를 시작한다.
		Intent aIntent = new Intent(mCallerContext, XecureSmartCertDetailInfo.class);

		// The detail activity receives the certificate's value array and the media ID it was read
		// from.
		aIntent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
		aIntent.putExtra("cert_location_key", mMediaID);
		mCallerContext.startActivity(aIntent);
	}

	/**
	 * Confirms, then runs the IC card deletion as three token requests in order: list
	 * certificates, verify the PIN, delete by index. Each step runs only if the previous one
	 * returned result code 0000, and any later failure puts the token's error message in errMsg
	 * and shows it. On success the token is disconnected and the caller, cast to
	 * XecureSmartCertMgrUser, reloads its list.
	 */
	private void deleteCertICCard() {

		AlertDialog.Builder aBuilder = new AlertDialog.Builder(mCallerContext);
		aBuilder.setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
				.setMessage(R.string.xecure_smart_cert_mgr_confirm_window)
				.setCancelable(false)
				.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						CallBack aCallBack = new CallBack() {

							@Override
							public void onCallBack() {
								int aDeleteLocate = 0;
								String aPinValue = "11111111";
								Bundle requestBundle = new Bundle();
								requestBundle.putString("REQUEST_ACTION", "GET_CERTIFICATE_LIST");
								int aCertificateCount = 0;

								Bundle responseBundle = new Bundle();
								mToken.Transmit(requestBundle, responseBundle);

								String aResultcode = responseBundle.getString("RESULT_CODE");

								if (aResultcode.equals("0000")) {
									aCertificateCount = responseBundle.getInt("CERT_COUNT");
								} else {
									errMsg = responseBundle.getString("ERROR_MESSAGE");
									alertTokenError();
								}
								// A failed list request leaves the count at 0, so a failure and an
								// empty card both end here. The error text is stored in errMsg
								// and shown in a dialog.
								if (aCertificateCount != 0) {
									// The index sent is the selected row's slot: the list is read
									// from index 1, so row 0 gets CERTIFICATE_INDEX 1.
									aDeleteLocate = mPosition + 1;
									// The same request bundle is reused, so REQUEST_ACTION is
									// replaced while keys put earlier stay in it; the delete
									// request below still carries the PIN bytes.
									requestBundle.putString("REQUEST_ACTION", "VERIFY_PIN");
									requestBundle.putByteArray("PIN", aPinValue.getBytes());
									mToken.Transmit(requestBundle, responseBundle);

									if (responseBundle.getString("RESULT_CODE").equals("0000")) {
										requestBundle.putString("REQUEST_ACTION", "DELETE_CERTIFICATE");
										requestBundle.putInt("CERTIFICATE_INDEX", aDeleteLocate);
										mToken.Transmit(requestBundle, responseBundle);

										if (responseBundle.getString("RESULT_CODE").equals("0000")) {
											mToken.Disconnect();
											((XecureSmartCertMgrUser) mCallerContext).refreshCertList();
										} else {
											errMsg = responseBundle.getString("ERROR_MESSAGE");
											alertTokenError();
										}
									} else {
										errMsg = responseBundle.getString("ERROR_MESSAGE");
										alertTokenError();
									}
								}
							}
						};

						// The callback runs synchronously inside the OK click handler, so every
						// token request is sent before the handler returns.
						aCallBack.onCallBack();

					}
				})
				.setNegativeButton(R.string.xecure_smart_cert_mgr_confirm_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Confirms, then deletes through CertMgr either at once or after a password step, depending on
	 * the media ID; Cancel only closes the dialog.
	 */
	private void deleteCert() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(mCallerContext);
		aBuilder.setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
				.setMessage(R.string.xecure_smart_cert_mgr_confirm_window)
				.setCancelable(false)
				.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CallBack aCallBack = new CallBack() {

							@Override
							public void onCallBack() {
								int aResult = 0;
								// Deletes by the value at index 7 of the certificate data, the
								// same value verifyRoot sends as the subject RDN.
								aResult = CertMgr.getInstance().deleteCertificateWithSubjectDN(mMediaID,
										3, mPassedCertData.getValue(7));

								XSLog.d(getClass().getName() + "::DeleteCert result : " + aResult);
								// A result of 0 is taken as success: the caller is cast to the
								// activity type that matches mCertType and its list reloaded.
								// Other kinds, or any non-zero result, leave the list as it is,
								// with only the log line showing the result.
								if (0 == aResult) {
									switch (mCertType) {
										case CertMenuType.USER_APPDATA:
										case CertMenuType.USER_SDCARD:
											((XecureSmartCertMgrUser) mCallerContext).refreshCertList();
											break;
										case CertMenuType.PUBLIC:
											((XecureSmartCertMgrPublic) mCallerContext).refreshCertList();
											break;
										case CertMenuType.ROOT:
											((XecureSmartCertMgrRoot) mCallerContext).refreshCertList();
											break;
									}
								}
							}
						};
						// For this media ID nothing is deleted here: the callback is parked in
						// ActivityData.parameters under the string of its hash code, and that same
						// string goes in the intent's callback extra so the PKCS11Password
						// activity can look it up. Any other media ID deletes at once.
						if (mMediaID == 401) {
							ActivityData.parameters.put(String.valueOf(aCallBack.hashCode()), aCallBack);
							Intent aIntent = new Intent(mCallerContext, PKCS11Password.class);
							aIntent.putExtra("callback", String.valueOf(aCallBack.hashCode()));
							mCallerContext.startActivityForResult(aIntent, PKCS11Password.mPKCS11PasswordID);
						}
						else {
							aCallBack.onCallBack();
						}
					}
				})
				.setNegativeButton(R.string.xecure_smart_cert_mgr_confirm_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Picks the verify activity by keypad setting, checking the basic keypad first, then TransKey,
	 * then either Xecure keypad view, and passes the media ID and certificate data; the result
	 * comes back to the caller under request code 79000.
	 */
	private void verifyOwnerCert() {

		Intent aIntent = null;
		if (EnvironmentConfig.mBasicKeyUsage) {
			aIntent = new Intent(mCallerContext, XecureSmartVerifyVid.class);
		} else if (EnvironmentConfig.mMTransKeyUsage) {
			aIntent = new Intent(mCallerContext, XecureSmartVerifyVidWithTransKey.class);
		} else if (EnvironmentConfig.mXecureKeypadFullViewUsage
				|| EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			aIntent = new Intent(mCallerContext, XecureSmartVerifyVidWithXK.class);
		}
		aIntent.putExtra("xecure_smart_verify_vid_media_id_key", mMediaID);
		aIntent.putExtra("xecure_smart_verify_vid_data_key", mPassedCertData.getValueArray());
		mCallerContext.startActivityForResult(aIntent, 79000);
	}

	private void changePasswordCert() {
		Intent aIntent = null;
		// Password change is refused for this media ID with the not-supported dialog, the same
		// media ID copyCert refuses; otherwise the keypad choice matches verifyOwnerCert and the
		// result returns under 78000.
		if (mMediaID == 401) {
			alertNotSupport();
		} else {
			if (EnvironmentConfig.mBasicKeyUsage) {
				aIntent = new Intent(mCallerContext, XecureSmartChangePassword.class);
			} else if (EnvironmentConfig.mMTransKeyUsage) {
				aIntent = new Intent(mCallerContext, XecureSmartChangePasswordWithTransKey.class);
			} else if (EnvironmentConfig.mXecureKeypadFullViewUsage
					|| EnvironmentConfig.mXecureKeypadNormalViewUsage) {
				aIntent = new Intent(mCallerContext, XecureSmartChangePasswordWithXK.class);
			}
			aIntent.putExtra("xecure_smart_changepw_media_id_key", mMediaID);
			aIntent.putExtra("xecure_smart_changepw_data_key", mPassedCertData.getValueArray());
			mCallerContext.startActivityForResult(aIntent, 78000);
		}
	}

	private void verifyRoot() {
		// Only the subject RDN string is sent; the root-check activity gets no media ID and
		// returns no result.
		String aSubjectRdn = mPassedCertData.getValue(7);
		Intent aIntent = new Intent(mCallerContext, XecureSmartVerifyRoot.class);
		aIntent.putExtra("verify_root_cert_subject_rdn_key", aSubjectRdn);
		mCallerContext.startActivity(aIntent);

	}

	/**
	 * Public, unlike the other actions. Source and destination media IDs are fixed values rather
	 * than taken from mMediaID, and the result comes back under request code 120000.
	 */
	public void moveCert() {
		/* Activity Result Type Activity 를 호출한다. */
		Intent aIntent = null;
		if (EnvironmentConfig.mBasicKeyUsage) {
			aIntent = new Intent(mCallerContext, XecureSmartMoveCertificateToAppData.class);
		} else if (EnvironmentConfig.mMTransKeyUsage) {
			aIntent = new Intent(mCallerContext, XecureSmartMoveCertificateToAppDataWithTransKey.class);
		} else if (EnvironmentConfig.mXecureKeypadFullViewUsage
				|| EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			aIntent = new Intent(mCallerContext, XecureSmartMoveCertificateToAppDataWithXK.class);
		}
		aIntent.putExtra("mSrcMediaID", 101);
		aIntent.putExtra("mDstMediaID", 1401);
		aIntent.putExtra("sign_cert_password_selected_cert_data_key", mPassedCertData.getValueArray());
		mCallerContext.startActivityForResult(aIntent, 120000);
	}

	private void copyCert() {

		// Derives the copy target from the source: a source of 401 is refused, a source of 101
		// copies to 401, and any other source copies to 101. The starting values are overwritten
		// on every path that launches the copy.
		int aDstMediaID = 401;
		int aSrcMediaID = 401;
		if (mMediaID == 401) {
			alertNotSupport();
		} else {
			aSrcMediaID = mMediaID;
			if (aSrcMediaID != 101)
				aDstMediaID = 101;
			else
				aDstMediaID = 401;
			Intent aIntent = new Intent(mCallerContext, CopyCertificate.class);
			aIntent.putExtra("copy_cert_src_media_id_key", aSrcMediaID);
			aIntent.putExtra("copy_cert_dst_media_id_key", aDstMediaID);
			aIntent.putExtra("copy_cert_selected_cert_data_key", mPassedCertData.getValueArray());
			mCallerContext.startActivityForResult(aIntent, 110000);
		}
	}

	private void copyCertToICCard() {

		// Only the basic keypad and TransKey settings launch a copy activity; with only a Xecure
		// keypad view flag set, the click has no effect. Both branches pass the certificate data
		// and source media ID under request code 170000.
		if (EnvironmentConfig.mBasicKeyUsage) {
			Intent aIntent = new Intent(mCallerContext, CopyCertToICCard.class);
			aIntent.putExtra("sign_cert_password_selected_cert_data_key", mPassedCertData.getValueArray());
			aIntent.putExtra("copy_cert_src_media_id_key", mMediaID);
			mCallerContext.startActivityForResult(aIntent, 170000);
		}
		else if (EnvironmentConfig.mMTransKeyUsage) {
			Intent aIntent = new Intent(mCallerContext, CopyCertToICCardWithTranskey.class);
			aIntent.putExtra("sign_cert_password_selected_cert_data_key", mPassedCertData.getValueArray());
			aIntent.putExtra("copy_cert_src_media_id_key", mMediaID);
			mCallerContext.startActivityForResult(aIntent, 170000);
		}

	}

	private void copyCertToUsim() {

		// Three keypad variants with identical extras, the source media ID and certificate data,
		// each returning its result under request code 130000.
		if (EnvironmentConfig.mBasicKeyUsage) {
			Intent aIntent = new Intent(mCallerContext, CopyCertToUsim.class);
			aIntent.putExtra("mSrcMediaID", mMediaID);
			aIntent.putExtra("sign_cert_password_selected_cert_data_key", mPassedCertData.getValueArray());
			mCallerContext.startActivityForResult(aIntent, 130000);
		} else if (EnvironmentConfig.mMTransKeyUsage) {
			Intent aIntent = new Intent(mCallerContext, CopyCertToUsimWithTranskey.class);
			aIntent.putExtra("mSrcMediaID", mMediaID);
			aIntent.putExtra("sign_cert_password_selected_cert_data_key", mPassedCertData.getValueArray());
			mCallerContext.startActivityForResult(aIntent, 130000);
		} else if (EnvironmentConfig.mXecureKeypadFullViewUsage
				|| EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			Intent aIntent = new Intent(mCallerContext, CopyCertToUsimWithXK.class);
			aIntent.putExtra("mSrcMediaID", mMediaID);
			aIntent.putExtra("sign_cert_password_selected_cert_data_key", mPassedCertData.getValueArray());
			mCallerContext.startActivityForResult(aIntent, 130000);
		}

	}

	private void seeDetailUsimCert() {
		// Intent 를 생성하고 UsimCertSeeDetailInfo 액티비티를 시작한다.
		Intent aIntent = new Intent(mCallerContext, UsimCertSeeDetailInfo.class);

		// Unlike seeDetailCert, only the certificate data is passed, with no media ID.
		aIntent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
		mCallerContext.startActivity(aIntent);
	}

	private void deleteUsimCert() {
		// The SmartUsim handle is wrapped as a Parcelable so it can travel in the intent's extras.
		SmartUsimParcelable aSmartUsimParcelable = new SmartUsimParcelable(mSmartUsim);

		// Each keypad variant gets the list position, the wrapped handle and the certificate data,
		// and returns its result under request code 140000.
		if (EnvironmentConfig.mBasicKeyUsage) {
			Intent aIntent = new Intent(mCallerContext, UsimCertDelete.class);
			aIntent.putExtra("Position", mPosition); // 선택된 인증서가 USIM리스트중에서 몇번째
														// 인지를 가져옴
			aIntent.putExtra("SmartUsim", aSmartUsimParcelable);
			aIntent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
			mCallerContext.startActivityForResult(aIntent, 140000);

		} else if (EnvironmentConfig.mMTransKeyUsage) {
			Intent aIntent = new Intent(mCallerContext, UsimCertDeleteWithTranskey.class);
			aIntent.putExtra("Position", mPosition); // 선택된 인증서가 USIM리스트중에서 몇번째
														// 인지를 가져옴
			aIntent.putExtra("SmartUsim", aSmartUsimParcelable);
			aIntent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
			mCallerContext.startActivityForResult(aIntent, 140000);

		} else if (EnvironmentConfig.mXecureKeypadFullViewUsage
				|| EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			Intent aIntent = new Intent(mCallerContext, UsimCertDeleteWithXK.class);
			aIntent.putExtra("Position", mPosition); // 선택된 인증서가 USIM리스트중에서 몇번째
														// 인지를 가져옴
			aIntent.putExtra("SmartUsim", aSmartUsimParcelable);
			aIntent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
			mCallerContext.startActivityForResult(aIntent, 140000);
		}

	}

	private void verifyOwnerUsimCert() {
		SmartUsimParcelable aSmartUsimParcelable = new SmartUsimParcelable(mSmartUsim);
		// Same extras and keypad order as deleteUsimCert, with the result returned under request
		// code 150000.
		if (EnvironmentConfig.mBasicKeyUsage) {
			Intent aIntent = new Intent(mCallerContext, UsimCertVerifyOwner.class);
			aIntent.putExtra("Position", mPosition);
			aIntent.putExtra("SmartUsim", aSmartUsimParcelable);
			aIntent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
			mCallerContext.startActivityForResult(aIntent, 150000);

		} else if (EnvironmentConfig.mMTransKeyUsage) {
			Intent aIntent = new Intent(mCallerContext, UsimCertVerifyOwnerWithTranskey.class);
			aIntent.putExtra("Position", mPosition);
			aIntent.putExtra("SmartUsim", aSmartUsimParcelable);
			aIntent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
			mCallerContext.startActivityForResult(aIntent, 150000);

		} else if (EnvironmentConfig.mXecureKeypadFullViewUsage
				|| EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			Intent aIntent = new Intent(mCallerContext, UsimCertVerifyOwnerWithXK.class);
			aIntent.putExtra("Position", mPosition);
			aIntent.putExtra("SmartUsim", aSmartUsimParcelable);
			aIntent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
			mCallerContext.startActivityForResult(aIntent, 150000);
		}

	}

	/**
	 * Handled by the caller activity itself, cast to XecureSmartCertMgrUser; none of this class's
	 * stored fields are passed along.
	 */
	private void changePasswordUsimCert() {
		((XecureSmartCertMgrUser) mCallerContext).changePasswordUsimCert();
	}
}
