/*
 * Drives the speech synthesizer from one background handler thread. The constructor starts that
 * thread and queues a start message, whose handler copies offline models, authorizes, applies
 * parameters and initializes the SDK, then reports the outcome as a CodeEvent. Later calls such as
 * pause, resume, stop, drop, switchOfflineVoice and release queue further messages, so they run in
 * call order after startup on that thread. speak posts a runnable to the same queue. SDK callbacks
 * and status text also become CodeEvents on the event bus.
 */
package com.nordelor.changreader.tts;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.nordelor.changreader.event.CodeEvent;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TtsSynthesizer {

    protected Context context;
    /**
     * Static, so it is shared across instances: while it is true, a new instance skips setup and
     * keeps a null handler, so its queued commands do nothing. Only the release message resets it.
     */
    private static boolean initialized = false; // 防止重复初始化

    private final String logTag = "ListenBookSyntherizer";

    /**
     * Assigned only in MIX mode; switching the offline voice needs it.
     */
    protected OfflineResources offlineResource;
    protected SpeechSynthesizer synthesizer;

    /**
     * Message codes for the handler; each what value selects one case in handleMessage.
     */
    private final int msgStart = 1;
    private final int msgSpeak = 2;
    private final int msgPause = 3;
    private final int msgResume = 4;
    private final int msgStop = 5;
    private final int msgSwitchOffline = 6;
    private final int msgRelease = 7;
    private final int msgDrop = 8;

    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * Keeps the application context rather than the one passed in, and queues setup instead of
     * running it, so the constructor returns without waiting for the SDK.
     */
    public TtsSynthesizer(Context context, TtsConfig config) {
        if (!initialized) {
            this.context = context.getApplicationContext();
            initialized = true;
            initHandler();
            sendMessage(msgStart, config);
        }
    }

    protected void initHandler() {
        // One dedicated thread runs every queued SDK call, in the order the calls were queued.
        handlerThread = new HandlerThread("ListenBookSyntherizer-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case msgStart:
                        // A status event with code 14 goes out before setup, followed by exactly
                        // one of the two result events.
                        TtsConfig config = (TtsConfig) msg.obj;
                        notifyStatus("正在启动朗读模式，请稍后");
                        boolean isSuccess = initTts(config);
                        // 12: 启动成功, 13: 启动失败
                        if (isSuccess) {
                            postEvent(12,
                                    "成功启动朗读模式");
                        } else {
                            postEvent(13,
                                    "启动朗读模式失败, 请稍后再试");
                        }
                        break;

                    // A start whose asset copy failed leaves the synthesizer null, so the SDK
                    // calls below are skipped then.
                    case msgSpeak:
                        SpeechSynthesizeBag speechBag = (SpeechSynthesizeBag) msg.obj;
                        if (synthesizer != null) synthesizer.speak(speechBag);
                        break;

                    case msgPause:
                        if (synthesizer != null) synthesizer.pause();
                        break;

                    case msgResume:
                        if (synthesizer != null) synthesizer.resume();
                        break;

                    case msgStop:
                        if (synthesizer != null) synthesizer.stop();
                        // Unlike drop, stop also posts the exit status as a code 14 event.
                        notifyStatus("已退出朗读模式");
                        break;

                    case msgDrop:
                        if (synthesizer != null) synthesizer.stop();
                        break;

                    case msgSwitchOffline:
                        String voiceName = (String) msg.obj;
                        // Null when setup ran outside MIX mode or failed while copying assets; the
                        // switch is then only logged.
                        if (offlineResource == null) {
                            LogUtils.error(logTag, "offlineResource = null， 注意只有 初始化选TtsMode.MIX才可以切换离线发音");
                            break;
                        }
                        try {
                            // Copies the new voice's model files, then loads them into the running
                            // synthesizer; a copy failure posts a status event instead of loading.
                            // An unknown voice name copies nothing, so the previous paths are
                            // loaded again.
                            offlineResource.selectVoice(voiceName);
                            synthesizer.loadModel(offlineResource.getSpeechModelPath(), offlineResource.getTextModelPath());
                        } catch (IOException e) {
                            LogUtils.error(logTag, e.toString());
                            notifyStatus("切换离线发音人失败");
                        }

                        break;

                    case msgRelease:
                        // Stops before releasing, then clears the reference so later messages skip
                        // the SDK.
                        if (synthesizer != null) {
                            synthesizer.stop();
                            synthesizer.release();
                            synthesizer = null;
                        }
                        // Clears the static flag so that a new TtsSynthesizer can set up again.
                        initialized = false;
                        // quitSafely does not exist before API 18, so on those versions the looper
                        // quits here, after the release has run; newer versions quit from
                        // release() instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            getLooper().quit();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 根据传入的数据初始化朗读模块
     */
    public boolean initTts(TtsConfig config) {
        // Only MIX mode copies offline models and authorizes; in other modes offlineResource is
        // not assigned here.
        boolean isMix = config.getTtsMode().equals(TtsMode.MIX);
        boolean isSuccess = false;
        if (isMix) {
            // 复制离线资源
            try {
                offlineResource = new OfflineResources(config.getVoiceName());
            } catch (IOException e) {
                LogUtils.error(logTag,"【error】:copy files from assets failed." + e.getMessage());
                // Returns false before touching the SDK.
                return isSuccess;
            }
        }

        // 获取语音合成对象
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(new SynthesizerListener());

        synthesizer.setAppId(config.getAppId());
        synthesizer.setApiKey(config.getApiKey(), config.getSecretKey());
        if (isMix) {
            // 设置离线模型资源文件
            // 文本模型文件路径
            synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextModelPath());
            // 声学模型文件路径
            synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineResource.getSpeechModelPath());
            // 接口鉴权
            AuthInfo authInfo = synthesizer.auth(config.getTtsMode());
            // An authorization failure returns false with the synthesizer already assigned but not
            // initialized.
            if (!authInfo.isSuccess()) {
                String errorMsg = authInfo.getTtsError().getDetailMessage();
                LogUtils.error(logTag, "鉴权失败 =" + errorMsg);
                return isSuccess;
            } else {
                LogUtils.debug(logTag, "验证通过，离线正式授权文件存在。");
            }
        }
        // 加载自定义的参数
        setParams(config.getParams());
        // 初始化tts
        int result = synthesizer.initTts(config.getTtsMode());
        // Any nonzero SDK result counts as failure and is logged with its code; only zero returns
        // true.
        if (result != 0) {
            LogUtils.error(logTag, "initTts 初始化失败 + errorCode：" + result);
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 启动朗读
     */
    public void speak(final String text) {
        // Unlike the other commands, speak posts a runnable rather than a message, but it joins
        // the same queue, so it runs after a pending start.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (synthesizer != null) synthesizer.speak(text);
                }
            });
        }
    }

    /**
     * Logs SDK callbacks; only speech finish and errors reach the bus, as codes 15 and -1. The
     * audio data and progress callbacks are ignored.
     */
    class SynthesizerListener implements SpeechSynthesizerListener {

        @Override
        public void onSynthesizeStart(String s) {
            LogUtils.debug(logTag, "onSynthesizeStart --" + s);
        }

        @Override
        public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
        }

        @Override
        public void onSynthesizeFinish(String s) {
            LogUtils.debug(logTag, "onSynthesizeFinish --" + s);
        }

        @Override
        public void onSpeechStart(String s) {
            LogUtils.debug(logTag, "onSpeechStart --" + s);
        }

        @Override
        public void onSpeechProgressChanged(String s, int i) {
        }

        @Override
        public void onSpeechFinish(String s) {
            LogUtils.debug(logTag, "onSpeechFinish --" + s);
            // The string the SDK passes back becomes the event payload, so subscribers can tell
            // which utterance finished.
            postEvent(15, s);
        }

        @Override
        public void onError(String s, SpeechError speechError) {
            LogUtils.error(logTag, "onError:s = " + s + ";speechError = " + speechError);
            postEvent(-1, "听书异常");
        }
    }

    /**
     * Applies each entry directly on the calling thread, not through the handler; the synthesizer
     * must already exist, and a null map does nothing.
     */
    public void setParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                synthesizer.setParam(entry.getKey(), entry.getValue());
            }
        }
    }

    public void pause() {
        sendMessage(msgPause, null);
    }

    public void resume() {
        sendMessage(msgResume, null);
    }

    public void stop() {
        sendMessage(msgStop, null);
    }

    /**
     * Stops the current utterance without the exit status, for a restart in speech mode.
     */
    public void drop() {
        sendMessage(msgDrop, null);
    }

    public void switchOfflineVoice(String voiceName) {
        sendMessage(msgSwitchOffline, voiceName);
    }

    /**
     * The release message is queued before the thread is asked to quit; quitSafely still delivers
     * messages that are already due, so on API 18 and later the release runs first.
     */
    public void release() {
        sendMessage(msgRelease, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
        }
    }

    private void sendMessage(int what, Object object) {
        // On an instance whose constructor skipped setup there is no handler, and the command is
        // dropped.
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = object;
            handler.sendMessage(msg);
        }
    }

    protected void notifyStatus(String message) {
        LogUtils.info(logTag, message);
        postEvent(14, message);
    }

    protected void postEvent(int code, Object data) {
        EventPoster.post(new CodeEvent(code, data));
    }

    /**
     * 以句号为单位切分句子
     */
    public static List<String> splitSentences(String content) {
        // Returns an empty list when the splitter yields null; pieces are added in their original
        // order.
        List<String> result = new ArrayList<>();
        String[] contentLines = TextUtil.split(content, "。");
        for (int i = 0; contentLines != null && i < contentLines.length; i++) {
            result.add(contentLines[i]);
        }
        return result;
    }
}
