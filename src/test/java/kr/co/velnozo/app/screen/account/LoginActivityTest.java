/*
 * Robolectric tests of the account screens reached from the login screen: e-mail sign-up with
 * profile input, e-mail sign-in, finding the id and password, and sign-in through Facebook, Naver,
 * Google and Kakao, checked against the member data the local content server keeps. Each test
 * launches the app, follows it to the login screen, clicks through the screens, and hands each
 * finished screen's result back to its starter with answer, innermost first. The social sign-ins
 * read their account from JVM system properties the tests set, so tearDown clears all four besides
 * closing the servers.
 */
package kr.co.velnozo.app.screen.account;

import static kr.co.velnozo.app.VelnozoStart.follow;
import static kr.co.velnozo.app.VelnozoStart.launch;
import static kr.co.velnozo.app.VelnozoStart.open;
import static kr.co.velnozo.app.VelnozoStart.runUntil;
import static kr.co.velnozo.app.VelnozoStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.JsonNode;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.kakao.auth.Session;
import com.nhn.android.naverlogin.OAuthLogin;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.screen.account.find_id.FindIDActivity;
import kr.co.velnozo.app.screen.account.find_pw.FindPWActivity;
import kr.co.velnozo.app.screen.account.information.RequiredInfoActivity;
import kr.co.velnozo.app.screen.account.sign_in.SignInActivity;
import kr.co.velnozo.app.screen.account.information.ProfileInputActivity;
import kr.co.velnozo.app.screen.account.sign_up.SignUpActivity;
import kr.co.velnozo.app.screen.home.HomeActivity;
import kr.co.velnozo.app.server.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Context mContext;
    private LocalServers mServers;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServers = LocalServers.start(mContext);
    }

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so an account left set here would change what
        // the next test's social buttons do.
        System.clearProperty(LoginManager.ACCOUNT_PROPERTY);
        System.clearProperty(OAuthLogin.TOKEN_PROPERTY);
        System.clearProperty(SignInHubActivity.ACCOUNT_PROPERTY);
        System.clearProperty(Session.ACCOUNT_PROPERTY);
        mServers.close();
    }

    /** Hands the finished screen's result to the screen that started it. */
    public static void answer(Activity caller, Activity screen) {
        // The result is read only from a finishing screen and delivered through the intent that
        // started it, as if the screen had returned on its own.
        assertTrue(screen.isFinishing());
        // Called innermost first: in the sign-up paths an outer screen is expected to finish only
        // after the inner screen's result has reached it.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The message of the shown alert once it has this text (or after the wait). */
    public static String alert(String expected) throws InterruptedException {
        // Polls until the showing alert has exactly this text; returning the actual text lets the
        // caller's assertEquals show what was shown if the wait ran out.
        runUntil(() -> expected.equals(message()));
        return message();
    }

    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string stands for no dialog, a dismissed one, or one without the message view,
        // so the polling in alert never meets null.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message_textView);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Sets the text directly; text change listeners still run, and the checks on the next button's
     * enabled state depend on that.
     */
    public static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** The member's name in the home screen's menu, once loaded. */
    public static String shownName(Activity home) throws InterruptedException {
        TextView name = home.findViewById(R.id.name_textView);
        // The name comes from a server answer, so the wait ends once any text is shown.
        runUntil(() -> name.getText().length() > 0);
        return name.getText().toString();
    }

    private JsonNode member(String id) {
        // Linear search of the server's members by their id field; null when none matches, and a
        // missing members array iterates as empty.
        for (JsonNode m : mServers.content.data().path("members")) {
            if (m.path("id").asText().equals(id)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void emailSignUpReachesHomeWithTheNewName() throws Exception {
        Activity login = follow(launch(mContext));
        login.findViewById(R.id.sign_up_textView).performClick();
        SignUpActivity signUp = open(login, SignUpActivity.class);
        type(signUp, R.id.name_editText, "이하늘");
        type(signUp, R.id.email_editText, "minji@velnozo.example");
        type(signUp, R.id.password_editText, "winter7sky2");
        // The terms box is ticked before the first submit, so the refusal that follows comes from
        // the server's e-mail check.
        signUp.findViewById(R.id.terms_checkBox).performClick();
        // an e-mail already taken is refused with the server's message
        signUp.findViewById(R.id.next_layout).performClick();
        assertEquals("이미 가입된 이메일입니다.", alert("이미 가입된 이메일입니다."));
        // Dismisses the refusal so that the next latest dialog is the domain suggestion.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_textView).performClick();

        type(signUp, R.id.email_editText, "haneul@gmial.com");
        signUp.findViewById(R.id.next_layout).performClick();

        // the mistyped domain is offered as gmail.com and taken
        AlertDialog domain = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the suggestion replaces the typed e-mail and moves on to the profile screen.
        domain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileInputActivity profile = open(signUp, ProfileInputActivity.class);
        type(profile, R.id.birth_editText, "1996");
        profile.findViewById(R.id.female_textView).performClick();
        profile.findViewById(R.id.single_textView).performClick();
        profile.findViewById(R.id.no_children_textView).performClick();
        // Birth year, female, single and no children complete the profile; submitting saves the
        // member at the server, after which the screen finishes.
        profile.findViewById(R.id.next_layout).performClick();
        runUntil(profile::isFinishing);

        // The member is stored under the corrected address, not the typed one.
        JsonNode member = member("haneul@gmail.com");
        assertEquals("이하늘", member.path("name").asText());
        assertEquals("winter7sky2", member.path("password").asText());
        // The four fields joined in one string: born_year 1996, men_yn 2 for the female choice,
        // cupl_yn N for single, child_yn N for no children.
        assertEquals("1996/2/N/N", member.path("born_year").asText() + "/" + member.path("men_yn").asText() + "/"
                + member.path("cupl_yn").asText() + "/" + member.path("child_yn").asText());
        // With both results handed back, the login screen starts the welcome screen, which leads
        // to home.
        answer(signUp, profile);
        answer(login, signUp);
        Activity welcome = open(login, WelcomeActivity.class);
        Activity home = open(welcome, HomeActivity.class);
        assertEquals("이하늘", shownName(home));
    }

    @Test
    public void emailSignInReachesHomeAndTheNextStartToo() throws Exception {
        Activity login = follow(launch(mContext));
        login.findViewById(R.id.email_textView).performClick();
        SignInActivity signIn = open(login, SignInActivity.class);
        type(signIn, R.id.email_editText, "minji@velnozo.example");
        // A wrong password first, differing only in its last digit; the server's refusal is shown.
        type(signIn, R.id.password_editText, "weekend2go8");
        signIn.findViewById(R.id.next_layout).performClick();
        assertEquals("아이디 또는 비밀번호를 확인해 주세요.", alert("아이디 또는 비밀번호를 확인해 주세요."));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_textView).performClick();

        type(signIn, R.id.password_editText, "weekend2go7");
        signIn.findViewById(R.id.next_layout).performClick();
        // The sign-in screen finishes once the server accepts; its result makes the login screen
        // open home.
        runUntil(signIn::isFinishing);
        answer(login, signIn);
        assertEquals("김민지", shownName(open(login, HomeActivity.class)));
        // A fresh launch is expected to open home directly, so the sign-in was kept in the
        // preferences.
        open(launch(mContext), HomeActivity.class);
    }

    /** The sign-in screen closed before the server answers: the sign-in is still kept, nothing crashes. */
    @Test
    public void signInScreenClosedBeforeTheAnswer() throws Exception {
        Activity login = follow(launch(mContext));
        login.findViewById(R.id.email_textView).performClick();
        SignInActivity signIn = open(login, SignInActivity.class);
        type(signIn, R.id.email_editText, "minji@velnozo.example");
        type(signIn, R.id.password_editText, "weekend2go7");
        signIn.findViewById(R.id.next_layout).performClick();
        // Destroying the screen right after the click leaves the server's answer to arrive with no
        // live screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(signIn);
        // user_number is written when the answer is handled, so its appearance marks the end of
        // the sign-in.
        runUntil(() -> !ZumoSharedPreference.getString(mContext, "user_number").isEmpty());
        // The stored encryption_user_no must equal the member's value in the server data.
        assertEquals(member("minji@velnozo.example").path("encryption_user_no").asText(),
                ZumoSharedPreference.getString(mContext, "encryption_user_no"));
    }

    @Test
    public void findIdAndPasswordFromSignIn() throws Exception {
        Activity login = follow(launch(mContext));
        login.findViewById(R.id.email_textView).performClick();
        SignInActivity signIn = open(login, SignInActivity.class);
        signIn.findViewById(R.id.find_id_textView).performClick();
        Activity findId = open(signIn, FindIDActivity.class);
        type(findId, R.id.name_editText, "김민지");
        type(findId, R.id.birth_editText, "1991");
        findId.findViewById(R.id.female_textView).performClick();
        findId.findViewById(R.id.next_layout).performClick();
        // The expected alert is the result format string filled with the member's e-mail.
        String ids = findId.getString(R.string.find_id_result_message, "minji@velnozo.example");
        assertEquals(ids, alert(ids));

        signIn.findViewById(R.id.find_pw_textView).performClick();
        Activity findPw = open(signIn, FindPWActivity.class);
        type(findPw, R.id.name_editText, "김민지");
        type(findPw, R.id.email_editText, "minji@velnozo.example");
        findPw.findViewById(R.id.next_layout).performClick();
        String sent = findPw.getString(R.string.send_temporary_password);
        assertEquals(sent, alert(sent));
        // the member's password is now the one mailed to the member
        JsonNode mail = mServers.content.data().at("/outbox/0");
        assertEquals("minji@velnozo.example", mail.path("to").asText());
        assertEquals("임시 비밀번호: " + member("minji@velnozo.example").path("password").asText(), mail.path("text").asText());
    }

    @Test
    public void snsSignInWithEachStandIn() throws Exception {
        // Facebook, a new account: the required info comes prefilled, then the profile, welcome and home
        System.setProperty(LoginManager.ACCOUNT_PROPERTY, "fb7001,sora@velnozo.example,한소라,http://fb.example/sora.jpg");
        Activity login = follow(launch(mContext));
        login.findViewById(R.id.facebook_textView).performClick();
        RequiredInfoActivity required = open(login, RequiredInfoActivity.class);
        // Name and e-mail arrive prefilled from that account.
        assertEquals("한소라", ((TextView) required.findViewById(R.id.name_editText)).getText().toString());
        assertEquals("sora@velnozo.example", ((TextView) required.findViewById(R.id.email_editText)).getText().toString());
        required.findViewById(R.id.terms_checkBox).performClick();
        required.findViewById(R.id.next_layout).performClick();
        ProfileInputActivity profile = open(required, ProfileInputActivity.class);
        type(profile, R.id.birth_editText, "2000");
        profile.findViewById(R.id.female_textView).performClick();
        profile.findViewById(R.id.couple_textView).performClick();
        profile.findViewById(R.id.no_children_textView).performClick();
        // The special code is typed in three parts; with it, the welcome screen shows a grade
        // greeting.
        type(profile, R.id.first_special_editText, "VZFA");
        type(profile, R.id.second_special_editText, "MILY");
        type(profile, R.id.third_special_editText, "2026");
        profile.findViewById(R.id.next_layout).performClick();
        runUntil(profile::isFinishing);
        JsonNode member = member("sora@velnozo.example");
        // Worked: tag F for the Facebook path, serial fb7001 from the account, birth year 2000 and
        // cupl_yn Y for the couple choice.
        assertEquals("F fb7001 2000 Y", member.path("out_auth_tag").asText() + " " + member.path("out_auth_serial_no").asText() + " "
                + member.path("born_year").asText() + " " + member.path("cupl_yn").asText());
        answer(required, profile);
        answer(login, required);
        // with the special code given, the welcome names the member's grade
        Activity welcome = open(login, WelcomeActivity.class);
        // The welcome texts must hold both the grade greeting and the welcome title.
        assertTrue(texts(welcome).containsAll(java.util.List.of("패밀리 회원님,", welcome.getString(R.string.welcome_title))));
        assertEquals("한소라", shownName(open(welcome, HomeActivity.class)));

        // Naver, an account whose e-mail is a member's: joined to that member, home at once
        ZumoSharedPreference.clearAll(mContext);
        System.setProperty(OAuthLogin.TOKEN_PROPERTY, "naver-token-1");
        // Registers the Naver token with a profile whose e-mail is an existing member's.
        mServers.naver.account("naver-token-1", "nv42", "minji@velnozo.example", "김민지", "");
        login = open(launch(mContext), LoginActivity.class);
        login.findViewById(R.id.naver_textView).performClick();
        assertEquals("김민지", shownName(open(login, HomeActivity.class)));

        // Google, the Facebook member's e-mail again: home
        ZumoSharedPreference.clearAll(mContext);
        // This Google account's e-mail is the one the Facebook sign-up created, so the sign-in
        // finds that member.
        System.setProperty(SignInHubActivity.ACCOUNT_PROPERTY, "g55,sora@velnozo.example,소라,한,");
        login = open(launch(mContext), LoginActivity.class);
        login.findViewById(R.id.google_textView).performClick();
        // The Google sign-in opens its account screen, whose result must be handed back before
        // home opens.
        Activity chooser = open(login, SignInHubActivity.class);
        answer(login, chooser);
        assertEquals("한소라", shownName(open(login, HomeActivity.class)));

        // Kakao, cancelled: the login screen stays
        ZumoSharedPreference.clearAll(mContext);
        login = open(launch(mContext), LoginActivity.class);
        // No Kakao account property is set, which the sign-in treats as a cancel.
        login.findViewById(R.id.kakao_textView).performClick();
        // Running the pending main-thread work lets any reaction to the click happen before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Still three members: none of the attempts since the Facebook sign-up added one.
        assertEquals(3, mServers.content.data().path("members").size());

        // Naver, cancelled on the same screen: it stays and says why
        System.clearProperty(OAuthLogin.TOKEN_PROPERTY);
        login.findViewById(R.id.naver_textView).performClick();
        // Without a token the Naver sign-in reports user_cancel, and the login screen shows it as
        // an alert.
        assertEquals("user_cancel", alert("user_cancel"));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Kakao again on the same screen, with an account: the required info once; after the sign-up,
        // with that screen gone, a later Kakao sign-in goes home
        System.setProperty(Session.ACCOUNT_PROPERTY, "8801,yuna@velnozo.example,윤유나,");
        login.findViewById(R.id.kakao_textView).performClick();
        required = open(login, RequiredInfoActivity.class);
        // Nothing further is started from the login screen: one click opens the required-info
        // screen once.
        assertNull(shadowOf(login).getNextStartedActivity());
        required.findViewById(R.id.terms_checkBox).performClick();
        required.findViewById(R.id.next_layout).performClick();
        profile = open(required, ProfileInputActivity.class);
        type(profile, R.id.birth_editText, "1995");
        profile.findViewById(R.id.female_textView).performClick();
        profile.findViewById(R.id.single_textView).performClick();
        profile.findViewById(R.id.no_children_textView).performClick();
        profile.findViewById(R.id.next_layout).performClick();
        runUntil(profile::isFinishing);
        answer(required, profile);
        answer(login, required);
        // The login screen is destroyed after the sign-up, so the later Kakao sign-in runs on a
        // new login screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(login);
        ZumoSharedPreference.clearAll(mContext);
        login = open(launch(mContext), LoginActivity.class);
        // The Kakao account now belongs to a member, so the sign-in goes straight home.
        login.findViewById(R.id.kakao_textView).performClick();
        assertEquals("윤유나", shownName(open(login, HomeActivity.class)));
    }

    @Test
    public void naverSignInWhoseProfileIsRefused() throws Exception {
        // the profile API does not know the Naver token: the login screen stays and shows the refusal
        System.setProperty(OAuthLogin.TOKEN_PROPERTY, "naver-token-unknown");
        Activity login = follow(launch(mContext));
        login.findViewById(R.id.naver_textView).performClick();
        String refusal = "{\"resultcode\":\"024\",\"message\":\"Authentication failed\"}";
        // The alert shows the profile API's error body exactly as received.
        assertEquals(refusal, alert(refusal));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The error shown under a field once the focus leaves it. */
    private static String fieldError(Activity screen, int field, String text, int error) {
        type(screen, field, text);
        screen.findViewById(field).requestFocus();
        // Focusing the field and then the name field makes the field lose focus, which runs its
        // check; for the name field itself focus would not move.
        screen.findViewById(R.id.name_editText).requestFocus();
        TextView shown = screen.findViewById(error);
        // An error view that is not visible counts as no error.
        return shown.getVisibility() == android.view.View.VISIBLE ? shown.getText().toString() : "";
    }

    @Test
    public void signUpFieldRules() throws Exception {
        Activity login = follow(launch(mContext));
        login.findViewById(R.id.sign_up_textView).performClick();
        SignUpActivity signUp = open(login, SignUpActivity.class);

        // a name over 20 bytes is not taken
        type(signUp, R.id.name_editText, "이하늘");
        // Twelve syllables are over 20 bytes; the field keeps the earlier three-syllable text and
        // shows the error.
        type(signUp, R.id.name_editText, "이하늘이하늘이하늘이하늘");
        assertEquals("이하늘", ((TextView) signUp.findViewById(R.id.name_editText)).getText().toString());
        assertEquals(signUp.getString(R.string.error_name_over_20_bytes),
                ((TextView) signUp.findViewById(R.id.name_error_textView)).getText().toString());

        assertEquals(signUp.getString(R.string.error_email), fieldError(signUp, R.id.email_editText, "haneul@", R.id.email_error_textView));
        assertEquals("", fieldError(signUp, R.id.email_editText, "haneul@velnozo.example", R.id.email_error_textView));
        // Pairs of a password and the name of the string resource its error should show, empty
        // where the password is accepted.
        String[][] passwords = {{"haneul", "error_domain_password"}, {"winter7sky", ""}, {"winter7", "error_length_password"},
                {"winterskyblue", "error_alpha_numeric_password"}, {"winter123sky", "error_continue_password"}};
        for (String[] rule : passwords) {
            // Resolves the resource by name at run time; the password is the assertion message, so
            // a failure names its case.
            String expected = rule[1].isEmpty() ? "" : signUp.getString(signUp.getResources().getIdentifier(rule[1], "string", signUp.getPackageName()));
            assertEquals(rule[0], expected, fieldError(signUp, R.id.password_editText, rule[0], R.id.password_error_textView));
            // The next button is enabled only while the last password typed was accepted.
            assertEquals(rule[0], rule[1].isEmpty(), signUp.findViewById(R.id.next_layout).isEnabled());
        }

        // the terms unticked: no check at the server
        signUp.findViewById(R.id.next_layout).performClick();
        assertEquals(signUp.getString(R.string.error_terms_and_condition), alert(signUp.getString(R.string.error_terms_and_condition)));
        // No screen is started while the terms are unticked.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void signInFindIdAndFindPasswordRules() throws Exception {
        Activity login = follow(launch(mContext));
        login.findViewById(R.id.email_textView).performClick();
        SignInActivity signIn = open(login, SignInActivity.class);
        type(signIn, R.id.email_editText, "minji@velnozo.example");
        // The next button needs both fields filled; emptying the e-mail later disables it again.
        assertFalse(signIn.findViewById(R.id.next_layout).isEnabled());
        type(signIn, R.id.password_editText, "weekend2go7");
        assertTrue(signIn.findViewById(R.id.next_layout).isEnabled());
        type(signIn, R.id.email_editText, "");
        assertFalse(signIn.findViewById(R.id.next_layout).isEnabled());

        // find id: a birth year of four digits and a gender are needed; nobody matching is the server's refusal
        signIn.findViewById(R.id.find_id_textView).performClick();
        Activity findId = open(signIn, FindIDActivity.class);
        type(findId, R.id.name_editText, "김민지");
        type(findId, R.id.birth_editText, "91");
        findId.findViewById(R.id.female_textView).performClick();
        // A two-digit birth year keeps the button disabled even with a gender chosen.
        assertFalse(findId.findViewById(R.id.next_layout).isEnabled());
        type(findId, R.id.birth_editText, "1991");
        // With the male choice no member matches, and the server's refusal text is shown.
        findId.findViewById(R.id.male_textView).performClick();
        findId.findViewById(R.id.next_layout).performClick();
        assertEquals("일치하는 회원 정보가 없습니다.", alert("일치하는 회원 정보가 없습니다."));

        // find password: both fields needed; a name that is not the e-mail's member is refused, the password kept
        signIn.findViewById(R.id.find_pw_textView).performClick();
        Activity findPw = open(signIn, FindPWActivity.class);
        type(findPw, R.id.email_editText, "minji@velnozo.example");
        // Only the e-mail filled: the button stays disabled.
        assertFalse(findPw.findViewById(R.id.next_layout).isEnabled());
        type(findPw, R.id.name_editText, "박서준");
        findPw.findViewById(R.id.next_layout).performClick();
        assertEquals("일치하는 회원 정보가 없습니다.", alert("일치하는 회원 정보가 없습니다."));
        // The refused request left the stored password unchanged.
        assertEquals("weekend2go7", member("minji@velnozo.example").path("password").asText());
    }
}
