// Stand-in for the device-side speech SDK (com.baidu.tts), which no registry here serves; it
// synthesizes no audio and only reports the stages of each utterance. Written from tts/'s calls.
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The speech engine. speak queues an utterance; the engine's thread reports, in order, its
 * synthesis start and finish and its speech start and finish. pause holds the next report until
 * resume, and stop drops every report still pending.
 */
public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "default";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";

    /**
     * Code of the licence refusal.
     */
    private static final int ERROR_NO_LICENCE = -100;

    private static SpeechSynthesizer instance;

    private final ExecutorService engine = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "speech-engine");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Object lock = new Object();
    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private boolean paused;
    /**
     * Raised by stop; reports queued under an older value are dropped.
     */
    private int generation;
    private int nextUtteranceId;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * The licence check. This stand-in holds no licence and accepts no key, so it always refuses.
     */
    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(false, new SpeechError(ERROR_NO_LICENCE,
                "no licence: the speech engine stand-in refuses every licence check (mode " + mode + ")"));
    }

    /**
     * Starts the engine; 0 is success. Starting needs the licence, so this returns the code of the
     * licence check's refusal.
     */
    public int initTts(TtsMode mode) {
        AuthInfo authInfo = auth(mode);
        return authInfo.isSuccess() ? 0 : authInfo.getTtsError().code;
    }

    /**
     * Switches the offline voice to the given model files; 0 is success.
     */
    public int loadModel(String speechModel, String textModel) {
        // The files are only recorded, never opened, so any paths give 0, while the library's
        // engine loads them and returns a failure code for a bad file.
        params.put(PARAM_TTS_SPEECH_MODEL_FILE, speechModel);
        params.put(PARAM_TTS_TEXT_MODEL_FILE, textModel);
        return 0;
    }

    public int speak(String text) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        return speak(bag);
    }

    /**
     * Queues the utterance; its reports carry its own id, or the next number when it has none.
     */
    public int speak(SpeechSynthesizeBag bag) {
        final String id;
        final int queuedIn;
        synchronized (lock) {
            id = bag.utteranceId != null ? bag.utteranceId : String.valueOf(nextUtteranceId++);
            queuedIn = generation;
        }
        // Only the four stage reports are sent here. onSynthesizeDataArrived,
        // onSpeechProgressChanged and onError are never called, unlike the library's engine, which
        // delivers audio data and progress while it speaks.
        engine.execute(new Runnable() {
            @Override
            public void run() {
                if (proceed(queuedIn)) {
                    listener.onSynthesizeStart(id);
                }
                if (proceed(queuedIn)) {
                    listener.onSynthesizeFinish(id);
                }
                if (proceed(queuedIn)) {
                    listener.onSpeechStart(id);
                }
                if (proceed(queuedIn)) {
                    listener.onSpeechFinish(id);
                }
            }
        });
        return 0;
    }

    public void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    public void stop() {
        synchronized (lock) {
            generation++;
            paused = false;
            lock.notifyAll();
        }
    }

    /**
     * Stops the engine for good; the next getInstance makes a new one.
     */
    public void release() {
        stop();
        engine.shutdown();
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Waits while paused; false when stop has dropped the reports of the given generation.
     */
    private boolean proceed(int queuedIn) {
        synchronized (lock) {
            while (paused && queuedIn == generation) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return queuedIn == generation;
        }
    }
}
