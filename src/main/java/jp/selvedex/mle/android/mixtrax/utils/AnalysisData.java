/*
 * Reads fixed-offset fields out of one 29500-byte analysis record for a track: a duration, a float
 * BPM, and big-endian shorts for energy, genre, key, peak and loudness. setData must be given a
 * record of exactly that size first; until then getData returns null, the numeric getters return 0
 * and each scan method returns -1. The three scan methods combine those shorts with keyword tests
 * on a title to decide whether a track fits a group. They return another short read from the
 * record when it does and -1 when it does not. The only state is the stored array, so the getters
 * can be called in any order and repeatedly.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AnalysisData {

    /**
     * Holds the array exactly as passed to setData, not a copy, so later changes the caller makes
     * to it show up in every read; null means no record has been accepted yet.
     */
    private byte[] data = null;

    AnalysisData()
    {
        data = null;
    }

    /**
     * Only an array of exactly 29500 bytes is taken; null or any other length is ignored and the
     * previously stored record, if any, stays in place.
     */
    public void setData(final byte[] data)
    {
        // データサイズの検証
        if (data != null && 29500 == data.length) {
            // Every offset read below ends before byte 15818, so a stored record is always long
            // enough for all of them.
            this.data = data;
        }
    }

    /**
     * Reads bytes 26 to 29 as a big-endian int and divides it by 44100 with integer division,
     * dropping the remainder: bytes 00 0A C4 40 give 705600, which yields 16, while 705599 would
     * yield 15. The pattern 00 7B 81 00, the one getBpm treats as unset, yields 0, and so does a
     * missing record.
     */
    public int getDurationSeconds()
    {
        int durationSec = 0;
        if (null != data) {
            byte[] byteValue = {
                data[26],
                data[27],
                data[28],
                data[29]
            };
            ByteBuffer byteBuffer = ByteBuffer.wrap(byteValue);
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            int value = 0;   // デフォルトが0
            // Each byte is masked with 0xFF so that a negative Java byte such as 0x81 compares
            // equal to 129.
            if ( (0 != (byteValue[0]&0x000000FF)) ||
                 (123 != (byteValue[1]&0x000000FF)) ||
                 (129 != (byteValue[2]&0x000000FF)) ||
                 (0 != (byteValue[3]&0x000000FF)) ) {
                value = byteBuffer.getInt();
            }
            durationSec = value / 44100;
        }
        return durationSec;
    }

    /****************************************
     * 解析データを返す
     * @return data
     ****************************************/
    public byte[] getData()
    {
        return data;
    }

    /****************************************
     * BPMを返す
     * @return bpm
     ****************************************/
    public float getBpm()
    {
        float bpm = 0;    // デフォルト0.0
        if (data != null) {
            byte[] byteValue = {
                data[2620],
                data[2621],
                data[2622],
                data[2623]
            };
            if ( (0 != (byteValue[0]&0x000000FF)) ||
                 (123 != (byteValue[1]&0x000000FF)) ||
                 (129 != (byteValue[2]&0x000000FF)) ||
                 (0 != (byteValue[3]&0x000000FF)) ) {
                // 未設定値(00 7B 81 00)でない場合
                ByteBuffer byteBuffer = ByteBuffer.wrap(byteValue);
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                // Decodes the four bytes as a big-endian IEEE 754 float, so 42 F8 00 00 becomes
                // 124.0.
                bpm = byteBuffer.getFloat();
                // 0以下の値は0に
                if (Float.MIN_VALUE > bpm) {
                    // Float.MIN_VALUE is the smallest positive float, so this test catches zero
                    // and every negative result, for example -3.5 becomes 0.
                    bpm = 0;
                }
            }
        }
        return bpm;
    }

    /****************************************
     * エナジーレベルを返す
     * @return short
     ****************************************/
    public short getEnergyLevel()
    {
        // Reads the bytes at 15816 and 15817 as a big-endian signed short, so 00 96 gives 150 and
        // FF FF gives -1.
        int index = 15816;
        short level = 0;
        if (null != data) {
            try {
                // A fresh stream over the whole array is built on each call, so every getter
                // starts from byte 0 and the getters never disturb one another.
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                dis.skip(index);
                level = dis.readShort();
            } catch (IOException e) {
                // 読み込み失敗時はデフォルト値を返す
            }
        }
        return level;
    }

    /****************************************
     * ジャンルを返す
     * @return short
     ****************************************/
    public short getGenreCode()
    {
        // Reads the single byte at 15763 and widens it as unsigned, so the result is 0 to 255:
        // byte C8 is -56 as a Java byte and becomes 200 after the mask.
        int index = 15763;
        short code = 0;
        if (null != data) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                dis.skip(index);
                code = (short)dis.readByte();
                if (code < 0) {
                    code = (short)(code & 0xFF);    // 符号なしとして扱う
                }
            } catch (IOException e) {
                // 読み込み失敗時はデフォルト値を返す
            }
        }
        return code;
    }

    /****************************************
     * キーを返す
     * @return short
     ****************************************/
    public short getKeyIndex()
    {
        // Reads the signed big-endian short at 15764 and 15765, the two bytes right after the
        // genre byte.
        int index = 15764;
        short key = 0;
        if (null != data) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                dis.skip(index);
                key = dis.readShort();
            } catch (IOException e) {
                // 読み込み失敗時はデフォルト値を返す
            }
        }
        return key;
    }

    /****************************************
     * Peakレベルを返す
     * @return short
     ****************************************/
    public short getPeakLevel()
    {
        // Reads the signed big-endian short at 15806; getHouseIndex and getNotExcludedIndex
        // compare it against 5000.
        int index = 15806;
        short level = 0;
        if (null != data) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                dis.skip(index);
                level = dis.readShort();
            } catch (IOException e) {
                // 読み込み失敗時はデフォルト値を返す
            }
        }
        return level;
    }

    /****************************************
     * Loudnessを返す
     * @return short
     ****************************************/
    public short getLoudness()
    {
        // Reads the signed big-endian short at 15814, two bytes before the energy level; the scan
        // methods split on 3650 with strict tests.
        int index = 15814;
        short loudness = 0;
        if (null != data) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                dis.skip(index);
                loudness = dis.readShort();
            } catch (IOException e) {
                // 読み込み失敗時はデフォルト値を返す
            }
        }
        return loudness;
    }

    //====================================
    // Scan
    //====================================

    /****************************************
     * Houseを返す
     * @param title タイトル文字列（絞込用）
     * @return -1: 曲が対象外 / -1以外: BPM
     ****************************************/
    public short getHouseIndex(String title)
    {
        // A track passes when either its figures match or its title holds a house spelling. The
        // figures must be getBpm from 100 to 130 inclusive, the short at 13087 at most 120, peak
        // level at least 5000 and energy level at least 130. It is then dropped if the title holds
        // any metal, hip, hop or rap spelling. Matching is case-exact substring, so 'hOuse' does
        // not count but 'Worship' contains 'hip'. Title must not be null once a record is stored,
        // as it is always read. Example: BPM 124.0, short 118, peak 6000, energy 140, title 'Night
        // Drive' returns 118; title 'Hip Night' returns -1.
        short trackType = -1;
        if (null != data) {

            // 解析データから判定値を取得
            int bpmIndex = 13087;
            short bpm;
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                dis.skip(bpmIndex);
                bpm = dis.readShort();
            } catch (IOException e) {
                // A failed read gives -1, the same result as a rejected track.
                return trackType;
            }

            // getBpm reads the float at 2620, a separate field from the short at 13087 that is
            // returned; an unset BPM reads as 0 and so fails the 100 to 130 test.
            float bpmFloat = getBpm();
            short peakLevel = getPeakLevel();
            short energyLevel = getEnergyLevel();

            if ( ((100 <= bpmFloat && bpmFloat <= 130) && (bpm <= 120) && (5000 <= peakLevel) && (130 <= energyLevel)) ||
                 (title.indexOf("House") != -1 || title.indexOf("HOUSE") != -1 || title.indexOf("house") != -1 ||
                  title.indexOf("\u30CF\u30A6\u30B9") != -1 ||       // ハウス
                  title.indexOf("\uFF8A\uFF73\uFF7D") != -1 ||       // ﾊｳｽ
                  title.indexOf("\u306F\u3046\u3059") != -1 ) ) {    // はうす
                // 除外する条件
                if ( (title.indexOf("Metal") != -1 || title.indexOf("metal") != -1 || title.indexOf("METAL") != -1 ||
                      title.indexOf("\u30E1\u30BF\u30EB") != -1 ||   // メタル
                      title.indexOf("\uFF92\uFF80\uFF99") != -1 ||   // ﾒﾀﾙ
                      title.indexOf("\u3081\u305F\u308B") != -1) ||  // めたる
                     (title.indexOf("hip") != -1 || title.indexOf("Hip") != -1 || title.indexOf("HIP") != -1 ||
                      title.indexOf("\u30D2\u30C3\u30D7") != -1 ||   // ヒップ
                      title.indexOf("\uFF8B\uFF6F\uFF8C\uFF9F") != -1 || // ﾋｯﾌﾟ
                      title.indexOf("\u3072\u3063\u3077") != -1) ||  // ひっぷ
                     (title.indexOf("hop") != -1 || title.indexOf("Hop") != -1 || title.indexOf("HOP") != -1 ||
                      title.indexOf("\u30DB\u30C3\u30D7") != -1 ||   // ホップ
                      title.indexOf("\uFF8E\uFF6F\uFF8C\uFF9F") != -1 || // ﾎｯﾌﾟ
                      title.indexOf("\u307B\u3063\u3077") != -1) ||  // ほっぷ
                     (title.indexOf("Rap") != -1 || title.indexOf("rap") != -1 || title.indexOf("RAP") != -1 ||
                      title.indexOf("\u30E9\u30C3\u30D7") != -1 ||   // ラップ
                      title.indexOf("\uFF97\uFF6F\uFF8C\uFF9F") != -1 || // ﾗｯﾌﾟ
                      title.indexOf("\u3089\u3063\u3077") != -1) ) {  // らっぷ
                    // 除外する (Not Available)
                } else {
                    // The stored short itself is returned, not a fixed code.
                    trackType = bpm;
                }
            }
        }
        return trackType;
    }

    /****************************************
     * その他（どれにも当てはまらないもの）を返す
     * @param title タイトル文字列（絞込用）
     * @return -1: 曲が対象外 / -1以外: BPM
     ****************************************/
    public short getNotExcludedIndex(String title)
    {
        // A track passes only when the short at 13081 is below 100, peak level above 5000,
        // loudness below 3650 and energy level above 130. Its title must also contain none of the
        // metal, hip, hop, rap, minimal, tech or house spellings. These bounds are strict, unlike
        // the inclusive 5000 and 130 in getHouseIndex. Example: short 90, peak 5001, loudness
        // 3000, energy 131, title 'Morning' returns 90; peak exactly 5000 returns -1.
        short trackType = -1;
        if (null != data) {
            // 解析データから判定値を取得
            int bpmIndex = 13081;
            short bpm;
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                dis.skip(bpmIndex);
                bpm = dis.readShort();
            } catch (IOException e) {
                return trackType;
            }

            short peakLevel = getPeakLevel();
            short loudness = getLoudness();
            short energyLevel = getEnergyLevel();
            // The && chain short-circuits, so the title is only examined once all four numeric
            // tests pass.
            if ( (bpm < 100) && (peakLevel > 5000) && (loudness < 3650) && (energyLevel > 130) &&
                 !(title.indexOf("Metal") != -1 || title.indexOf("metal") != -1 || title.indexOf("METAL") != -1 ||
                   title.indexOf("\u30E1\u30BF\u30EB") != -1 ||    // メタル
                   title.indexOf("\uFF92\uFF80\uFF99") != -1 ||    // ﾒﾀﾙ
                   title.indexOf("\u3081\u305F\u308B") != -1 ||    // めたる
                   title.indexOf("hip") != -1 || title.indexOf("Hip") != -1 || title.indexOf("HIP") != -1 ||
                   title.indexOf("\u30D2\u30C3\u30D7") != -1 ||    // ヒップ
                   title.indexOf("\uFF8B\uFF6F\uFF8C\uFF9F") != -1 || // ﾋｯﾌﾟ
                   title.indexOf("\u3072\u3063\u3077") != -1 ||    // ひっぷ
                   title.indexOf("hop") != -1 || title.indexOf("Hop") != -1 || title.indexOf("HOP") != -1 ||
                   title.indexOf("\u30DB\u30C3\u30D7") != -1 ||    // ホップ
                   title.indexOf("\uFF8E\uFF6F\uFF8C\uFF9F") != -1 || // ﾎｯﾌﾟ
                   title.indexOf("\u307B\u3063\u3077") != -1 ||    // ほっぷ
                   title.indexOf("Rap") != -1 || title.indexOf("rap") != -1 || title.indexOf("RAP") != -1 ||
                   title.indexOf("\u30E9\u30C3\u30D7") != -1 ||    // ラップ
                   title.indexOf("\uFF97\uFF6F\uFF8C\uFF9F") != -1 || // ﾗｯﾌﾟ
                   title.indexOf("\u3089\u3063\u3077") != -1 ||    // らっぷ
                   title.indexOf("Minimal") != -1 || title.indexOf("MINIMAL") != -1 || title.indexOf("minimal") != -1 ||
                   title.indexOf("\u30DF\u30CB\u30DE\u30EB") != -1 ||   // ミニマル
                   title.indexOf("\uFF90\uFF86\uFF8F\uFF99") != -1 ||   // ﾐﾆﾏﾙ
                   title.indexOf("\u307F\u306B\u307E\u308B") != -1 ||   // みにまる
                   title.indexOf("tech") != -1 || title.indexOf("Tech") != -1 || title.indexOf("TECH") != -1 ||
                   title.indexOf("\u30C6\u30C3\u30AF") != -1 ||    // テック
                   title.indexOf("\uFF83\uFF6F\uFF78") != -1 ||    // ﾃｯｸ
                   title.indexOf("\u3066\u3063\u304F") != -1 ||    // てっく
                   title.indexOf("House") != -1 || title.indexOf("HOUSE") != -1 || title.indexOf("house") != -1 ||
                   title.indexOf("\u30CF\u30A6\u30B9") != -1 ||    // ハウス
                   title.indexOf("\uFF8A\uFF73\uFF7D") != -1 ||    // ﾊｳｽ
                   title.indexOf("\u306F\u3046\u3059") != -1) ) {  // はうす
                trackType = bpm;
            }
        }
        return trackType;
    }

    /****************************************
     * Techを除いたものを返す
     * @param title タイトル文字列（絞込用）
     * @return -1: 曲が対象外 / -1以外: BPM
     ****************************************/
    public short getNonTechIndex(String title)
    {
        // A track passes when the short at 13077 is below 80, loudness is above 3650, and the
        // title contains none of the tech, house, hip, hop, rap or r&b spellings; metal and
        // minimal titles are not rejected here. A loudness of exactly 3650 fails both this test
        // and the below-3650 test in getNotExcludedIndex. Example: short 75, loudness 4000, title
        // 'Rain' returns 75; 'R&B Rain' returns -1.
        short trackType = -1;
        if (null != data) {

            // 解析データから判定値を取得
            int bpmIndex = 13077;
            short bpm;
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                dis.skip(bpmIndex);
                bpm = dis.readShort();
            } catch (IOException e) {
                return trackType;
            }

            short loudness = getLoudness();
            if ( (bpm < 80) &&
                 (loudness > 3650) &&
                 !(title.indexOf("tech") != -1 || title.indexOf("Tech") != -1 || title.indexOf("TECH") != -1 ||
                  title.indexOf("\u30C6\u30C3\u30AF") != -1 ||   // テック
                  title.indexOf("\uFF83\uFF6F\uFF78") != -1 ||   // ﾃｯｸ
                  title.indexOf("\u3066\u3063\u304F") != -1 ||   // てっく
                  title.indexOf("House") != -1 || title.indexOf("HOUSE") != -1 || title.indexOf("house") != -1 ||
                  title.indexOf("\u30CF\u30A6\u30B9") != -1 ||   // ハウス
                  title.indexOf("\uFF8A\uFF73\uFF7D") != -1 ||   // ﾊｳｽ
                  title.indexOf("\u306F\u3046\u3059") != -1 ||   // はうす
                  title.indexOf("hip") != -1 || title.indexOf("Hip") != -1 || title.indexOf("HIP") != -1 ||
                  title.indexOf("\u30D2\u30C3\u30D7") != -1 ||   // ヒップ
                  title.indexOf("\uFF8B\uFF6F\uFF8C\uFF9F") != -1 || // ﾋｯﾌﾟ
                  title.indexOf("\u3072\u3063\u3077") != -1 ||   // ひっぷ
                  title.indexOf("hop") != -1 || title.indexOf("Hop") != -1 || title.indexOf("HOP") != -1 ||
                  title.indexOf("\u30DB\u30C3\u30D7") != -1 ||   // ホップ
                  title.indexOf("\uFF8E\uFF6F\uFF8C\uFF9F") != -1 || // ﾎｯﾌﾟ
                  title.indexOf("\u307B\u3063\u3077") != -1 ||   // ほっぷ
                  title.indexOf("Rap") != -1 || title.indexOf("rap") != -1 || title.indexOf("RAP") != -1 ||
                  title.indexOf("\u30E9\u30C3\u30D7") != -1 ||   // ラップ
                  title.indexOf("\uFF97\uFF6F\uFF8C\uFF9F") != -1 || // ﾗｯﾌﾟ
                  title.indexOf("\u3089\u3063\u3077") != -1 ||   // らっぷ
                  (title.indexOf("r&b") != -1 || title.indexOf("R&B") != -1)) ) {
                trackType = bpm;
            }
        }
        return trackType;
    }

}
