/*
 * Tests my page and account settings as the member in MEMBER, against local servers restarted for
 * each test. myPage launches home, waits for the member's name and opens my page from the profile
 * layout; settings goes one step further to ModifyUserInfoActivity. member() scans the served
 * members for user_no 1002, so the tests assert what the server stored. The helpers type, answer,
 * alert and shownName come from LoginActivityTest. The tests cover liked contents in pages,
 * unlike, photo upload, a gallery without a path column, every settings change, logout, and
 * withdrawal with sign-up again.
 */
package kr.co.velnozo.app.screen.my;

import static kr.co.velnozo.app.VelnozoStart.follow;
import static kr.co.velnozo.app.VelnozoStart.launch;
import static kr.co.velnozo.app.VelnozoStart.nextStarted;
import static kr.co.velnozo.app.VelnozoStart.open;
import static kr.co.velnozo.app.VelnozoStart.runUntil;
import static kr.co.velnozo.app.VelnozoStart.texts;
import static kr.co.velnozo.app.screen.account.LoginActivityTest.alert;
import static kr.co.velnozo.app.screen.account.LoginActivityTest.answer;
import static kr.co.velnozo.app.screen.account.LoginActivityTest.shownName;
import static kr.co.velnozo.app.screen.account.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.file.Files;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.screen.IntroActivity;
import kr.co.velnozo.app.screen.account.LoginActivity;
import kr.co.velnozo.app.screen.account.UnWelcomeActivity;
import kr.co.velnozo.app.screen.account.WelcomeActivity;
import kr.co.velnozo.app.screen.home.HomeActivity;
import kr.co.velnozo.app.server.LocalServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyPageActivityTest {

    /** The data set's member with liked contents (seojun@velnozo.example, user_no 1002). */
    private static final String MEMBER = "a94be1c07d2f5c38";

    private Context mContext;
    private LocalServers mServers;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServers = LocalServers.start(mContext);
        // Set before myPage launches home, so home starts signed in as this member.
        ZumoSharedPreference.setString(mContext, "encryption_user_no", MEMBER);
    }

    @After
    public void tearDown() {
        mServers.close();
    }

    private JsonNode member() {
        // A linear scan that returns null when no member has that number, which the withdrawal
        // test relies on.
        for (JsonNode m : mServers.content.data().path("members")) {
            if (m.path("user_no").asText().equals("1002")) {
                return m;
            }
        }
        return null;
    }

    /** My page, opened from the home screen's menu. */
    private MyPageActivity myPage() throws Exception {
        Activity home = follow(launch(mContext));
        // the home screen has its member info before my page opens (a late answer would store the number again)
        shownName(home);
        home.findViewById(R.id.profile_layout).performClick();
        return open(home, MyPageActivity.class);
    }

    private static int shownPhoto(ImageView photo) {
        // Gives 0 when no drawable is set; otherwise gives the resource the drawable was created
        // from, so a photo loaded from a file differs from the placeholder.
        return photo.getDrawable() == null ? 0 : shadowOf(photo.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void myPageLikesPagedUnlikeAndPhotoUpload() throws Exception {
        MyPageActivity my = myPage();
        RecyclerView list = my.findViewById(R.id.recyclerView);
        // 32 rows are the 2 rows before the likes plus a first page of 30 likes.
        runUntil(() -> list.getAdapter().getItemCount() == 32);
        assertEquals(32, list.getAdapter().getItemCount());
        runUntil(() -> texts(list).contains("seojun@velnozo.example"));
        assertTrue(texts(list).containsAll(java.util.List.of("박서준", "seojun@velnozo.example", "겨울 빛 축제 30")));

        // the second page comes at the end of the list
        list.scrollToPosition(31);
        // Showing the last row, index 31, loads the next page: one more like, 33 rows and 31 likes
        // in all.
        runUntil(() -> list.getAdapter().getItemCount() == 33);
        assertEquals(33, list.getAdapter().getItemCount());

        // unlike the latest like
        list.scrollToPosition(0);
        runUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        // Row 2 is the first like row and holds the latest like, content 3330.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.likeButton).performClick();
        runUntil(() -> list.getAdapter().getItemCount() == 32);
        assertEquals(32, list.getAdapter().getItemCount());
        // One like fewer on the server, 31 to 30, and the list drops to 32 rows.
        assertEquals(30, mServers.content.data().at("/likes/1002").size());
        assertFalse(mServers.content.data().at("/likes/1002").toString().contains("3330"));

        // a photo picked from the gallery is uploaded and then shown instead of the default photo
        ImageView photo = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_imageView);
        int placeholder = shownPhoto(photo);
        // A nonzero value shows that the default photo came from a resource.
        assertNotEquals(0, placeholder);
        File picked = File.createTempFile("picked", ".png");
        // A small PNG is written to a real file, so the pick result points to a readable image.
        Files.write(picked.toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC"));
        // Granted before the click, so the click goes straight to the pick intent checked next.
        shadowOf(my.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_layout).performClick();
        Intent pick = nextStarted(my);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(my).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The row is looked up again on each poll, because it may be bound anew when the photo
        // changes.
        runUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && shownPhoto((ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_imageView)) != placeholder);
        photo = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_imageView);
        assertNotEquals(placeholder, shownPhoto(photo));
        picked.delete();
    }

    /** A gallery whose provider has no file path column. */
    public static class PathlessGallery extends ContentProvider {
        /**
         * Static, so the test can check afterwards that the app closed the cursor it was given.
         */
        static MatrixCursor sCursor;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has only an _id column and one row, so there is no file path to read.
            sCursor = new MatrixCursor(new String[]{"_id"});
            sCursor.addRow(new Object[]{1});
            return sCursor;
        }

        /**
         * Returning true makes the provider usable once it is registered.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void photoPickedWithoutAFilePathUploadsNothing() throws Exception {
        // Registered under the authority used in the URI at the pick result below.
        Robolectric.setupContentProvider(PathlessGallery.class, "pathless.gallery");
        MyPageActivity my = myPage();
        RecyclerView list = my.findViewById(R.id.recyclerView);
        runUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        shadowOf(my.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_layout).performClick();
        Intent pick = nextStarted(my);
        shadowOf(my).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pathless.gallery/images/1")));
        // The cursor is closed even though no path was found in it.
        assertTrue(PathlessGallery.sCursor.isClosed());
        // no upload starts, so no loading window is left waiting for one
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The account settings, opened from my page. */
    private ModifyUserInfoActivity settings() throws Exception {
        MyPageActivity my = myPage();
        RecyclerView list = my.findViewById(R.id.recyclerView);
        runUntil(() -> texts(list).contains("박서준"));
        // The edit link is in row 0, the header row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_profile_textView).performClick();
        ModifyUserInfoActivity settings = open(my, ModifyUserInfoActivity.class);
        runUntil(() -> texts(settings).contains("박서준"));
        return settings;
    }

    private static void confirm() {
        // The caller must first make sure a dialog with a positive button is the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_textView).performClick();
    }

    @Test
    public void accountSettingsRenamePasswordProfileSpecialCodeLogout() throws Exception {
        ModifyUserInfoActivity settings = settings();

        settings.findViewById(R.id.name_layout).performClick();
        Activity rename = open(settings, ChangeNameActivity.class);
        type(rename, R.id.name_editText, "박서진");
        rename.findViewById(R.id.complete_textView).performClick();
        runUntil(rename::isFinishing);
        // After the rename screen finishes and answer runs, settings shows the new name, and the
        // server has stored it.
        answer(settings, rename);
        assertTrue(texts(settings).contains("박서진"));
        assertEquals("박서진", member().path("name").asText());

        // a wrong current password is refused, the right one changes it
        settings.findViewById(R.id.change_pw_layout).performClick();
        Activity password = open(settings, ChangePasswordActivity.class);
        type(password, R.id.current_pw_editText, "sunday4walk5");
        type(password, R.id.new_pw_editText, "river7stone4");
        type(password, R.id.new_re_pw_editText, "river7stone4");
        password.findViewById(R.id.complete_textView).performClick();
        assertEquals("현재 비밀번호가 맞지 않습니다.", alert("현재 비밀번호가 맞지 않습니다."));
        confirm();
        // Only the current password is typed again; both new-password fields keep what was typed
        // before.
        type(password, R.id.current_pw_editText, "sunday4walks");
        password.findViewById(R.id.complete_textView).performClick();
        String changed = password.getString(R.string.changed_password_message);
        assertEquals(changed, alert(changed));
        confirm();
        assertTrue(password.isFinishing());
        assertEquals("river7stone4", member().path("password").asText());

        settings.findViewById(R.id.profile_layout).performClick();
        Activity profile = open(settings, ChangeProfileActivity.class);
        // Waits until the profile screen has loaded the stored birth year, 1988, so typing 1987 is
        // not overwritten.
        runUntil(() -> "1988".equals(((android.widget.TextView) profile.findViewById(R.id.birth_editText)).getText().toString()));
        type(profile, R.id.birth_editText, "1987");
        profile.findViewById(R.id.single_textView).performClick();
        profile.findViewById(R.id.complete_textView).performClick();
        runUntil(profile::isFinishing);
        answer(settings, profile);
        // The four fields are joined with slashes so one assertion checks them: year 1987, men_yn
        // 1, cupl_yn N after single was chosen, and child_yn Y.
        assertEquals("1987/1/N/Y", member().path("born_year").asText() + "/" + member().path("men_yn").asText() + "/"
                + member().path("cupl_yn").asText() + "/" + member().path("child_yn").asText());

        // an unknown special code is refused; a known one gives the grade, shown by the welcome screen
        settings.findViewById(R.id.special_layout).performClick();
        Activity special = open(settings, SpecialCodeActivity.class);
        type(special, R.id.first_special_editText, "VZFA");
        type(special, R.id.second_special_editText, "MILY");
        type(special, R.id.third_special_editText, "2025");
        special.findViewById(R.id.complete_textView).performClick();
        assertEquals("등록되지 않은 특별 코드입니다.", alert("등록되지 않은 특별 코드입니다."));
        confirm();
        // Only the third part changes, from 2025 to 2026, and the code is then accepted.
        type(special, R.id.third_special_editText, "2026");
        special.findViewById(R.id.complete_textView).performClick();
        Activity welcome = open(special, WelcomeActivity.class);
        assertTrue(texts(welcome).contains(welcome.getString(R.string.success_special_message, "패밀리")));
        answer(settings, special);
        // The accepted code sets the member's grade name on the server.
        assertEquals("패밀리 회원", member().path("user_grad_name").asText());

        // logout: back to the intro, then the login screen
        settings.findViewById(R.id.logout_layout).performClick();
        confirm();
        Activity intro = open(settings, IntroActivity.class);
        // Logout marks the member on the server and empties the stored member number, so intro
        // then forwards to login.
        assertEquals("Y", member().path("logout_yn").asText());
        assertEquals("", ZumoSharedPreference.getString(mContext, "encryption_user_no"));
        assertEquals(LoginActivity.class, follow(intro).getClass());
    }

    @Test
    public void withdrawnMemberIsGoneAndTheEmailFree() throws Exception {
        ModifyUserInfoActivity settings = settings();
        settings.findViewById(R.id.withdraw_textView).performClick();
        confirm();
        Activity goodbye = open(settings, UnWelcomeActivity.class);
        // Withdrawal removes the member record and the like list under 1002.
        assertNull(member());
        assertFalse(mServers.content.data().path("likes").has("1002"));

        goodbye.findViewById(R.id.next_textView).performClick();
        Activity login = follow(open(goodbye, IntroActivity.class));
        assertEquals(LoginActivity.class, login.getClass());
        login.findViewById(R.id.sign_up_textView).performClick();
        Activity signUp = open(login, kr.co.velnozo.app.screen.account.sign_up.SignUpActivity.class);
        type(signUp, R.id.name_editText, "박서준");
        type(signUp, R.id.email_editText, "seojun@velnozo.example");
        type(signUp, R.id.password_editText, "sunday4walks");
        signUp.findViewById(R.id.terms_checkBox).performClick();
        signUp.findViewById(R.id.next_layout).performClick();
        // Reaching the profile input screen shows that sign-up accepted the withdrawn member's
        // email.
        open(signUp, kr.co.velnozo.app.screen.account.information.ProfileInputActivity.class);
    }
}
