/*
 * Holds analysis values for one music ID, which are key, tempo, speed factor, counts and loudness,
 * together with a playback range. loadAnalysis copies a 29500-byte block from a raw array into an
 * AnalysisData and pulls several summary values from it. Without a loaded block, getBinary reads
 * the feature bytes from the music database through the AnalysisManager singleton.
 * getFeatureBuffer wraps whatever getBinary returns in a new ByteBuffer, and
 * getSpeedAdjustedFactor reads two fixed offsets from that buffer to scale speedFactor by 0.5 or
 * 2.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import jp.selvedex.mle.android.mixtrax.analysis2.AnalysisManager;

public class MusicAnalysisInfo {
    /**
     * -1 means no ID: getBinary and getUploadFeatureData skip the database for any negative ID and
     * return null.
     */
    private int musicId = -1;
    private byte keyValue = 0;
    private float tempo = 1.0f;
    /**
     * speedFactor starts at 0, so getSpeedAdjustedFactor returns 0 until loadAnalysis or
     * setSpeedFactor sets it.
     */
    private float speedFactor = 0.0f;
    private short beatCount = 0;
    private short barCount = 0;
    private short loudnessLevel = 0;
    private int sampleCount = 0;

    private AnalysisData analysis;
    private PlayPosition params;
    private boolean paramsSet = false;

    public MusicAnalysisInfo(int id) {
        musicId = id;
        analysis = null;
        // params is created here and never replaced; hasParams stays false until setParams runs.
        params = new PlayPosition();
    }

    public byte getKeyValue() {
        return keyValue;
    }
    public void setKeyValue(byte keyValue) {
        this.keyValue= keyValue;
    }

    public float getTempo() {
        return tempo;
    }
    public void setTempo(float factor) {
        this.tempo = factor;
    }

    /**
     * A null array clears the block, so hasAnalysis turns false and getBinary goes back to the
     * database; the summary fields keep their last values.
     */
    public void loadAnalysis(byte[] rawData, int offset) {
        if ( rawData != null ) {
            analysis = new AnalysisData();
            // copyOfRange throws if offset is negative or past the array's end, and pads with
            // zeros when offset + 29500 runs past it, so the block is always 29500 bytes.
            analysis.setData(Arrays.copyOfRange(rawData, offset, offset + 29500));
            // Field names do not follow the getters: speedFactor takes getBpm, beatCount
            // getGenreCode, barCount getKeyIndex, sampleCount getDurationSeconds, loudnessLevel
            // getEnergyLevel.
            speedFactor = analysis.getBpm();
            beatCount = analysis.getGenreCode();
            barCount = analysis.getKeyIndex();
            sampleCount = analysis.getDurationSeconds();
            loudnessLevel = analysis.getEnergyLevel();
        } else {
            analysis = null;
        }
    }



    /*! rawバイナリデータ 取得 */
    public byte[] getBinary() {
        byte[] data = null;

        // With no block loaded, the result is null when the ID is negative, the singleton is
        // absent or the database load fails.
        if ( analysis == null ) {
            if ( musicId >= 0 ) {
                AnalysisManager ana = AnalysisManager.getInstance();
                if ( ana != null ) {
                    data = ana.getMusicDb().loadFeatureData(musicId);
                    if ( data == null ) {
                        Logger.logError("db.getMusicalFeatureData Error, MusicID = " + musicId);
                    }
                }
            }
        } else {
            data = analysis.getData();
            if (data == null) {
				Logger.logError("MusicAnalyze.getBinary Error");
            }
        }
        return data;
    }

    /**
     * Always reads from the database, even when a block is loaded.
     */
    public FeatureData getUploadFeatureData() {
        FeatureData featureData = null;
        if ( musicId >= 0 ) {
            AnalysisManager ana = AnalysisManager.getInstance();
            if ( ana != null ) {
                featureData = ana.getMusicDb().loadUploadMusic(musicId);
                if ( featureData == null ) {
                    Logger.logError("db.getUploadFeatureData Error, MusicID = " + musicId);
                }
            }
        }
        return featureData;
    }


    /*! ダイレクトバッファの形で解析データ取得 */
    public ByteBuffer getFeatureBuffer() {
        ByteBuffer dspBuffer = null;

        byte[] data = getBinary();
        if ( data != null ) {
			// After put, the limit is set to the bytes written and position is rewound, so readers
			// of the buffer see the whole copy.
			dspBuffer = ByteBuffer.allocate(data.length);
			dspBuffer.put(data);
            ((Buffer) dspBuffer).limit(dspBuffer.position());
            ((Buffer) dspBuffer).position(0);
        }
        return dspBuffer;
    }

    public AnalysisData getAnalysis() {
        return analysis;
    }

    // 抽出地点パラメータ設定
    public void setParams(int startIndex, int endIndex, float bpmFactor) {
        params.startIndex = startIndex;
        params.endIndex = endIndex;
		params.weight = bpmFactor;
        paramsSet = true;
    }
	public PlayPosition getParams() {
		return params;
	}


    /**
     * Example: speedFactor 120, bit 0x08 set at offset 26694 and byte 2 at offset 27094 give 2.0 ×
     * 120 = 240; a clear bit or any byte other than 1 or 2 gives 120.
     */
    public float getSpeedAdjustedFactor() {
        float factor = 1.0f;

        ByteBuffer fBuffer = getFeatureBuffer();
        if (fBuffer == null) {
            // With no bytes, factor stays 1.0 and plain speedFactor comes back.
            return factor * speedFactor;
        }
        final int FEATRURE_XPITCH_PARAM_ADDR = 27094;
        final int FEATRURE_TAL_PROC_ADDR = 26694;
        // Absolute reads need at least 27095 bytes, or get throws IndexOutOfBoundsException; a
        // loaded block of 29500 bytes is long enough.
        byte rateConstant = fBuffer.get(FEATRURE_XPITCH_PARAM_ADDR);
        boolean isRateConvert = (fBuffer.get(FEATRURE_TAL_PROC_ADDR) & 0x08) == 0 ? false : true;
        if (isRateConvert) {
            switch (rateConstant) {
            case 1:
                factor = 0.5f;
                break;
            case 2:
                factor = 2.0f;
                break;
            default:
                break;
            }
        }
        return factor * speedFactor;
    }
    public float getSpeedFactor() {
        return speedFactor;
    }
    public void setSpeedFactor(float factor) {
        speedFactor = factor;
    }

    public boolean hasParams() {
        return paramsSet;
    }
    public boolean hasAnalysis() {
        return (analysis != null);
    }

    public short getBeatCount() {
        return beatCount;
    }
    public void setBeatCount(short beatCount) {
        this.beatCount = beatCount;
    }

    public short getBarCount() {
        return barCount;
    }
    public void setBarCount(short barCount) {
        this.barCount = barCount;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public short getLoudnessLevel() {
        return loudnessLevel;
    }

    public void setLoudnessLevel(short dbValue) {
        loudnessLevel = dbValue;
    }
}
