package kr.co.velnozo.app.enums;

public enum ActivityTransitionType {
    /** No specific transition */
    NONE,
    /** Slide in */
    SLIDE_IN,
    /** Fade */
    FADE_IN,
    /** Slide in vertically */
    SLIDE_UP,
    /** Detail view */
    DETAIL
}
