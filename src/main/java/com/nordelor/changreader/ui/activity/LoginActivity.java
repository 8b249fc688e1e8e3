/*
 * Signs a user in. The login button reads the account name and password and rejects empty input
 * locally. Otherwise it shows progress and hands a LoginUser to LoginPresenter, whose reply comes
 * back through showLoginResult. On success the name, the password and the returned token are saved
 * with BookDbUtils, a TextEvent carrying the name is posted, and the page closes. The register
 * link opens RegisterActivity for a result, and a successful registration fills in the new account
 * name. showLoginResult, showError and showMessage each hide the progress bar.
 */
package com.nordelor.changreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.bean.LoginInfo;
import com.nordelor.changreader.bean.LoginUser;
import com.nordelor.changreader.contract.LoginContract;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.event.TextEvent;
import com.nordelor.changreader.presenter.LoginPresenter;
import com.nordelor.changreader.utils.BookDbUtils;
import com.nordelor.changreader.utils.ToastUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginContract.View {

    private TextView accountNameView, registerLink;
    private EditText passwordView;
    private Button loginButton;
    /**
     * Copied from the inputs when login is tapped, so showLoginResult saves exactly the submitted
     * values.
     */
    private String accountName, password;
    private LoginPresenter loginPresenter;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initToolbar() {
        toolbar.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.rank_list_back_menu_icon));
        toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportActionBar().setTitle(R.string.activity_login_title);
    }

    @Override
    public void initViews() {
        accountNameView = (TextView) findViewById(R.id.account_name);
        passwordView = (EditText) findViewById(R.id.account_password);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        loginButton = (Button) findViewById(R.id.account_login_bt);
        registerLink = (TextView) findViewById(R.id.account_to_register);

        loginButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);
    }

    @Override
    public void initData() {
        loginPresenter = new LoginPresenter(
                BookApi.getInstance(ClientFactory.createDefaultClient()));
        loginPresenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        if (v == registerLink) {
            // Request code 100 must match the check in onActivityResult.
            RegisterActivity.start(this, 100);
        } else if (v == loginButton) {
            accountName = accountNameView.getText().toString();
            password = passwordView.getText().toString();

            // Empty fields are rejected locally with a toast and no request is sent.
            // TextUtils.isEmpty only checks length, so whitespace-only input still goes through.
            if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(password)) {
                ToastUtils.show(R.string.name_password_not_null);
            } else {
                showProgress();
                loginPresenter.login(new LoginUser(accountName, password));
            }
        }
    }

    @Override
    public void showLoginResult(LoginInfo loginInfo) {
        hideProgress();
        // A null result only hides the progress bar; a result that is not ok shows the server's
        // msg.
        if (loginInfo != null && loginInfo.ok) {
            ToastUtils.show(R.string.login_success);
            // 保存 账户信息 和密码
            BookDbUtils.saveLogin(accountName, password, loginInfo.token);
            // 跟新我的页面接收到事件的时候，显示用户名
            EventPoster.post(new TextEvent(accountName));
            finish();
        } else if (loginInfo != null) {
            ToastUtils.show(loginInfo.msg);
        }
    }

    @Override
    public void showError(String error) {
        // Errors only hide the progress bar and show nothing to the user.
        hideProgress();
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.show(this, message);
        hideProgress();
    }

    @Override
    public void complete() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the register page under request 100 pre-fills the name,
        // read from the account_name extra that RegisterActivity sets. Anything else goes to the
        // default handling.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("account_name");
            accountNameView.setText(name);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginPresenter != null) {
            loginPresenter.detach();
        }
    }
}
