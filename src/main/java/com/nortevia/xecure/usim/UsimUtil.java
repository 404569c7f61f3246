/*
 * Builds a text list of the certificates held by a shared static SmartUsim and classifies each as
 * valid, due for update or expired from its end date. setUsim must run first, since
 * ConvertDreamCertToXS reads attributes through the static field and calls getCertStatus for each
 * index.
 */
package com.nortevia.xecure.usim;

import android.annotation.SuppressLint;

import com.privinex.smartusim.SmartUsim;
import com.nortevia.xecure.util.XSLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UsimUtil {

    public static final int Type_SIGN = 0;
    public static final int Type_Save_Cert = 1;
    public static final int Type_Del_Cert = 2;
    public static final int Type_Verify_VID = 3;
    public static final int Type_Change_Smart_Password = 4;
    public static final int USIM_FVIEW_USE_VID = 4;
    public static final int USIM_FVIEW_USE_PKCS1 = 8388608;
    public static boolean mSamrtUsimBindSwitch = true;
    private static SmartUsim mSmartUsim = null;
    
    public static void setUsim(SmartUsim pSmartUsim) {
        mSmartUsim = pSmartUsim;
    }
    
    /**
     * Each record is status, then attributes 9, 5, 7, 3, 4, 2 and 1, joined by "$" and ended by a
     * tab and newline; both date fields are normalised like the one getCertStatus parses. A count
     * of 0 skips the loop and returns null.
     */
    public static String ConvertDreamCertToXS(int pCertCount){
    	String aCertList = null;
    	
    	String FIELD_DELIMETER = "$";
		String RECORD_DELIMETER = "\t\n";

		for(int i=0; i < pCertCount; i++){
			aCertList += getCertStatus(i);
            aCertList += FIELD_DELIMETER;
            aCertList += mSmartUsim.getCertAttributes(i, 9);
            
            // Strip the "null" text produced by appending to the initial null list or a null attribute
            aCertList = aCertList.replaceAll("null", "");
			aCertList += FIELD_DELIMETER;
			aCertList += mSmartUsim.getCertAttributes(i, 5);		
			aCertList += FIELD_DELIMETER;
			aCertList += mSmartUsim.getCertAttributes(i, 7);
			aCertList += FIELD_DELIMETER;
			String aDateTemp = mSmartUsim.getCertAttributes(i, 3).replace("\ub144",  "-").replace("\uc77c",  "").replace("\uc6d4", "-").replaceAll(" ", "");
			aCertList += aDateTemp;
			aCertList += FIELD_DELIMETER;
			aDateTemp = mSmartUsim.getCertAttributes(i, 4).replace("\ub144",  "-").replace("\uc6d4", "-").replace("\uc77c",  "").replaceAll(" ", "");  
			aCertList += aDateTemp;
			aCertList += FIELD_DELIMETER;
			aCertList += mSmartUsim.getCertAttributes(i, 2);		
			aCertList += FIELD_DELIMETER;
			aCertList += mSmartUsim.getCertAttributes(i, 1);
			aCertList += RECORD_DELIMETER;
		}
    	
        return aCertList;
    }
    
    /**
     * Calendar.add keeps the day where it can and otherwise clamps it, so day 31 before a 30-day
     * month lands on day 30.
     */
    private static Date getNextMonth(Date pCurrentDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(pCurrentDate);
        cal.add(cal.MONTH, 1);
        return cal.getTime();
    }
    
    /**
     * Attribute 4 is reshaped to yyyy-MM-dd and parsed; a null SmartUsim or an unparsable date
     * reaches the catch, which logs and returns "2".
     */
    @SuppressLint("SimpleDateFormat")
	private static String getCertStatus(int pCertIndex){
    	String aCertStatus = null;
    	Date aCertValidToDate = null;
    	final String aCertVALID = "0";
    	final String aCertUPDATE = "1";
    	final String aCertEXPIRED = "2";
    	
    	if(mSmartUsim != null)
		{
    		aCertStatus = mSmartUsim.getCertAttributes(pCertIndex, 4);
    		
		}
		
		if(aCertStatus != null)
        { 
		    aCertStatus = aCertStatus.replace("\ub144",  "-").replace("\uc77c",  "").replace("\uc6d4", "-").replaceAll(" ", "");
        }
		
		SimpleDateFormat aTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			aCertValidToDate = aTimeFormat.parse(aCertStatus);
		} catch (Exception e) {
			XSLog.e(e.getMessage());
			return aCertEXPIRED;
		}
        
        // The parsed date is midnight of its day while now includes the time, so a certificate
        // reads "2" during its last listed day. An end date 20 days ahead is not after now plus
        // one month, giving "1"; 40 days ahead gives "0".
        Date aCurrentDate = new Date();
        int aDateCompare = aCertValidToDate.compareTo(aCurrentDate);
        
		if ( aDateCompare < 0 ){
        	aCertStatus = aCertEXPIRED;
        }
		else
		{
			// Valid for more than a month: normal, otherwise due for update
			Date aCompareDate = getNextMonth(aCurrentDate);
			if(aCertValidToDate.compareTo(aCompareDate) > 0)
			{
				aCertStatus = aCertVALID; 
			}
			else
			{
				aCertStatus = aCertUPDATE;
			}
		}
        
        return aCertStatus;
    }
}
