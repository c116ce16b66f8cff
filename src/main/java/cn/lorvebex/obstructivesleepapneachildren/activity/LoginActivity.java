/*
 * Login screen. A tap on the login button sends the account and password to HttpUtil.login, whose
 * callback either shows a login error or stores the returned user in ConstantUtil.user and moves
 * to HomeActivity. Only the login button is wired to this activity's onClick.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.activity.home.HomeActivity;
import cn.lorvebex.obstructivesleepapneachildren.model.RegisterUser;
import cn.lorvebex.obstructivesleepapneachildren.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneachildren.util.HttpUtil;
import cn.lorvebex.obstructivesleepapneachildren.util.ToastUtil;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mAccount;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarIsBlack();
        setContentView(R.layout.activity_login);
        mAccount = findViewById(R.id.login_input_account);
        mPassword = findViewById(R.id.login_input_password);
        findViewById(R.id.login_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The account is trimmed, but the password is sent as typed, so any spaces in it count.
        HttpUtil.login(this, mAccount.getText().toString().trim(), mPassword.getText().toString(), new HttpUtil.CallBackRegister() {
            @Override
            public void getUser(RegisterUser user) {
                // A null user means the login failed; the screen stays open for another try.
                if (user == null) {
                    ToastUtil.showLoginError(LoginActivity.this);
                    return;
                }
                ConstantUtil.user = user;
                // 切换账号后登录：回到登录界面下的主界面，而不是再叠一个；它不再关闭自己
                ConstantUtil.thisActivityClose = false;
                startActivity(new Intent(LoginActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                // Finishing removes the login screen, so going back from the home screen does not
                // return to it.
                finish();
            }
        });
    }
}
