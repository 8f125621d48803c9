/*
 * Exercises the start screen from the launcher intent: saved credentials, login, its error cases,
 * visitor entry, auto-login and push binding, and registration. `SharedPrefUtilis` is the state
 * shared between app and tests. Login and registration set it, and later launches read the
 * credentials, auto-login flag and push token from it. Requests go to the harness's `server`,
 * whose user records show the token each account was sent with.
 */
package com.weldanor.chiesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.weldanor.chiesi.utils.SharedPrefUtilis;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, login, visitor, auto-login, push binding, register. */
public class LoginJobsTest extends AppHarness {

    private LoginActivity launch() {
        // The launcher intent comes from the manifest, so this also checks that `LoginActivity` is
        // the entry screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return start(LoginActivity.class, launcher);
    }

    private void type(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.user_password)).setText(password);
        click(login, R.id.member_login);
    }

    @Test
    public void startShowsLoginWithSavedCredentials() {
        SharedPrefUtilis.saveLoginInfo("zhangwei", "123456");
        LoginActivity login = launch();
        assertEquals("zhangwei", text(login, R.id.username));
        assertEquals("123456", text(login, R.id.user_password));
        assertNotNull(login.findViewById(R.id.visitor_login));
    }

    @Test
    public void loginOpensHomeAndTurnsAutoLoginOn() {
        LoginActivity login = launch();
        type(login, "zhangwei", "123456");
        // Login answers off the main thread; the auto-login flag turning on shows the answer was
        // handled.
        waitUntil(() -> SharedPrefUtilis.getAutoLogin());
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("张伟", app.getCurrentUser().getTrueName());
        assertEquals("张伟", app.readUser().getTrueName());
    }

    @Test
    public void loginRulesAndErrors() {
        LoginActivity login = launch();
        type(login, "zhangwei", "wrong");
        // A wrong password reaches the server and comes back as an alert dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("用户名或密码错误",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Clearing the last dialog keeps the empty-field check from reading the previous one. That
        // check is synchronous, so it happens before any request.
        ShadowAlertDialog.reset();
        type(login, "", "");
        assertEquals("用户名或密码不能为空",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, login stops at a toast.
        shadowOf(network).setActiveNetworkInfo(null);
        type(login, "zhangwei", "123456");
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitorOpensHome() throws Exception {
        LoginActivity login = launch();
        click(login, R.id.visitor_login);
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        // A visitor is stored as a user with id -1. Home then refuses notices with the visitor
        // tip.
        assertEquals(-1, app.readUser().getId());
        HomeActivity home = start(HomeActivity.class, (android.os.Bundle) null);
        click(home, R.id.notice);
        assertEquals(app.getString(R.string.visitor_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLoginGoesStraightHome() throws Exception {
        signIn("zhangwei");
        // A stored user plus the auto-login flag makes the login screen show its auto-login text
        // and go straight home.
        SharedPrefUtilis.saveAutoLogin(true);
        LoginActivity login = launch();
        assertTrue(AppHarness.shown(login.getWindow().getDecorView()).contains("正在自动登录"));
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
    }

    /** The push service's bind answer, handed to LoginActivity. */
    private static void bindPush(LoginActivity login) {
        // The token is saved as appid and channel_id joined by a comma, e.g. "app7,chan9"; user_id
        // is not part of it.
        login.onNewIntent(new Intent("bccsclient.action.RESPONSE")
                .putExtra("method", "method_bind").putExtra("errcode", 0)
                .putExtra("content", "{\"response_params\":{\"appid\":\"app7\","
                        + "\"channel_id\":\"chan9\",\"user_id\":\"u1\"}}"));
    }

    @Test
    public void pushBindIsSentAsLoginToken() {
        LoginActivity login = launch();
        bindPush(login);
        assertEquals("app7,chan9", SharedPrefUtilis.getToken());
        type(login, "zhangwei", "123456");
        waitUntil(() -> SharedPrefUtilis.getAutoLogin());
        assertEquals("app7,chan9", server.userByName("zhangwei").get("token"));
    }

    @Test
    public void registerChecksThenCreatesAccountAndOpensHome() {
        LoginActivity login = launch();
        bindPush(login);
        click(login, R.id.member_register);
        Intent intent = next(login);
        assertEquals(RegisterActivty.class.getName(), intent.getComponent().getClassName());
        RegisterActivty register = start(RegisterActivty.class, intent);
        // Ids are kept as strings only to fit the String array, and are parsed back to ints in the
        // loop.
        String[][] fields = {
                {"" + R.id.register_name, "wangfang1"}, {"" + R.id.register_psssword, "pass1234"},
                {"" + R.id.register_realname, "王芳"}, {"" + R.id.register_phone, "13712345678"},
                {"" + R.id.register_email, "wf@mail.example.com"}, {"" + R.id.register_hospital, "协和医院"},
                {"" + R.id.register_office, "心内科"}};
        for (String[] field : fields) {
            ((EditText) register.findViewById(Integer.parseInt(field[0]))).setText(field[1]);
        }
        ((EditText) register.findViewById(R.id.register_phone)).setText("123");
        click(register, R.id.register_btn);
        assertEquals("请输入正确的手机号",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) register.findViewById(R.id.register_phone)).setText("17712345678");
        click(register, R.id.register_btn);
        waitUntil(() -> register.isFinishing());
        // The new account gets the bound push token.
        assertEquals("app7,chan9", server.userByName("wangfang1").get("token"));
        assertEquals(HomeActivity.class.getName(), next(register).getComponent().getClassName());
        register.onBackPressed();
        // Back from registration starts the login screen again.
        assertTrue(next(register).getComponent().getClassName().endsWith("LoginActivity"));
    }
}
