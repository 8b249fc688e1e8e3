// Stand-in for the device-side speech SDK (com.baidu.tts), which no registry here serves; it
// synthesizes no audio and only reports the stages of each utterance. Written from tts/'s calls.
package com.baidu.tts.client;

/**
 * An engine error: a code and a message.
 */
public class SpeechError {

    public final int code;
    public final String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDetailMessage() {
        return description;
    }

    @Override
    public String toString() {
        return "(" + code + ")" + description;
    }
}
