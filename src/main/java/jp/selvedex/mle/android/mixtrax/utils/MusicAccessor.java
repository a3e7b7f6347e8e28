/*
 * Carries one track's file path and tag fields together with app-managed state: whether the file
 * exists, its analysis and exclusion status, and a volume. It moves between components as a
 * Parcelable, where writeToParcel and the Parcel constructor must handle the same fields in the
 * same order and with the same types; it is also marked Serializable. The no-argument constructor
 * sets every string to "" and marks the track as existing, unparsed and not excluded.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 楽曲ファイルのストレージアクセス情報と、アプリ管理情報(制約状態など)を管理する
 */
public class MusicAccessor implements Parcelable, Serializable {

    /**
     * Android finds the unparcelling logic through this public static field named CREATOR, so it
     * must keep that name.
     */
    public static final Parcelable.Creator CREATOR = new MusicAccessorCreator();

    private SourceType source;                 //コンテンツ種別
    private int    listIndex;                  //リストインデックス
    private String title;                      //タイトル
    private String artist;                     //アーティスト
    private String album;                      //アルバム
    private String genre;                      //ジャンル
    private int    tempo;                      //テンポ
    private long   duration;                   //再生時間
    private String path;                       //パス
    /**
     * Holds an ExistenceState code rather than the enum, and setExistence accepts any int without
     * checking it.
     */
    private int        existence;              //存在状態(存在／消失)
    private AnalyzeStatus analyzeStatus;       //解析状態(未解析、成功、失敗)
    private ExclusionState exclusion;          //除外状態
    /**
     * Built once per instance with this accessor passed in; it is neither written to nor read from
     * a Parcel.
     */
    private MusicMetadata detail = new MusicMetadata(this);
    private float volume = 0.0f;
    private int serial;                        //dummy parameter for serialize
    private String parcelName;                 //dummy parameter for serialize


    /**
     * serial stays 0 and parcelName stays null here, and volume keeps its 0.0f initialiser.
     */
    public MusicAccessor() {
        this.listIndex     = 0;
        this.source        = SourceType.LOCAL;
        this.title         = "";
        this.artist        = "";
        this.album         = "";
        this.genre         = "";
        this.tempo         = 0;
        this.duration      = 0;
        this.path          = "";
        this.existence     = ExistenceState.EXISTENCE.getCode();
        this.analyzeStatus = AnalyzeStatus.UNPARSED;
        this.exclusion     = ExclusionState.NO_EXCLUSION;
    }

    /**
     * Constructor for parcelable
     * @param in Parcel object
     */
    MusicAccessor(Parcel in) {
        // Read order must match writeToParcel: the dummy int and string first, then the track
        // fields. detail is a fresh MusicMetadata.
        this.serial     = in.readInt();
        this.parcelName = in.readString();
        // The enums go through readSerializable to match the writeSerializable calls; changing one
        // side to int codes requires changing the other.
        this.source        = (SourceType) in.readSerializable();
        this.listIndex     = in.readInt();
        this.title         = in.readString();
        this.artist        = in.readString();
        this.album         = in.readString();
        this.genre         = in.readString();
        this.tempo         = in.readInt();
        // readLong pairs with writeLong; reading a different width would shift every later field.
        this.duration      = in.readLong();
        this.path          = in.readString();
        this.existence     = in.readInt();
        this.analyzeStatus = (AnalyzeStatus) in.readSerializable();
        this.exclusion     = (ExclusionState) in.readSerializable();
        this.volume        = in.readFloat();
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written even when never set, so a default instance sends 0 and a null string, which read
        // back as 0 and null.
        dest.writeInt(serial);
        dest.writeString(parcelName);
        dest.writeSerializable(source);
        dest.writeInt(listIndex);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(genre);
        dest.writeInt(tempo);
        dest.writeLong(duration);
        dest.writeString(path);
        dest.writeInt(existence);
        dest.writeSerializable(analyzeStatus);
        dest.writeSerializable(exclusion);
        // Volume goes last; a new field must be appended here and read at the same point in the
        // Parcel constructor.
        dest.writeFloat(volume);
    }

    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    /**
     * Metadataのtitle情報
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getTempo() {
        return tempo;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * コンテントの存在状態を設定する
     * @param existence　コンテントの存在状態
     */
    public void setExistence(int existence) {
        this.existence = existence;
    }

    public AnalyzeStatus getAnalyzeStatus() {
        return analyzeStatus;
    }

    public void setAnalyzeStatus(AnalyzeStatus analyzeStatus) {
        this.analyzeStatus = analyzeStatus;
    }

    public ExclusionState getExclusion() {
        return exclusion;
    }

    public void setExclusion(ExclusionState exclusion) {
        this.exclusion = exclusion;
    }

    /**
     * Returns the held MusicMetadata itself, so changes made through it show up in this accessor.
     */
    public MusicMetadata getDetail() {
        return detail;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Any float is stored as given, with no clamping.
     */
    public void setVolume(float newVol) {
        this.volume = newVol;
    }

}
