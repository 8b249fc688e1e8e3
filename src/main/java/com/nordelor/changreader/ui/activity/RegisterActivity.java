/*
 * Creates an account. The register button reads the account name, password and confirmation and
 * runs local checks; only if all of them pass does it show progress and send a RegisterUser
 * through RegisterPresenter. A successful reply returns the account name to the launching activity
 * as the account_name extra with RESULT_OK, then closes the page. A failed reply shows the server
 * message. The page is started for a result, which is how LoginActivity pre-fills the name.
 */
package com.nordelor.changreader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.nordelor.changreader.R;
import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.bean.RegisterInfo;
import com.nordelor.changreader.bean.RegisterUser;
import com.nordelor.changreader.contract.RegisterContract;
import com.nordelor.changreader.presenter.RegisterPresenter;
import com.nordelor.changreader.utils.ToastUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, RegisterContract.View {

    private EditText accountEdit, passwordEdit, confirmEdit;
    private Button registerButton;
    /**
     * Captured when register is tapped; accountText is also what showRegisterResult hands back to
     * the caller.
     */
    private String accountText, passwordText, confirmText;
    private RegisterPresenter registerPresenter;

    /**
     * Matches a whole string of 8 to 16 ASCII letters and digits that is neither all digits nor
     * all letters. For example, abc12345 passes, 12345678 and abcdefgh fail the lookaheads, and
     * abc-1234 fails the character class.
     */
    private final String passwordPattern = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";

    /**
     * Takes an Activity because the result comes back through startActivityForResult; the caller's
     * requestCode returns in its onActivityResult.
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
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
        getSupportActionBar().setTitle(R.string.activity_register_title);
    }

    @Override
    public void initViews() {
        accountEdit = (EditText) findViewById(R.id.account_name);
        passwordEdit = (EditText) findViewById(R.id.account_password);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        confirmEdit = (EditText) findViewById(R.id.account_password_again);
        registerButton = (Button) findViewById(R.id.account_register_bt);

        registerButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        registerPresenter = new RegisterPresenter(
                BookApi.getInstance(ClientFactory.createDefaultClient()));
        registerPresenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            accountText = accountEdit.getText().toString();
            passwordText = passwordEdit.getText().toString();
            confirmText = confirmEdit.getText().toString();

            // Checks run in this order and stop at the first failure, so only one toast shows. For
            // example, mismatched passwords are reported before a short account name.
            if (TextUtils.isEmpty(accountText) || TextUtils.isEmpty(passwordText)
                    || TextUtils.isEmpty(confirmText)) {
                ToastUtils.show(R.string.name_password_not_null);
            } else if (!TextUtils.equals(passwordText, confirmText)) {
                ToastUtils.show(R.string.password_not_same);
            } else if (accountText.length() < 8) {
                ToastUtils.show(R.string.name_not_length);
            } else if (!passwordText.matches(passwordPattern)) {
                ToastUtils.show(R.string.password_not_match);
            } else {
                showProgress();
                // Sent only when every local check passes; the reply comes to showRegisterResult,
                // showError or showMessage.
                registerPresenter.register(new RegisterUser(accountText, passwordText));
            }
        }
    }

    @Override
    public void showRegisterResult(RegisterInfo registerInfo) {
        hideProgress();
        if (registerInfo != null && registerInfo.ok) {
            ToastUtils.show(R.string.register_success);
            Intent intent = new Intent();
            // The key must match what LoginActivity.onActivityResult reads.
            intent.putExtra("account_name", accountText);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (registerInfo != null) {
            ToastUtils.show(registerInfo.msg);
        }
    }

    @Override
    public void showError(String error) {
        // Errors only hide the progress bar and show the user nothing.
        hideProgress();
    }

    @Override
    public void showMessage(String message) {
        hideProgress();
        ToastUtils.show(this, message);
    }

    @Override
    public void complete() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registerPresenter != null) {
            registerPresenter.detach();
        }
    }
}
