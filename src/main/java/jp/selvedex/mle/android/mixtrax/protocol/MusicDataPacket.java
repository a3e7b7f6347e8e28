/*
 * Assembles one track's upload record as bytes. The 38005-byte analysis block starts zeroed and
 * can be filled whole by setAnalysisData or in regions: 513 bytes at 2083, a big-endian float at
 * 2620, 10400 bytes at 2625, a short at 15816 and a float at 26305. toBytes then appends, in
 * order, the three 2-byte text lengths, the 2-byte track number, 1 genre byte, 3 year bytes, the
 * UTF-8 title, artist and album, the optional flag and data if set, and the 4-byte marker. Every
 * non-optional field must be set first, since size and toBytes read their lengths.
 */
package jp.selvedex.mle.android.mixtrax.protocol;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 送信する音楽データのパケットを保持するクラス。
 */
public class MusicDataPacket implements Serializable {

    /** 解析データバイナリ（38005バイト） */
    byte[] analysis = new byte[38005];

    /** タイトル長保持バイト */
    byte[] titleLength = null;

    /** アーティスト長保持バイト */
    byte[] artistLength = null;

    /** アルバム名長保持バイト */
    byte[] albumLength = null;

    /** トラックナンバー保持バイト */
    byte[] trackNumberBytes = null;

    /** ジャンル保持バイト */
    byte[] genreBytes = null;

    /** 年号保持バイト */
    byte[] yearBytes = null;
    
    /** タイトルバイト */
    byte[] titleBytes = null;
    
    /** アーティスト名バイト */
    byte[] artistBytes = null;
    
    /** アルバム名保持バイト */
    byte[] albumBytes = null;

    /** フラグ保持バイト */
    byte[] optionalA = null;
    
    /** オプションデータ保持バイト */
    byte[] optionalB = null;

    /** 区切り用マジックバイト */
    byte[] magic = { (byte)0x09, (byte)0x2a , (byte)0x09, (byte)0x2a };

    /**
     * 音楽解析データを設定する。
     * 
     * @param data データ
     */
    public void setAnalysisData(byte[] data) {
        // 配列のコピー
        System.arraycopy(data, 0, analysis, 0, data.length);
    }

    /**
     * 解析データの一部（513バイト）を設定する。
     * 
     * @param sub データ
     */
    public void setWaveformSummary(byte[] sub) {
        // 配列のコピー
        System.arraycopy(sub, 0, analysis, 2083, 513);
    }

    /**
     * テンポを設定する。
     * 
     * @param sub データ
     */
    public void setTempo(float sub) {
        // バイト配列に変換
        ByteBuffer.wrap(analysis).putFloat(2620, sub);
    }

    /**
     * スペクトラムを設定する。
     * 
     * @param sub データ
     */
    public void setSpectrum(byte[] sub) {
        // 配列のコピー
        System.arraycopy(sub, 0, analysis, 2625, 10400);
    }

    /**
     * レベルを設定する。
     * 
     * @param sub データ
     */
    public void setLevel(short sub) {
        // バイト配列に変換
        ByteBuffer.wrap(analysis).putShort(15816, sub);
    }

    /**
     * エネルギーレベルを設定する。
     * 
     * @param sub データ
     */
    public void setEnergy(float sub) {
        // バイト配列に変換
        ByteBuffer.wrap(analysis).putFloat(26305, sub);
    }

    /**
     * タイトルを設定する。256文字を超える部分は切り捨てる。
     * 
     * @param name 楽曲名称
     */
    public void setTitle(String name) {
        // バイトコード化
        if(name.length() > 256) name = name.substring(0, 256);
        // Truncation counts UTF-16 chars, not bytes: 256 ASCII chars give 256 bytes and 256
        // three-byte characters give 768, so the length always fits in two bytes.
        int maxBytes = name.getBytes(Charset.forName("UTF-8")).length;

        // 長さを設定
        byte[] length = new byte[2];
        titleBytes = name.getBytes(Charset.forName("UTF-8"));
        
        // サイズを設定
        System.arraycopy(ByteBuffer.allocate(4).putInt(maxBytes).array(), 2, length, 0, 2);
        // The low two bytes of the big-endian int hold the length, so 768 (0x0300) is stored as
        // 0x03 0x00.
        titleLength = length;
    }

    /**
     * アーティストを設定する。256文字を超える部分は切り捨てる。
     * 
     * @param sub アーティスト
     */
    public void setArtist(String sub) {
        // バイトコード化
        if(sub.length() > 256) sub = sub.substring(0, 256);
        // Same truncation and length encoding as the title; "abc" stores length bytes 0x00 0x03.
        int maxBytes = sub.getBytes(Charset.forName("UTF-8")).length;

        // 長さを設定
        byte[] length = new byte[2];
        artistBytes = sub.getBytes(Charset.forName("UTF-8"));
        
        // サイズを設定
        System.arraycopy(ByteBuffer.allocate(4).putInt(maxBytes).array(), 2, length, 0, 2);
        artistLength = length;
    }

    /**
     * アルバムを設定する。256文字を超える部分は切り捨てる。
     * 
     * @param sub アルバム
     */
    public void setAlbum(String sub) {
        // バイトコード化
        if(sub.length() > 256) sub = sub.substring(0, 256);
        int maxBytes = sub.getBytes(Charset.forName("UTF-8")).length;

        // 長さを設定
        byte[] length = new byte[2];
        // Album follows the same rule; an empty name gives zero text bytes and length bytes 0x00
        // 0x00.
        albumBytes = sub.getBytes(Charset.forName("UTF-8"));
        
        // サイズを設定
        System.arraycopy(ByteBuffer.allocate(4).putInt(maxBytes).array(), 2, length, 0, 2);
        albumLength = length;
    }

    /**
     * トラックナンバーを設定する（下位2バイト）。
     * 
     * @param sub トラック番号
     */
    public void setTrackNumber(int sub) {
        // バイト列化
        byte[] bytes = new byte[2];
        // Only the low 16 bits are kept, big-endian: 300 becomes 0x01 0x2C, and 70000 (0x11170)
        // becomes 0x11 0x70.
        System.arraycopy(ByteBuffer.allocate(4).putInt(sub).array(), 2, bytes, 0, 2);
        trackNumberBytes = bytes;
    }

    /**
     * ジャンル情報を設定する。
     * 文字列のUTF-8表現の最後の1バイトを利用する。
     * 
     * @param sub ジャンル
     */
    public void setGenre(String sub) {
        byte[] bytes = new byte[1];
        byte[] temp = sub.getBytes(Charset.forName("UTF-8"));
        // Copies just the final UTF-8 byte, so "12" stores the byte for '2'; an empty string has
        // no last byte and arraycopy throws.
        System.arraycopy(temp, temp.length - 1, bytes, 0, 1);
        genreBytes = bytes;
    }

    /**
     * フラグを設定する。
     * 
     * @param sub フラグ
     */
    public void setFlag(byte sub) {
        // 1バイト化
        optionalA = new byte[1];
        // Replaced, not appended, on each call.
        optionalA[0] = sub;
    }

    /**
     * オプションデータを設定する。
     * 
     * @param sub オプションデータ
     */
    public void setOptional(byte[] sub) {
        // 配列のコピー
        optionalB = new byte[sub.length];
        // Copied so later changes to the caller's array don't alter the packet.
        System.arraycopy(sub, 0, optionalB, 0, sub.length);
    }

    /**
     * パケットをバイト配列にパッキングする。
     * 
     * @return パッキングしたバイト配列
     */
    public byte[] toBytes() {
        
        // The buffer is sized exactly, so the puts fill it and array() returns the packet with no
        // slack.
        ByteBuffer pack = ByteBuffer.allocate(size());
        pack.put(analysis);
        pack.put(titleLength);
        pack.put(artistLength);
        pack.put(albumLength);
        pack.put(trackNumberBytes);
        pack.put(genreBytes);
        pack.put(yearBytes);
        pack.put(titleBytes);
        pack.put(artistBytes);
        pack.put(albumBytes);
        
        if (this.optionalA != null) {
            pack.put(this.optionalA);
        }
        
        if (this.optionalB != null) {
            pack.put(this.optionalB);
        }
        
        // The marker always comes last, after any optional blocks.
        pack.put(magic);
        return pack.array();
    }

    /**
     * パケットの総バイトサイズを取得する。
     *
     * @return バイトサイズ
     */
    public int size() {
        
        // Any required field still null makes this throw.
        int result = analysis.length + titleLength.length + artistLength.length +
                     albumLength.length + trackNumberBytes.length +
                     genreBytes.length + yearBytes.length + titleBytes.length +
                     artistBytes.length + albumBytes.length + magic.length;
        
        // Each optional block is counted once when present, matching the puts in toBytes.
        if (this.optionalA != null) {
            result += this.optionalA.length;
            if (this.optionalB != null) {
                result += this.optionalB.length;
            }
        }
        else if(this.optionalB != null) {
            result += this.optionalB.length;
        }
        
        return result;
    }
    
    /**
     * 年号を3バイトで設定する。
     * 3バイトに満たない場合は先頭を'0'で埋める。
     * 
     * @param year 年号
     */
    public void setYear(String year) {

        byte[] intListRaw = year.getBytes(Charset.forName("UTF-8"));
        byte[] intList = new byte[3];
        int count = 0;
        
        // 文字詰め込み
        while(intListRaw.length + count < 3) {
            intList[count] = 0x30;
            count++;
        }
        // Copies 3 - count bytes, so longer input keeps only its first three bytes ("12345" gives
        // "123") and an empty string is all padding.
        System.arraycopy(intListRaw, 0, intList, count, 3 - count);
        yearBytes = intList;
    }
}
