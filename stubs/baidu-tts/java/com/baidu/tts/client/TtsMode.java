// Stand-in for the device-side speech SDK (com.baidu.tts), which no registry here serves; it
// synthesizes no audio and only reports the stages of each utterance. Written from tts/'s calls.
package com.baidu.tts.client;

/**
 * Engine modes. MIX is the offline-and-online mode, which needs the offline licence.
 */
public enum TtsMode {
    /**
     * Only MIX exists here, while the library's TtsMode also has ONLINE.
     */
    MIX
}
