// Stand-in for the device-side speech SDK (com.baidu.tts), which no registry here serves; it
// synthesizes no audio and only reports the stages of each utterance. Written from tts/'s calls.
package com.baidu.tts.client;

/**
 * Reports of the engine, each with the utterance id, delivered on the engine's own thread.
 */
public interface SpeechSynthesizerListener {

    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audio, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
