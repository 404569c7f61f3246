/*
 * Splits a multi-record string into XDetailData objects of one data type, and each record then
 * goes through the XDetailData "$" split.
 */
package com.nortevia.xecure.util;

import java.util.ArrayList;

public class XDetailDataParser {

    private XDetailDataParser() {
    }

    public static ArrayList<XDetailData> parse(String aSource, int aDataType) {

    	ArrayList<XDetailData> aResult = new ArrayList<XDetailData>();
    	XDetailData aXDetailData;
    	
        // Records are separated by a tab followed by a newline. For example, "\t\nx$y\t\n" yields
        // "" and "x$y", and the empty piece is skipped.
        String[] aItem = aSource.split("\t\n");
        for ( int aIndexCount = 0; aIndexCount < aItem.length; aIndexCount++ ) {
        	if (!"".equals(aItem[aIndexCount])) {
        		aXDetailData = new XDetailData(aItem[aIndexCount], aDataType);
                aResult.add(aXDetailData);
        	}
        }

        return aResult;
    }

    /**
     * Same as above, but stamps each record with the media ID.
     */
    public static ArrayList<XDetailData> parse(String aSource, int aDataType, int aMediaID) {
    	
    	ArrayList<XDetailData> aResult = new ArrayList<XDetailData>();
    	XDetailData aXDetailData;
    	
        String[] aItem = aSource.split("\t\n");
        for ( int aIndexCount = 0; aIndexCount < aItem.length; aIndexCount++ ) {
        	if (!"".equals(aItem[aIndexCount])) {
        		aXDetailData = new XDetailData(aItem[aIndexCount], aDataType, aMediaID);
                aResult.add(aXDetailData);
        	}
        }

        return aResult;
    }
}
