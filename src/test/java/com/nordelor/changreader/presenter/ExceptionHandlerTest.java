/*
 * Runs every failure kind through ExceptionHandler.handle and through BasePresenter.handleError in
 * one loop over a table of cases. A view that records each showMessage or showError call as its
 * channel name followed by its text is attached to the presenter. The view writes into one shared
 * builder, which is emptied before each case, so the last check sees only that case's output.
 */
package com.nordelor.changreader.presenter;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParseException;
import com.nordelor.changreader.contract.BaseContract;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

/** ExceptionHandler's code and message for each failure kind, and where BasePresenter sends it. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

    @Test
    public void eachFailureKindGetsItsCodeMessageAndView() {
        // Each row holds the throwable, its expected ERROR code, the view channel it should reach
        // ("message" for showMessage, "error" for showError) and the text. SocketTimeoutException
        // and ConnectException share NETWORK_ERROR yet expect different texts, so the text is
        // checked on its own.
        Object[][] cases = {
                {new HttpException(Response.error(404, ResponseBody.create(null, ""))),
                        ExceptionHandler.ERROR.HTTP_ERROR, "message", "网络异常，请稍后重试"},
                {new SocketTimeoutException(), ExceptionHandler.ERROR.NETWORK_ERROR, "message", "网络异常，请稍后重试"},
                {new ConnectException(), ExceptionHandler.ERROR.NETWORK_ERROR, "message", "网络错误，请检查网络设置"},
                {new UnknownHostException(), ExceptionHandler.ERROR.NETWORK_ERROR, "message", "网络错误，请检查网络设置"},
                {new JsonParseException("bad"), ExceptionHandler.ERROR.PARSE_ERROR, "error", "数据错误"},
                {new JSONException("bad"), ExceptionHandler.ERROR.PARSE_ERROR, "error", "数据错误"},
                {new SSLHandshakeException("bad"), ExceptionHandler.ERROR.SSL_ERROR, "error", "证书验证失败"},
                {new IllegalStateException(), ExceptionHandler.ERROR.UNKNOWN, "error", "未知错误"},
        };
        final StringBuilder shown = new StringBuilder();
        BasePresenter<BaseContract.BaseView> presenter = new BasePresenter<>(null);
        presenter.attachView(new BaseContract.BaseView() {
            @Override
            public void showMessage(String msg) {
                shown.append("message ").append(msg);
            }

            @Override
            public void showError(String msg) {
                shown.append("error ").append(msg);
            }

            @Override
            public void complete() {
            }
        });
        for (Object[] c : cases) {
            ExceptionHandler.ApiException ex = ExceptionHandler.handle((Throwable) c[0]);
            assertEquals(c[0].toString(), c[1], ex.code);
            // Without this reset the builder would still hold the earlier cases' output, and every
            // later comparison would fail.
            shown.setLength(0);
            presenter.handleError((Throwable) c[0]);
            assertEquals(c[0].toString(), c[3], ex.message);
            // The expected value is the channel, a space, then the text. A second view call would
            // append more and fail this check, while complete is not recorded at all.
            assertEquals(c[0].toString(), c[2] + " " + c[3], shown.toString());
        }
    }
}
