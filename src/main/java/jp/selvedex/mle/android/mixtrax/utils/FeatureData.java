package jp.selvedex.mle.android.mixtrax.utils;

/**
 * The part of a track's feature record that is uploaded (one upload_music row). The arrays are
 * kept as given, not copied.
 */
public class FeatureData {
    public int id;                      // 楽曲ID (_id)
    public byte[] blockInformation;     // 513 bytes at offset 2083
    public float bpm;                   // float at offset 2620
    public byte[] barBeatPosition;      // 10400 bytes at offset 2625
    public short speedScore;            // short at offset 15816
    public float specBpm;               // float at offset 26305

    public FeatureData() {
    }

    public FeatureData(int id, byte[] blockInformation, float bpm, byte[] barBeatPosition,
            short speedScore, float specBpm) {
        this.id = id;
        this.blockInformation = blockInformation;
        this.bpm = bpm;
        this.barBeatPosition = barBeatPosition;
        this.speedScore = speedScore;
        this.specBpm = specBpm;
    }
}
