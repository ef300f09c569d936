package com.jalvavel.llniu;

import android.widget.EditText;

import com.jalvavel.llniu.teacher.LoginActivity;
import com.jalvavel.llniu.teacher.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends StandInTest {

    private LoginActivity signIn(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phoneNum)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }

    @Test
    public void signInStoresTheSession() {
        LoginActivity login = signIn("138 0013 8000", "123456");
        waitUntil(login::isFinishing);
        assertEquals(272, shadowOf(login).getResultCode());
        assertFalse(pref("app_session_key").isEmpty());
        assertEquals("1001", pref("t_id"));
        assertEquals("13800138000", pref("teacher_phone"));
        assertEquals("2", pref("teacher_state"));
        assertEquals("13800138000", pref("phoneNum"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = signIn("13800138000", "wrong1");
        waitUntil(() -> dialogMessage() != null);
        assertEquals("密码错误", dialogMessage());
        assertFalse(login.isFinishing());
        assertTrue(pref("app_session_key").isEmpty());
    }

    @Test
    public void badPhoneIsRefusedBeforeAnyRequest() {
        int logged = StandInServer.log().size();
        signIn("23800138000", "123456");
        assertEquals("手机号码错误", dialogMessage());
        signIn("1380013800", "123456");
        assertEquals("手机号码错误", dialogMessage());
        assertEquals(logged, StandInServer.log().size());
    }
}
