/*
 * Turns any Throwable from a request into an ApiException that carries an int code and a
 * user-facing message. The code is either one of the ERROR constants or a value supplied by the
 * server. handle only inspects the throwable's type and logs it. BasePresenter.handleError then
 * uses the code to choose how the message is shown.
 */
package com.nordelor.changreader.presenter;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import com.nordelor.changreader.utils.LogUtils;

import retrofit2.adapter.rxjava.HttpException;

/**
 * 异常统一处理类，将不同的异常解析为异常码
 */
public class ExceptionHandler {

    public static ApiException handle(Throwable e) {
        LogUtils.error("ExceptionHandle", e.toString());
        ApiException ex;
        // Checks run top to bottom and the first match wins; for example, a SocketTimeoutException
        // yields NETWORK_ERROR (1002) with the retry message, while ConnectException and
        // UnknownHostException yield the same code with the check-network-settings message.
        if (e instanceof HttpException) {
            ex = new ApiException(e, ERROR.HTTP_ERROR);
            ex.message = "网络异常，请稍后重试";
        } else if (e instanceof SocketTimeoutException) {
            ex = new ApiException(e, ERROR.NETWORK_ERROR);
            ex.message = "网络异常，请稍后重试";
        } else if (e instanceof ServerException) {
            // A ServerException passes its own code and message through unchanged, so the
            // resulting code need not be one of the ERROR constants.
            ServerException resultException = (ServerException) e;
            ex = new ApiException(resultException, resultException.code);
            ex.message = resultException.message;
        } else if (e instanceof com.google.gson.JsonParseException || e instanceof JSONException) {
            ex = new ApiException(e, ERROR.PARSE_ERROR);
            ex.message = "数据错误";
        } else if (e instanceof ConnectException) {
            ex = new ApiException(e, ERROR.NETWORK_ERROR);
            ex.message = "网络错误，请检查网络设置";
        } else if (e instanceof SSLHandshakeException) {
            ex = new ApiException(e, ERROR.SSL_ERROR);
            ex.message = "证书验证失败";
        } else if (e instanceof UnknownHostException) {
            ex = new ApiException(e, ERROR.NETWORK_ERROR);
            ex.message = "网络错误，请检查网络设置";
        } else {
            // Anything not matched above, including RuntimeExceptions other than ServerException,
            // becomes UNKNOWN (1000).
            ex = new ApiException(e, ERROR.UNKNOWN);
            ex.message = "未知错误";
        }
        return ex;
    }

    /**
     * 约定异常
     */
    class ServerException extends RuntimeException {
        /**
         * Copied unchanged into ApiException.code by handle.
         */
        int code;
        String message;
    }

    public static class ApiException extends Exception {
        public int code;
        /**
         * This public field is separate from Throwable's detail message; handle sets it after
         * construction, and the constructor leaves it null.
         */
        public String message;

        public ApiException(Throwable throwable, int code) {
            // Passing the original throwable as the cause keeps it available for logging and
            // inspection.
            super(throwable);
            this.code = code;
        }
    }

    /**
     * 错误码
     */
    static class ERROR {
        /**
         * 未知错误
         */
        public static final int UNKNOWN = 1000;
        /**
         * 解析错误
         */
        public static final int PARSE_ERROR = 1001;
        /**
         * 网络错误
         */
        public static final int NETWORK_ERROR = 1002;
        /**
         * 协议出错
         */
        public static final int HTTP_ERROR = 1003;
        /**
         * 证书出错
         */
        public static final int SSL_ERROR = 1005;
    }
}
