/*
 * Holds shared keypad constants: the request code and extra key XKEditText uses to start the
 * keypad activity, the default input length, and the view type it compares to choose that
 * activity.
 */
package com.nortevia.xecurekeypad;

public class XKConstants {
	public static int XKKeypadRequestCode = 50000;
	public static String XKKeypadParcelableParams	= "KeypadParcelableParams";	
	public static int XKKeypadDefaultMaxLength = 100;	
	
	public static class XKViewType {
		public static final int XKViewTypeNormalView = 0;
		public static final int XKViewTypeFullView = 1;
	}
	
	public static class XKKeypadType {
		public static final int XKKeypadTypeNumber = 0;
		public static final int XKKeypadTypeQwerty = 1;
		
		public static final String NUMBER = "number";
		public static final String QWERTY = "qwertysmart";
	} 
	
	public static class XKKeypadError {
		public static final int MakeIndexError = 200000;
	}
}
