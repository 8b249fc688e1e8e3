/*
 * Feedback form: the commit button sends the content and contact text to a presenter built on the
 * default book API client. When onRefreshComplete is called, the screen shows a success toast and
 * closes. Both fields must be non-empty; otherwise only a toast is shown and nothing is sent.
 * Presenter messages appear as toasts, errors are ignored, and the presenter is detached in
 * onDestroy.
 */
package com.nordelor.changreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.bean.Feedback;
import com.nordelor.changreader.contract.RefreshContract;
import com.nordelor.changreader.presenter.FeedbackPresenter;
import com.nordelor.changreader.utils.ToastUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, RefreshContract.View {
    private EditText contentInput;
    private EditText contactInput;
    private TextView commitButton;
    private FeedbackPresenter feedbackPresenter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initToolbar() {
        toolbar.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.rank_list_back_menu_icon));
        toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });
        getSupportActionBar().setTitle(R.string.nav_feedback_text);
    }

    @Override
    public void initViews() {
        contentInput = (EditText) findViewById(R.id.feedback_content);
        contactInput = (EditText) findViewById(R.id.feedback_contact);
        commitButton = (TextView) findViewById(R.id.feedback_commit);
        commitButton.setOnClickListener(this);
        initPresenter();
    }

    private void initPresenter() {
        // Built in initViews, since initData is empty here; it exists before the commit button has
        // a listener.
        feedbackPresenter = new FeedbackPresenter(BookApi.getInstance(ClientFactory.createDefaultClient()));
        feedbackPresenter.attachView(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        String content = contentInput.getText().toString();
        String contact = contactInput.getText().toString();
        // The text is checked as typed, without trimming, so whitespace-only input passes this
        // check.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contact)) {
            feedbackPresenter.submitFeedback(new Feedback(content, contact));
        } else {
            ToastUtils.show("反馈内容或联系方式不能为空");
        }
    }

    @Override
    public void onRefreshComplete() {
        // Toasts and finishes, so another submission needs the form to be opened again.
        ToastUtils.show("反馈成功");
        finish();
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.show(this, msg);
    }

    @Override
    public void complete() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (feedbackPresenter != null) {
            feedbackPresenter.detach();
        }
    }
}
