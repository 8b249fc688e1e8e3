/*
 * Copies offline speech model files from the directory in assetDir into the default file directory
 * and keeps the two copied paths. The constructor runs selectVoice at once, so a new instance has
 * either copied its files or thrown IOException. A voice code picks one speech model, and the
 * shared text model is copied with it each time.
 */
package com.nordelor.changreader.tts;

import com.nordelor.changreader.config.AppPaths;
import com.nordelor.changreader.utils.FileUtils;

import java.io.IOException;

/**
 * 本类主要用于将assets中的资源复制到手机中
 */
public class OfflineResources {
    // 使用离线合成功能的话，需要将assets 目录下的资源文件复制到指定到目录。
    private String assetDir = AppPaths.baiduTtsCacheDir;
    private String cacheDir = FileUtils.getDefaultDirPath();
    private String textModelPath;
    private String speechModelPath;

    public static final String[] VOICE_FILES = {
            "bd_etts_text.dat",
            "bd_etts_general_speech_male.dat",
            "bd_etts_general_speech_female.dat",
            "bd_etts_du_yy_speech.dat",
            "bd_etts_du_free_speech.dat"
    };

    public OfflineResources(String voiceName) throws IOException {
        selectVoice(voiceName);
    }

    public String getSpeechModelPath() {
        return speechModelPath;
    }

    public String getTextModelPath() {
        return textModelPath;
    }

    /**
     * 根据发音人选择模型文件并复制到缓存目录
     */
    public void selectVoice(String voiceName) throws IOException {
        String spm = "";
        if ("M".equals(voiceName)) {
            spm = "bd_etts_general_speech_male.dat";
        } else if ("F".equals(voiceName)) {
            spm = "bd_etts_general_speech_female.dat";
        } else if ("Y".equals(voiceName)) {
            spm = "bd_etts_du_yy_speech.dat";
        } else if("E".equals(voiceName)) {
            spm = "bd_etts_du_free_speech.dat";
        } else {
            // Any other code, including null, returns before copying and leaves both paths
            // unchanged, which is null on a new instance.
            return;
        }
        // The text model is copied first; if that copy throws, the speech model path is not
        // updated.
        textModelPath = copyAssetToCache(VOICE_FILES[0]);
        speechModelPath = copyAssetToCache(spm);
    }

    /**
     * 角色索引号转换为角色的声音编码
     */
    public static String voiceCodeFor(int voiceIndex) {
        // Maps a voice index to a code that selectVoice accepts, for example 2 to E; an index
        // outside 0 to 3 falls back to F, so the result always selects a model.
        String code = "F";
        switch (voiceIndex) {
            case 0: code = "F"; break;
            case 1: code = "M"; break;
            case 2: code = "E"; break;
            case 3: code = "Y"; break;
            default: code = "F"; break;
        }
        return code;
    }

    private String copyAssetToCache(String assetFile) throws IOException {
        // Returns the destination path, for example the cache directory followed by
        // /bd_etts_text.dat.
        String cacheFile = cacheDir + "/" + assetFile;
        FileUtils.copyFile(assetDir + "/" + assetFile, cacheFile, false);
        return cacheFile;
    }

}
