package kr.co.velnozo.app.enums;

public enum ToolBarType {
    /** No toolbar or ActionBar */
    NONE,
    /** Activity appears back button at home button[toolbar] position */
    INCLUDE_BACK,
    TITLE,
    CATEGORY
}
