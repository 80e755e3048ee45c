package com.jx.jzmetronome.stubs.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jx.jzmetronome.common.behavior.ILoginBehavior;
import com.jx.jzmetronome.common.config.LoginConfig;
import com.jx.jzmetronome.common.retrofit.IStatusCallback;
import com.jx.jzmetronome.common.retrofit.RetrofitOkHttp;
import com.jx.jzmetronome.common.utils.UtilsUrlParam;

/**
 * STAND-IN for the login module's screen (a sign-in service, not rebuilt here), registered under
 * /login/LoginActivity. Signing in with a user id (field android.R.id.text1, button
 * android.R.id.button1) fills BeanUserInfo with the backend's user data for that id, calls the
 * ILoginBehavior registered through LoginConfig, and closes. An id the backend does not know
 * stays here with a toast.
 */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText userId = new EditText(this);
        userId.setId(android.R.id.text1);
        userId.setHint("用户ID");
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("登录");
        signIn.setOnClickListener(v -> signIn(userId.getText().toString()));
        root.addView(userId);
        root.addView(signIn);
        setContentView(root);
    }

    private void signIn(String u_id) {
        RetrofitOkHttp.getUserData(UtilsUrlParam.getGetUserDataParam(u_id), new IStatusCallback() {
            @Override
            public void success() {
                ILoginBehavior behavior = LoginConfig.getILoginBehavior();
                if (behavior != null) {
                    behavior.loginSuccess();
                }
                finish();
            }

            @Override
            public void error(String errorMessage) {
                Toast.makeText(LoginActivity.this, "登录失败：" + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
