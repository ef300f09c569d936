/*
 * Robolectric tests drive the account screens by typing into fields and clicking buttons. They
 * cover sign-in, registration with a verification code, password reset from the find-password path
 * and from settings, and the settings page's cache clearing, text pages and sign-out. Results are
 * checked through preference values read by pref, dialog text from dialogMessage, result codes and
 * the next started activity. StandInServer's request log lets a test prove that nothing was sent.
 * Helpers from StandInTest such as waitUntil, next and requestCode chain one screen to the next.
 */
package com.jalvavel.llniu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvavel.llniu.teacher.AboutOursActivity;
import com.jalvavel.llniu.teacher.FindPasswordActivity;
import com.jalvavel.llniu.teacher.ResetPasswordActivity;
import com.jalvavel.llniu.teacher.ResetPassword_velActivity;
import com.jalvavel.llniu.teacher.SetPasswordActivity;
import com.jalvavel.llniu.teacher.VerTelActivity;
import com.jalvavel.llniu.teacher.WriteVerActivity;

import com.jalvavel.llniu.teacher.LoginActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.teacher.SettingActivity;
import com.jalvavel.llniu.teacher.UserAgreementActivity;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends StandInTest {

    /**
     * Starts a fresh LoginActivity on each call, fills in phone and password and taps sign in; it
     * returns before any reply, so callers do their own waiting.
     */
    private LoginActivity tapSignIn(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phoneNum)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }

    @Test
    public void signInStoresTheSession() {
        // The phone is typed with spaces; the preference checks below expect it stored as 11 plain
        // digits.
        LoginActivity login = tapSignIn("138 0013 8000", "123456");
        waitUntil(login::isFinishing);
        assertEquals(272, shadowOf(login).getResultCode());
        assertFalse(pref("app_session_key").isEmpty());
        assertEquals("1001", pref("t_id"));
        assertEquals("13800138000", pref("teacher_phone"));
        assertEquals("2", pref("teacher_state"));
        assertEquals("13800138000", pref("phoneNum"));
        // The typed password must not appear in either stored value, even after passing through
        // Utils.getBase64.
        assertFalse(Utils.getBase64(pref("passWord")).contains("123456"));
        assertFalse(Utils.getBase64(pref("13800138000")).contains("123456"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = tapSignIn("13800138000", "wrong1");
        // The reply arrives asynchronously, so the test waits for the dialog before reading its
        // text.
        waitUntil(() -> dialogMessage() != null);
        assertEquals("密码错误", dialogMessage());
        assertFalse(login.isFinishing());
        // A failed sign-in must leave the session key empty.
        assertTrue(pref("app_session_key").isEmpty());
    }

    @Test
    public void badPhoneIsRefusedBeforeAnyRequest() {
        // Comparing the request log size before and after shows that local checks reject both
        // numbers without contacting the server.
        int logged = StandInServer.log().size();
        // This number has a wrong first digit; the next one has only 10 digits.
        tapSignIn("23800138000", "123456");
        assertEquals("手机号码错误", dialogMessage());
        tapSignIn("1380013800", "123456");
        assertEquals("手机号码错误", dialogMessage());
        assertEquals(logged, StandInServer.log().size());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** On WriteVerActivity: asks for a code, enters the one the server logged, and submits it. */
    private static void verify(WriteVerActivity write, String phone) {
        String code = requestCode(write.findViewById(R.id.id_register_ver_yan), phone);
        // Picks a wrong code that can never equal the real one, so the error path always runs
        // before the real code is entered.
        type(write, R.id.id_register_ver, code.equals("000000") ? "111111" : "000000");
        write.findViewById(R.id.id_register_submit).performClick();
        waitUntil(() -> "验证码错误".equals(dialogMessage()));
        // The error dialog must be closed before the field is retyped and submitted again.
        pressDialogOk();
        type(write, R.id.id_register_ver, code);
        write.findViewById(R.id.id_register_submit).performClick();
    }

    @Test
    public void registerANewTeacher() {
        // Granted before any screen starts; the test later expects android_id to be stored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        VerTelActivity verTel = Robolectric.setupActivity(VerTelActivity.class);
        type(verTel, R.id.id_register_tel, "13900139000");
        verTel.findViewById(R.id.id_register_next).performClick();
        WriteVerActivity write = next(verTel, WriteVerActivity.class);
        assertEquals("13900139000", ((TextView) write.findViewById(R.id.id_register_ver_tel)).getText().toString());
        verify(write, "13900139000");
        SetPasswordActivity set = next(write, SetPasswordActivity.class);
        // Five characters are refused as too short; the six-character password below is accepted.
        type(set, R.id.set_password, "abc12");
        set.findViewById(R.id.set_btn_login).performClick();
        assertEquals("你的输入密码太短", dialogMessage());
        pressDialogOk();
        type(set, R.id.set_password, "abc123");
        set.findViewById(R.id.set_btn_login).performClick();
        waitUntil(set::isFinishing);
        assertEquals(272, shadowOf(set).getResultCode());
        assertEquals("13900139000", pref("teacher_phone"));
        assertEquals("1", pref("teacher_state"));
        assertFalse(pref("app_session_key").isEmpty());
        assertFalse(pref("android_id").isEmpty());
    }

    @Test
    public void registeredPhoneIsSentToSignIn() {
        VerTelActivity verTel = Robolectric.setupActivity(VerTelActivity.class);
        type(verTel, R.id.id_register_tel, "13800138000");
        verTel.findViewById(R.id.id_register_next).performClick();
        waitUntil(() -> dialogMessage() != null);
        assertEquals("该手机号码已经注册，是否前去登录？", dialogMessage());
        pressDialogOk();
        // Confirming the dialog ends the screen with result 273 and saves the number for sign-in,
        // and no registration screen is opened.
        assertEquals(273, shadowOf(verTel).getResultCode());
        assertEquals("13800138000", pref("phoneNum"));
        assertNull(shadowOf(verTel).getNextStartedActivity());
    }

    /** Sets a new password on ResetPasswordActivity, then signs in with it. */
    private void resetAndSignIn(ResetPasswordActivity reset, String phone, String password) {
        type(reset, R.id.reset_password, password);
        reset.findViewById(R.id.reset_btn_login).performClick();
        // Waits for the reset screen to finish, then signs in with the new password to show that
        // the change took effect.
        waitUntil(reset::isFinishing);
        assertEquals(272, shadowOf(reset).getResultCode());
        assertEquals(phone, pref("teacher_phone"));
        LoginActivity login = tapSignIn(phone, password);
        waitUntil(login::isFinishing);
        assertEquals("13833334444", pref("teacher_phone"));
    }

    @Test
    public void forgottenPasswordIsReset() {
        FindPasswordActivity find = Robolectric.setupActivity(FindPasswordActivity.class);
        type(find, R.id.id_find_tel, "13833334445");
        find.findViewById(R.id.id_find_next).performClick();
        waitUntil(() -> dialogMessage() != null);
        // An unknown number first brings up the not-registered dialog; a registered number then
        // moves on to code entry.
        assertEquals("该手机号码未注册", dialogMessage());
        pressDialogOk();
        type(find, R.id.id_find_tel, "13833334444");
        find.findViewById(R.id.id_find_next).performClick();
        WriteVerActivity write = next(find, WriteVerActivity.class);
        verify(write, "13833334444");
        resetAndSignIn(next(write, ResetPasswordActivity.class), "13833334444", "newpass1");
    }

    @Test
    public void passwordIsChangedFromSettings() {
        // Seeds the phone number that the next screen shows masked, keeping the first three and
        // last four digits.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "phoneNum", "13833334444");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.setting_resetPassword).performClick();
        ResetPassword_velActivity vel = next(setting, ResetPassword_velActivity.class);
        assertEquals("138****4444", ((TextView) vel.findViewById(R.id.reset_phoneNum)).getText().toString());
        // Here the real code is entered at once, without the wrong-code round that verify uses.
        type(vel, R.id.reset_ver, requestCode(vel.findViewById(R.id.reset_ver_yan), "13833334444"));
        vel.findViewById(R.id.reset_submit).performClick();
        resetAndSignIn(next(vel, ResetPasswordActivity.class), "13833334444", "changed2");
    }

    @Test
    public void settingsClearTheCacheOpenTheTextsAndSignOut() throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), "llniu/cache");
        cache.mkdirs();
        // Writes 2048 zero bytes so the cache size reads exactly 2KB before clearing.
        Files.write(new File(cache, "update.apk").toPath(), new byte[2048]);
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "app_session_key", "token");
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "t_id", "1001");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        TextView size = setting.findViewById(R.id.setting_txt_cache);
        assertEquals("2KB", size.getText().toString());

        setting.findViewById(R.id.setting_cache).performClick();
        // Clearing removes the files but keeps the cache directory itself.
        assertEquals("0B", size.getText().toString());
        assertFalse(new File(cache, "update.apk").exists());
        assertTrue(cache.isDirectory());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(4, MyAppliction.getDaoConfig().getDbVersion());

        setting.findViewById(R.id.setting_aboutOurs).performClick();
        TextView about = next(setting, AboutOursActivity.class).findViewById(R.id.text_content);
        assertTrue(about.getText().length() > 0);
        setting.findViewById(R.id.setting_userprotocol).performClick();
        TextView agreement = next(setting, UserAgreementActivity.class).findViewById(R.id.text_content);
        assertTrue(agreement.getText().toString().startsWith("用户协议"));

        setting.findViewById(R.id.setting_buttn_exit).performClick();
        // Confirms the sign-out dialog, which must clear the session key and user id, open
        // LoginActivity and finish settings with result 272.
        pressDialogOk();
        assertEquals("", pref("app_session_key"));
        assertEquals("", pref("t_id"));
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertEquals(272, shadowOf(setting).getResultCode());
        assertTrue(setting.isFinishing());
    }
}
