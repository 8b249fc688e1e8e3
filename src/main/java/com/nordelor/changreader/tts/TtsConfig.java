/*
 * Bundles what TtsSynthesizer needs at startup: a parameter map, a voice code, the credentials
 * handed to the synthesizer, and the mode, which is fixed at MIX.
 */
package com.nordelor.changreader.tts;

import com.baidu.tts.client.TtsMode;

import java.util.Map;

/**
 * 本类中包含百度语音合成所需的app数据
 */
public class TtsConfig {

    private Map<String, String> params;
    private String voiceName;

    private String appId = "YOUR_APP_ID";

    private String apiKey = "YOUR_API_KEY";

    private String secretKey = "YOUR_SECRET_KEY";

    private TtsMode ttsMode = TtsMode.MIX; // 离在线融合

    public TtsConfig(Map<String, String> params, int speaker) {
        // The speaker index goes through OfflineResources.voiceCodeFor, so the stored name is
        // always one of F, M, E or Y.
        this.voiceName = OfflineResources.voiceCodeFor(speaker);
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public TtsMode getTtsMode() {
        return ttsMode;
    }
}
