/*
 * Robolectric tests of the account login screen: remembered credentials, the effect of the
 * remember box, and refusal of empty fields or a wrong password.
 */
package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.JobTestSupport;
import com.caltario.medicalwasteapp.MainActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends JobTestSupport {

    @Test
    public void accountAndPasswordLogInAndAreRemembered() {
        // After the login helper runs, a fresh login screen shows both the account and the
        // password it used.
        login("zhuanyun");
        assertEquals("张转运", LoginEntity.getDataJson().getUserName());
        LoginActivity again = open(LoginActivity.class);
        assertEquals("zhuanyun", ((EditText) again.findViewById(R.id.et_login_account)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.et_login_password)).getText().toString());
        ((CheckBox) again.findViewById(R.id.cb_remember)).setChecked(false);
        // Unchecking the box on one screen is enough to clear the stored password, as a newly
        // opened screen shows.
        assertEquals("", ((EditText) open(LoginActivity.class).findViewById(R.id.et_login_password)).getText().toString());
    }

    @Test
    public void loginWithRememberUncheckedForgetsTheStoredPassword() {
        login("zhuanyun");
        LoginActivity again = open(LoginActivity.class);
        ((CheckBox) again.findViewById(R.id.cb_remember)).setChecked(false);
        // Logging in with the box unchecked still succeeds but stores an empty "pass".
        again.findViewById(R.id.btn_login_submit).performClick();
        awaitNext(again, MainActivity.class);
        assertEquals("", UtilPreferences.getString(RuntimeEnvironment.getApplication(), "pass"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.btn_login_submit).performClick();
        assertEquals("用户名、密码不能为空", toastText());
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhuanyun");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("wrong");
        login.findViewById(R.id.btn_login_submit).performClick();
        // The server's answer arrives asynchronously, so the test waits until the toast is no
        // longer the empty-fields one before checking its text.
        waitFor("the server's answer", () -> !"用户名、密码不能为空".equals(toastText()));
        assertEquals("账号或密码错误", toastText());
        // No activity was started, so a refused login stays on this screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
