package kr.co.velnozo.app.screen.account;

import static kr.co.velnozo.app.VelnozoStart.follow;
import static kr.co.velnozo.app.VelnozoStart.launch;
import static kr.co.velnozo.app.VelnozoStart.open;
import static kr.co.velnozo.app.VelnozoStart.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import kr.co.velnozo.app.R;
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
        mServers.close();
    }

    /** Hands the finished screen's result to the screen that started it. */
    static void answer(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The message of the shown alert once it has this text (or after the wait). */
    static String alert(String expected) throws InterruptedException {
        runUntil(() -> expected.equals(message()));
        return message();
    }

    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message_textView);
        return message == null ? "" : message.getText().toString();
    }

    static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** The member's name in the home screen's menu, once loaded. */
    static String shownName(Activity home) throws InterruptedException {
        TextView name = home.findViewById(R.id.name_textView);
        runUntil(() -> name.getText().length() > 0);
        return name.getText().toString();
    }

    private JsonNode member(String id) {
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
        signUp.findViewById(R.id.terms_checkBox).performClick();
        // an e-mail already taken is refused with the server's message
        signUp.findViewById(R.id.next_layout).performClick();
        assertEquals("이미 가입된 이메일입니다.", alert("이미 가입된 이메일입니다."));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_textView).performClick();

        type(signUp, R.id.email_editText, "haneul@gmial.com");
        signUp.findViewById(R.id.next_layout).performClick();

        // the mistyped domain is offered as gmail.com and taken
        AlertDialog domain = (AlertDialog) ShadowDialog.getLatestDialog();
        domain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileInputActivity profile = open(signUp, ProfileInputActivity.class);
        type(profile, R.id.birth_editText, "1996");
        profile.findViewById(R.id.female_textView).performClick();
        profile.findViewById(R.id.single_textView).performClick();
        profile.findViewById(R.id.no_children_textView).performClick();
        profile.findViewById(R.id.next_layout).performClick();
        runUntil(profile::isFinishing);

        JsonNode member = member("haneul@gmail.com");
        assertEquals("이하늘", member.path("name").asText());
        assertEquals("winter7sky2", member.path("password").asText());
        assertEquals("1996/2/N/N", member.path("born_year").asText() + "/" + member.path("men_yn").asText() + "/"
                + member.path("cupl_yn").asText() + "/" + member.path("child_yn").asText());
        answer(signUp, profile);
        answer(login, signUp);
        Activity welcome = open(login, WelcomeActivity.class);
        Activity home = open(welcome, HomeActivity.class);
        assertEquals("이하늘", shownName(home));
    }
}
