// Stand-in for the device-side speech SDK (com.baidu.tts), which no registry here serves; it
// synthesizes no audio and only reports the stages of each utterance. Written from tts/'s calls.
package com.baidu.tts.client;

/**
 * One utterance: its text and, optionally, the id its reports carry.
 */
public class SpeechSynthesizeBag {

    String text;
    String utteranceId;

    public void setText(String text) {
        this.text = text;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }
}
