/*
 * Validation and formatting helpers for form input and dates. The String-returning validators
 * (email, password, birth year) return an empty string when input passes, and otherwise a
 * localized message from string resources. The boolean helpers feed those validators; note that
 * checkEmpty means "has text". The date helpers convert between the compact yyyyMMdd form, display
 * forms and the current time. The two parsing helpers return their input unchanged when it cannot
 * be parsed.
 */
package kr.co.velnozo.app.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import kr.co.velnozo.app.R;

public class StringUtils {

    private static final String PASSWORD_REGEX =
            "(?=.*[a-zA-Z])(?=.*[^a-zA-Z0-9]?)(?=.*[0-9]).{8,150}";

    private static final String EMAIL_REGEX = "[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+";

    public static String checkEmailPattern(Context context, String email) {
        String message = "";
        if (TextUtils.isEmpty(email)) {
            return "";
        }

        if (Pattern.matches(EMAIL_REGEX, email.trim())) {
            String[] emailArray = email.split("@");
            if (emailArray != null && emailArray.length == 2) {
                String header = emailArray[0];
                String footer = emailArray[1];
                // A local part of up to 64 characters and a domain of up to 255 pass with no
                // message; anything longer gets the over-max message.
                if (header != null && header.length() <= 64 && footer != null && footer.length() <= 255) {

                } else {
                    message = context.getString(R.string.error_email_over_max);
                }
            }
        } else {
            message = context.getString(R.string.error_email);
        }

        return message;
    }

    public static String checkPassword(Context context, String password, String email) {
        String domain = null;
        if (email != null) {
            String[] emailArray = email.split("@");
            if (emailArray != null && emailArray.length > 0) {
                domain = emailArray[0];
            }
        }
        if (password != null && password.length() > 0 && domain != null) {
            // Checks run in order and the first failure wins: equality (ignoring case) with that
            // prefix or the whole email, then fewer than 10 characters, then the pattern, then a
            // listed sequence. A null or empty password, or a null email, skips every check.
            if (domain.equalsIgnoreCase(password) || email.equalsIgnoreCase(password)) {
                return context.getString(R.string.error_domain_password);
            } else if (password.length() < 10) {
                return context.getString(R.string.error_length_password);
            } else if (!isAlphaNumeric(password)) {
                return context.getString(R.string.error_alpha_numeric_password);
            } else if (isContinuous(context, password)) {
                return context.getString(R.string.error_continue_password);
            }
        }
        return "";

    }

    public static String checkPassword(Context context, String password) {
        if (password != null) {
            // Unlike the three-argument overload, the pattern is checked before the length. A
            // 7-character "abc1234" gets the alpha-numeric message because the pattern needs 8
            // characters. A 9-character "abcd12345" passes the pattern and gets the length message
            // instead.
            if (!isAlphaNumeric(password)) {
                return context.getString(R.string.error_alpha_numeric_password);
            } else if (password.length() < 10) {
                return context.getString(R.string.error_length_password);
            } else if (isContinuous(context, password)) {
                return context.getString(R.string.error_continue_password);
            }
        }
        return "";

    }


    public static boolean isAlphaNumeric(String password) {
        // Passes only text of 8 to 150 characters that contains at least one ASCII letter and at
        // least one digit; "abcdefgh" fails because it has no digit.
        return checkEmpty(password) && Pattern.matches(PASSWORD_REGEX, password);
    }

    public static boolean isContinuous(Context context, String password) {
        boolean result = true;
        if (checkEmpty(password)) {
            // Both arrays come from resources. The password is flagged as soon as its lowercased
            // form contains any alphabet entry, or its original form contains any number entry.
            // False is returned only when no entry appears.
            String[] strAlpha = context.getResources().getStringArray(R.array.validation_password_alphabet);
            String[] strNumber = context.getResources().getStringArray(R.array.validation_password_number);
            for (String alpha : strAlpha) {
                String lowerStr = password.toLowerCase();
                if (lowerStr.contains(alpha)) {
                    return result;
                }
            }

            for (String number : strNumber) {
                if (password.contains(number)) {
                    return result;
                }
            }
            result = false;
        }

        return result;
    }

    /**
     * True means non-null and non-empty, the opposite of TextUtils.isEmpty.
     */
    public static boolean checkEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * 특별코드 체크
     *
     * @param code
     * @return
     */
    public static boolean checkSpecialCode(String code) {
        return !StringUtils.checkEmpty(code) || code.length() == 12;
    }


    public static boolean checkTrue(String value) {

        // Only "y" or "Y" count as true; null, empty or any other text gives false.
        return !TextUtils.isEmpty(value) && value.equalsIgnoreCase("y");
    }

    public static boolean checkNumber(String str) {
        //숫자일 경우
        String regStr = "^[0-9]*$";
        // The '*' quantifier lets the empty string match, so "" counts as a number. checkBirth
        // calls this only after checkEmpty has ruled that case out.
        boolean isOk = str.matches(regStr);
        return isOk;
    }

    public static boolean checkAlphabet(String str) {
        //영어일 경우
        String regStr = "^[a-zA-Z]*$";
        boolean isOk = str.matches(regStr);
        return isOk;
    }

    /**
     * With current year Y, accepted years run from Y-99 to Y-15. Digit strings beyond int range
     * get the too-future message.
     */
    public static String checkBirth(Context context, String value) {

        String message = "";

        if (checkEmpty(value)) {

            int current = Calendar.getInstance().get(Calendar.YEAR);

            if (checkNumber(value)) {

                int year;
                try {
                    year = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return context.getString(R.string.error_birth_too_future);
                }

                // Boundary trace with current year Y: Y-100 is too old, Y-15 is the youngest
                // accepted year, Y-14 is too young, and Y+1 is too future.
                if (year <= current - 100) {
                    message = context.getString(R.string.error_birth_too_old);
                } else if (year > current) {
                    message = context.getString(R.string.error_birth_too_future);
                } else if (year >= current - 14) {
                    message = context.getString(R.string.error_birth_too_young);
                }

            } else {
                message = context.getString(R.string.error_birth_type);
            }
        } else {
            message = context.getString(R.string.error_birth);
        }
        return message;
    }

    /**
     * 긴 텍스트 안에서 일정 텍스트만 클릭 처리해줍니다.
     *
     * @param text
     * @param targetText
     * @param clickableSpan
     */
    public static SpannableStringBuilder addClickablePart(SpannableStringBuilder spannableStringBuilder, String text, String targetText, ClickableSpan clickableSpan) {

        // Offsets come from text, not from the builder, so text must equal the builder's content
        // for the span to land on the right characters. Only the first occurrence is marked, and a
        // missing target leaves the builder unchanged.
        int clickStartIndex = text.indexOf(targetText);

        if (clickStartIndex != -1) {
            spannableStringBuilder.setSpan(clickableSpan, clickStartIndex, clickStartIndex + targetText.length(), 0);
        }

        return spannableStringBuilder;
    }

    public static String getMonthDay(String sdate) {

        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            // SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls
            // over instead of failing; only unparseable text reaches the catch. The output keeps
            // leading zeros, so month 3 and day 5 give "03.05".
            date = format.parse(sdate);
        } catch (Exception e) {
            e.printStackTrace();
            return sdate;
        }

        Calendar setDate = Calendar.getInstance();
        setDate.setTime(date);

        SimpleDateFormat formatter = new SimpleDateFormat("MM.dd");
        sdate = formatter.format(setDate.getTime());

        return sdate;
    }

    public static String getDateFormatWithTime(long time) {
        Calendar setDate = Calendar.getInstance();
        setDate.setTimeInMillis(time);
        // Formats in the default time zone, producing the same yyyyMMdd form that getMonthDay
        // parses.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(setDate.getTime());
    }

    /**
     * 공지사항 날짜포맷 돌려주기 (yyyy-MM-dd hh:mm:ss -> yyyy-MM-dd)
     */
    public static String getNoticeDateFormat(@NonNull String sdate) {
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            // Unparseable input is returned unchanged, so a value already in yyyy-MM-dd form,
            // lacking the time part, passes straight through.
            date = format.parse(sdate);
        } catch (Exception e) {
            e.printStackTrace();
            return sdate;
        }

        Calendar setDate = Calendar.getInstance();
        setDate.setTime(date);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        sdate = formatter.format(setDate.getTime());

        return sdate;
    }

    /**
     * 현재시간 돌려주기
     *
     * @return
     */
    public static String getCurrentNotificationTime() {
        Calendar setDate = Calendar.getInstance();
        long time = System.currentTimeMillis();

        setDate.setTimeInMillis(time);

        // "오전" is AM and "오후" is PM. Hour 0 from Calendar.HOUR is shown as 12, and minutes are
        // zero-padded, so five past nine reads "9:05".
        int am = setDate.get(Calendar.AM_PM);
        int hour = setDate.get(Calendar.HOUR) == 0 ? 12 : setDate.get(Calendar.HOUR);
        int min = setDate.get(Calendar.MINUTE);
        String minute = (min < 10 ? "0" : "") + min;

        if (am == Calendar.AM) {
            return "오전" + " " + hour + ":" + minute;
        } else {
            return "오후" + " " + hour + ":" + minute;
        }
    }
}
