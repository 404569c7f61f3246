/*
 * Holds one set of push-option values as strings: an alarm type, nine option flags and a push
 * type. The constructor sets every field and only getters follow, so an instance cannot change
 * once it is built.
 */
package kr.co.gartetix.jpp.android;

public class JPPLibPushOptionData {
    private String alramtype; 
    private String option1yn;
    private String option2yn;
    private String option3yn;
    private String option4yn;
    private String option5yn;
    private String option6yn;
    private String option7yn;
    private String option8yn;
    private String option9yn;
    private String pushtype; 
    
    /**
     * Stores the arguments without checking them, so null or any string is kept as given; the
     * parameter order matches the option arguments of JPPLibHttpUtil.savePushOption, from
     * alramtype through pushtype.
     */
    public JPPLibPushOptionData(String alramtype, String option1yn, String option2yn, String option3yn, String option4yn, String option5yn, String option6yn, String option7yn, String option8yn, String option9yn, String pushtype) {
        super();
        this.alramtype = alramtype;
        this.option1yn = option1yn;
        this.option2yn = option2yn;
        this.option3yn = option3yn;
        this.option4yn = option4yn;
        this.option5yn = option5yn;
        this.option6yn = option6yn;
        this.option7yn = option7yn;
        this.option8yn = option8yn;
        this.option9yn = option9yn;
        this.pushtype = pushtype;
    }

    public String getAlramtype() {
        return alramtype;
    }
    public String getOption1yn() {
        return option1yn;
    }
    public String getOption2yn() {
        return option2yn;
    }
    public String getOption3yn() {
        return option3yn;
    }
    public String getOption4yn() {
        return option4yn;
    }
    public String getOption5yn() {
        return option5yn;
    }
    public String getOption6yn() {
        return option6yn;
    }
    public String getOption7yn() {
        return option7yn;
    }
    public String getOption8yn() {
        return option8yn;
    }
    public String getOption9yn() {
        return option9yn;
    }
    public String getPushtype() {
        return pushtype;
    }
    
}
