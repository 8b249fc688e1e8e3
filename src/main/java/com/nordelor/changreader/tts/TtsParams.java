/*
 * Builds parameter maps for the speech synthesizer. defaultParams reads the speaker and speed from
 * ReaderSettings and fixes the volume, pitch and mix mode. speedParams and speakerParams each
 * build a one-entry map for changing a single setting. Every value is stored as a string, the form
 * in which TtsSynthesizer.setParams passes entries to the SDK.
 */
package com.nordelor.changreader.tts;

import com.baidu.tts.client.SpeechSynthesizer;
import com.nordelor.changreader.utils.ReaderSettings;

import java.util.HashMap;
import java.util.Map;

public class TtsParams {

    public static final String DEFAULT_MIX_MODE = SpeechSynthesizer.MIX_MODE_DEFAULT;

    /**
     * 获取默认的开始合成参数
     */
    public static Map<String, String>defaultParams() {
        Map<String, String> params = new HashMap<>();

        int voiceType = ReaderSettings.getInstance().getSpeechSpeaker();
        int speed = ReaderSettings.getInstance().getSpeechSpeed();

        // The stored speaker index goes through speakerCode, not voiceCodeFor, so index 2 becomes
        // 3 here.
        params.put(SpeechSynthesizer.PARAM_SPEAKER, speakerCode(voiceType));
        // 设置合成的音量
        params.put(SpeechSynthesizer.PARAM_VOLUME, String.valueOf(5));

        // The stored speed is passed through unchanged, with no range check.
        params.put(SpeechSynthesizer.PARAM_SPEED, String.valueOf(speed));
        // 设置合成的语调
        params.put(SpeechSynthesizer.PARAM_PITCH, String.valueOf(5));

        // 设置离在线融合的策略
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, DEFAULT_MIX_MODE);

        return params;
    }

    /**
     * 朗读速度的参数
     */
    public static Map<String, String> speedParams(int speed) {
        Map<String, String> params = new HashMap<>();
        params.put(SpeechSynthesizer.PARAM_SPEED, String.valueOf(speed));
        return params;
    }

    /**
     * 朗读角色的参数
     */
    public static Map<String, String> speakerParams(int speaker) {
        Map<String, String> params = new HashMap<>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, speakerCode(speaker));
        return params;
    }

    /**
     * 将朗读人声音位置转换为发音人参数
     * @param voiceType 朗读人声音位置
     */
    public static String speakerCode(int voiceType) {
        // Maps indexes 0 to 3 to 0, 1, 3 and 4; any other value, including a negative one, gives
        // 0. For example, 3 returns 4.
        int speaker = 0;
        switch (voiceType) {
            case 1:
                speaker = 1;
                break;

            case 2:
                speaker = 3;
                break;

            case 3:
                speaker = 4;
                break;

            case 0:
            default:
                speaker = 0;
        }
        return String.valueOf(speaker);
    }
}
