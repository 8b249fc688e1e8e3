// Stand-in for the device-side speech SDK (com.baidu.tts), which no registry here serves; it
// synthesizes no audio and only reports the stages of each utterance. Written from tts/'s calls.
package com.baidu.tts.auth;

import com.baidu.tts.client.SpeechError;

/**
 * Outcome of the licence check.
 */
public class AuthInfo {

    private final boolean success;
    private final SpeechError ttsError;

    public AuthInfo(boolean success, SpeechError ttsError) {
        this.success = success;
        this.ttsError = ttsError;
    }

    public boolean isSuccess() {
        return success;
    }

    public SpeechError getTtsError() {
        return ttsError;
    }
}
