/*
 * Robolectric tests that drive the login, register and feedback screens the way a user would,
 * starting from the home screen's drawer. They check toasts, the user stored through BookDbUtils,
 * and the requests that ServerTest's server receives. open builds the home screen and keeps it in
 * home so closeHome can destroy it after each test; submit types into a screen's inputs and taps
 * its button. Server replies arrive later, so checks that depend on them wait with settleUntil.
 * Checks that a request was never sent compare the request log's size before and after settle.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordelor.changreader.ui.activity.FeedbackActivity;
import com.nordelor.changreader.ui.activity.HomePageActivity;
import com.nordelor.changreader.ui.activity.LoginActivity;
import com.nordelor.changreader.ui.activity.RegisterActivity;
import com.nordelor.changreader.utils.BookDbUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register and feedback, opened from the home screen's drawer. */
public class AccountJobsTest extends ServerTest {

    /**
     * Set by open and destroyed after each test; it stays null in tests that build their screens
     * directly.
     */
    private ActivityController<HomePageActivity> home;

    @After
    public void closeHome() {
        if (home != null) {
            home.destroy();
        }
    }

    @Test
    public void loginFromDrawerShowsNameAndLogoutClearsIt() throws Exception {
        LoginActivity login = open(LoginActivity.class, R.id.account_login_tv);
        // The name view is fetched before login, so the later checks show the already-open home
        // screen updating in place.
        TextView name = home.get().findViewById(R.id.account_display_name);
        submit(login, R.id.account_login_bt, "reader01", "read1234");
        assertTrue(settleUntil(login::isFinishing));
        assertEquals(str(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("reader01", BookDbUtils.getUser().getName());
        assertFalse(BookDbUtils.getUser().getToken().isEmpty());
        assertEquals("reader01", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        // A newly built home screen must also show the name, so the login is read back from what
        // was stored, not only pushed to the open screen.
        ActivityController<HomePageActivity> again = Robolectric.buildActivity(HomePageActivity.class).setup();
        assertEquals("reader01", ((TextView) again.get().findViewById(R.id.account_display_name)).getText().toString());
        again.destroy();

        TextView loginTv = home.get().findViewById(R.id.account_login_tv);
        assertEquals(str(R.string.logout_action_text), loginTv.getText().toString());
        // While logged in, the same drawer item logs out, but only once the confirmation dialog's
        // positive button is pressed.
        loginTv.performClick();
        confirm();
        assertNull(BookDbUtils.getUser());
        // Logout hides the name with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, name.getVisibility());
        assertEquals(str(R.string.login_action_text), loginTv.getText().toString());
        // After logout, the item starts LoginActivity again instead of asking to log out.
        loginTv.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
        LoginActivity login = open(LoginActivity.class, R.id.account_login_tv);
        // An empty password or an empty name is refused on the device with the same toast.
        submit(login, R.id.account_login_bt, "reader01", "");
        assertEquals(str(R.string.name_password_not_null), ShadowToast.getTextOfLatestToast());
        submit(login, R.id.account_login_bt, "", "read1234");
        assertEquals(str(R.string.name_password_not_null), ShadowToast.getTextOfLatestToast());
        // Counting the log, settling and counting again shows that neither refused submit reached
        // the server.
        int asked = server.requestLog().size();
        settle();
        assertEquals(asked, server.requestLog().size());

        submit(login, R.id.account_login_bt, "reader01", "wrong999");
        // This toast text comes from the server's reply, so the test waits for it. The screen then
        // stays open and no user is stored.
        assertTrue(settleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertNull(BookDbUtils.getUser());
        assertEquals(str(R.string.login_action_text),
                ((TextView) home.get().findViewById(R.id.account_login_tv)).getText().toString());
    }

    @Test
    public void registerReturnsTheNameToLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class, R.id.account_login_tv);
        login.findViewById(R.id.account_to_register).performClick();
        // LoginActivity starts RegisterActivity for a result. The same intent builds the register
        // screen and later delivers that result back to login.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        submit(register, R.id.account_register_bt, "newreader", "abcd1234", "abcd1234");
        assertTrue(settleUntil(register::isFinishing));
        assertEquals(str(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // receiveResult hands the register screen's result intent to login, which fills in the
        // name field. The password is typed next, and logging in with the new account must
        // succeed.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("newreader", ((TextView) login.findViewById(R.id.account_name)).getText().toString());

        ((TextView) login.findViewById(R.id.account_password)).setText("abcd1234");
        login.findViewById(R.id.account_login_bt).performClick();
        assertTrue(settleUntil(login::isFinishing));
        assertEquals("newreader", BookDbUtils.getUser().getName());
    }

    @Test
    public void registerChecksInOrderAndShowsTakenName() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int asked = server.requestLog().size();
        // Each row holds a name, a password, the repeated password and the name of the expected
        // string resource. Every row fixes one fault of the row before it, which proves the check
        // order: empty fields first, then mismatched passwords, then name length, then the
        // password rule. "short" with matching "12345678" fails on length. "longname1" passes
        // length but is refused for digits only, letters only, six characters, a symbol, and
        // seventeen characters.
        String[][] cases = {
                {"", "ab12", "xy", "name_password_not_null"},
                {"short", "abcd1234", "", "name_password_not_null"},
                {"short", "ab12", "xy", "password_not_same"},
                {"short", "12345678", "12345678", "name_not_length"},
                {"longname1", "12345678", "12345678", "password_not_match"},
                {"longname1", "abcdefgh", "abcdefgh", "password_not_match"},
                {"longname1", "abc123", "abc123", "password_not_match"},
                {"longname1", "abcd1234!", "abcd1234!", "password_not_match"},
                {"longname1", "abcd1234abcd12345", "abcd1234abcd12345", "password_not_match"},
        };
        for (String[] c : cases) {
            submit(register, R.id.account_register_bt, c[0], c[1], c[2]);
            // getIdentifier turns the row's resource name into its id. The assertion message names
            // the row that failed.
            int id = register.getResources().getIdentifier(c[3], "string", register.getPackageName());
            assertEquals(c[0] + "/" + c[1], str(id), ShadowToast.getTextOfLatestToast());
        }
        settle();
        assertEquals(asked, server.requestLog().size());

        // reader01 already exists on the server, so a valid form gets the server's taken-name
        // toast and the screen stays open.
        submit(register, R.id.account_register_bt, "reader01", "abcd1234", "abcd1234");
        assertTrue(settleUntil(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(register.isFinishing());
    }

    @Test
    public void feedbackNeedsBothFieldsThenSendsAndCloses() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, R.id.nav_feedback_tv);
        // Content without a contact, and a contact without content, both get the local toast.
        // After settle, the server's feedback list is still empty.
        submit(feedback, R.id.feedback_commit, "章节加载太慢", "");
        assertEquals("反馈内容或联系方式不能为空", ShadowToast.getTextOfLatestToast());
        submit(feedback, R.id.feedback_commit, "", "reader@example.com");
        assertEquals("反馈内容或联系方式不能为空", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(server.feedback().isEmpty());

        submit(feedback, R.id.feedback_commit, "章节加载太慢", "reader@example.com");
        assertTrue(settleUntil(feedback::isFinishing));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // server.feedback() holds the JSON bodies that were received, so both fields are checked
        // as they arrived.
        JsonObject sent = server.feedback().get(0);
        assertEquals("章节加载太慢", sent.get("content").getAsString());
        assertEquals("reader@example.com", sent.get("contact").getAsString());
    }

    /** Starts the home screen, taps the drawer item and starts the screen it asks for. */
    private <T extends Activity> T open(Class<T> screen, int drawerItem) {
        home = Robolectric.buildActivity(HomePageActivity.class).setup();
        home.get().findViewById(drawerItem).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the texts into the screen's inputs (login, register or feedback), in order, and taps. */
    private static void submit(Activity screen, int button, String... texts) {
        // The feedback screen has two inputs and the account screens have three. Passing fewer
        // texts than inputs leaves the remaining inputs unchanged.
        int[] inputs = screen instanceof FeedbackActivity
                ? new int[] {R.id.feedback_content, R.id.feedback_contact}
                : new int[] {R.id.account_name, R.id.account_password, R.id.account_password_again};
        for (int i = 0; i < texts.length; i++) {
            ((TextView) screen.findViewById(inputs[i])).setText(texts[i]);
        }
        screen.findViewById(button).performClick();
    }

    /**
     * Presses the positive button of the most recent dialog, so call it right after the tap that
     * opens one; CacheJobsTest uses it too.
     */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Reads a string resource from the application, for comparison with toasts and labels.
     */
    static String str(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
