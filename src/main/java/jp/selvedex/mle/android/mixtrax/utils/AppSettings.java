/*
 * Stores app-wide integer settings in the private SharedPreferences file "AppSetting". getSetting
 * and setSetting switch on a SettingKey and hand off to one private getter or setter per key, each
 * bound to its own preference key string, and every setter commits before returning. Unset values
 * read as 0, except the theme, which defaults to ThemeColor.BLACK's value, and the feature toggle,
 * which defaults to ToggleState.OFF's value. COUNTRIES is a static name-to-code table held
 * alongside.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The REG_KEY_ strings are the names under which values sit on disk; changing one, including the
 * STIOP spelling, leaves earlier saved values unreachable and returns that setting to its default.
 */
public class AppSettings {
  //--------------------------------------------------
  // クラス内定数＆変数定義
  //--------------------------------------------------
  /** フィーチャー設定のON/OFF状態を保持するキー */
  private static final String REG_KEY_FEATURE_EXTEND                   = "REG_KEY_FEATURE_EXTEND";

  /** Non-Stop Mix設定を保持するキー */
  private static final String REG_KEY_NON_STIOP_MIX_SETTING_VALUE      = "REG_KEY_NON_STIOP_MIX_SETTING_VALUE";

  /** Magic Mix設定を保持するキー */
  private static final String REG_KEY_MAGIC_MIX_SETTING_VALUE          = "REG_KEY_MAGIC_MIX_SETTING_VALUE";

  /** Magic Mixプレビュー再生設定を保持するキー */
  private static final String REG_KEY_MAGIC_MIX_PREVIEW_MUSIC_RATE     = "REG_KEY_MAGIC_MIX_PREVIEW_MUSIC_RATE";

  /** Non-Stop Style設定を保持するキー */
  private static final String REG_KEY_NON_STIOP_MIX_STYLE              = "REG_KEY_NON_STIOP_MIX_STYLE";

  /** Preview Language設定を保持するキー */
  private static final String REG_KEY_PREVIEW_MUSIC_LANGUAGE           = "REG_KEY_PREVIEW_MUSIC_LANGUAGE";

  /** Theme設定を保持するキー */
  private static final String REG_KEY_THEME_TYPE                       = "REG_KEY_THEME_TYPE";

  /** default mode */
  public final int defaultMode = Context.MODE_PRIVATE;
  /**
   * Opened once in the constructor; because the file is looked up by name, instances built from
   * any Context of this app read and write the same stored values.
   */
  private SharedPreferences prefs;

  /**
   * Each row is {display name, numeric code as a String}; the preview language is persisted as an
   * int, so a code taken from this table has to be parsed before it is passed to
   * setSetting(PREVIEW_LANGUAGE, ...).
   */
  public static final String[][] COUNTRIES = {
                  {"Argentina"          , "32"},
                  {"Armenia"            , "51"},
                  {"Australia"          , "36"},
                  {"Austria"            , "40"},
                  {"Belgium"            , "56"},
                  {"Botswana"           , "72"},
                  {"Brazil"             , "76"},
                  {"Bulgaria"           ,"100"},
                  {"Canada"             ,"124"},
                  {"Chile"              ,"152"},
                  {"China"              ,"156"},
                  {"Colombia"           ,"170"},
                  {"Costa Rica"         ,"188"},
                  {"Croatia"            ,"191"},
                  {"Czech Republic"     ,"203"},
                  {"Denmark"            ,"208"},
                  {"Dominican Republic" ,"214"},
                  {"Egypt"              ,"818"},
                  {"El Salvador"        ,"222"},
                  {"Ecuador"            ,"218"},
                  {"Estonia"            ,"233"},
                  {"Finland"            ,"246"},
                  {"France"             ,"250"},
                  {"Germany"            ,"276"},
                  {"Greece"             ,"300"},
                  {"Guatemala"          ,"320"},
                  {"Honduras"           ,"340"},
                  {"Hong Kong"          ,"344"},
                  {"Hungary"            ,"348"},
                  {"India"              ,"356"},
                  {"Indonesia"          ,"360"},
                  {"Ireland"            ,"372"},
                  {"Israel"             ,"376"},
                  {"Italy"              ,"380"},
                  {"Jamaica"            ,"388"},
                  {"Japan"              ,"392"},
                  {"Jordan"             ,"400"},
                  {"Kazakhstan"         ,"398"},
                  {"Kenya"              ,"404"},
                  {"Korea"              ,"410"},
                  {"Kuwait"             ,"414"},
                  {"Latvia"             ,"428"},
                  {"Lebanon"            ,"422"},
                  {"Lithuania"          ,"440"},
                  {"Luxembourg"         ,"442"},
                  {"Macao"              ,"446"},
                  {"Macedonia"          ,"807"},
                  {"Madagascar"         ,"450"},
                  {"Malaysia"           ,"458"},
                  {"Mali"               ,"466"},
                  {"Malta"              ,"470"},
                  {"Mauritius"          ,"480"},
                  {"Mexico"             ,"484"},
                  {"Moldova, Republic of","498"},
                  {"Netherlands"        ,"528"},
                  {"New Zealand"        ,"554"},
                  {"Niger"              ,"562"},
                  {"Norway"             ,"578"},
                  {"Nicaragua"          ,"558"},
                  {"Pakistan"           ,"586"},
                  {"Panama"             ,"591"},
                  {"Paraguay"           ,"600"},
                  {"Peru"               ,"604"},
                  {"Philippines"        ,"608"},
                  {"Poland"             ,"616"},
                  {"Portugal"           ,"620"},
                  {"Qatar"              ,"634"},
                  {"Romania"            ,"642"},
                  {"Russia"             ,"643"},
                  {"Saudi Arabia"       ,"682"},
                  {"Senegal"            ,"686"},
                  {"Singapore"          ,"702"},
                  {"Slovakia"           ,"703"},
                  {"Slovenia"           ,"705"},
                  {"South Africa"       ,"710"},
                  {"Spain"              ,"724"},
                  {"Sri Lanka"          ,"144"},
                  {"Sweden"             ,"752"},
                  {"Switzerland"        ,"756"},
                  {"Taiwan"             ,"158"},
                  {"Thailand"           ,"764"},
                  {"Tunisia"            ,"788"},
                  {"Turkey"             ,"792"},
                  {"UAE"                ,"784"},
                  {"Uganda"             ,"800"},
                  {"United Kingdom"     ,"826"},
                  {"United States"      ,"840"},
                  {"Uruguay"            ,"858"},
                  {"Venezuela"          ,"862"},
                  {"Vietnam"            ,"704"}
          };


  //--------------------------------------------------
  // 生成
  //--------------------------------------------------
  /**
   * コンストラクタ
   * @param context Application全体の環境情報
   */
  public AppSettings(Context context) {
    // MODE_PRIVATE limits the file to this app; the Context itself is not kept.
    prefs = context.getSharedPreferences("AppSetting", defaultMode);
  }

  //--------------------------------------------------
  // I/F メソッド
  //--------------------------------------------------
  /**
   * アプリ設定を取得
   * @param key SettingKey 設定種別を判定するキー
   * @return int 取得した設定値
   */
  public int getSetting(SettingKey key){
    // Stays 0 for any key without a case below; a null key makes the switch throw
    // NullPointerException.
    int mode = 0;

    // Example: getSetting(THEME_TYPE) with nothing saved goes to getThemeType, where prefs.getInt
    // falls back to ThemeColor.BLACK.getValue().
    switch(key){
      //Non-Stop Mix 選択モード
      case NON_STOP_MIX:
        mode = getNonStopMixValue();
        break;

      //Magic Mix 選択モード
      case MAGIC_MIX:
        mode = getMagicMixValue();
        break;

      //Magic Mix プレビュー選択モード
      case PREVIEW_MUSIC_RATE:
        mode = getPreviewMusicRate();
        break;

      //Non-Stop Mix Style 選択モード
      case NON_STOP_MIX_STYLE:
        mode = getNonStopMixStyle();
        break;

      // Preview music language
      case PREVIEW_LANGUAGE:
        mode = getPreviewLanguage();
        break;

      // テーマタイプ
      case THEME_TYPE:
        mode = getThemeType();
        break;

      // フィーチャーがONであるか
      case FEATURE_EXTEND:
        mode = getFeatureExtend();
        break;
    }
    return mode;
  }

  /**
   * アプリ設定を格納
   * @param key SettingKey 設定種別を判定するキー
   * @param mode int アプリ設定種別
   */
  public int setSetting(SettingKey key, int mode){
    // Each case writes exactly one preference key and leaves every other key alone, so the
    // settings change independently.
    switch(key){
      //Non-Stop Mix モード
      case NON_STOP_MIX:
        setNonStopMixValue(mode);
        break;

      //Magic Mix モード
      case MAGIC_MIX:
        setMagicMixValue(mode);
        break;

      //Magic Mix プレビューモード
      case PREVIEW_MUSIC_RATE:
        setPreviewMusicRate(mode);
        break;

      //Non-Stop Mix Style モード
      case NON_STOP_MIX_STYLE:
        setNonStopMixStyle(mode);
        break;

      // Preview music language
      case PREVIEW_LANGUAGE:
        setPreviewLanguage(mode);
        break;

      // テーマタイプ
      case THEME_TYPE:
        setThemeType(mode);
        break;

      case FEATURE_EXTEND:
        setFeatureExtend(mode);
        break;
    }
    // Returns mode as passed, not a value read back: setSetting(MAGIC_MIX, 3) stores 3 and returns
    // 3, and a key with no case stores nothing yet still returns its argument; the boolean result
    // of commit is not passed on.
    return mode;
  }

  //--------------------------------------------------
  // PRIVATE メソッド
  //--------------------------------------------------
  /**
   * Non-Stop Mix設定を取得します
   * @return Non-Stop の設定値
   */
  private int getNonStopMixValue(){
    // Gives 0 when nothing was saved; getInt throws ClassCastException if the key holds a value of
    // another type.
    return prefs.getInt(REG_KEY_NON_STIOP_MIX_SETTING_VALUE, 0);
  }

  /**
   * Magic Mix設定を取得します
   * @return Magic Mix の設定値
   */
  private int getMagicMixValue(){
    return prefs.getInt(REG_KEY_MAGIC_MIX_SETTING_VALUE, 0);
  }

  /**
   * Magic Mixプレビューモードを取得します
   * @return プレビューモード
   */
  private int getPreviewMusicRate(){
    return prefs.getInt(REG_KEY_MAGIC_MIX_PREVIEW_MUSIC_RATE, 0);
  }

  /**
   * Non-Stop Mix Styleを取得します
   * @return Non-Stop Mix Styleの設定値
   */
  private int getNonStopMixStyle(){
    return prefs.getInt(REG_KEY_NON_STIOP_MIX_STYLE, 0);
  }

  /**
   * Non-Stop Mix設定を格納
   * @param value Non-Stop  Mix設定値
   */
  private void setNonStopMixValue(int value){
    // commit writes the file on the calling thread and returns only once the write is done, unlike
    // apply.
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt(REG_KEY_NON_STIOP_MIX_SETTING_VALUE, value);
    edit.commit();
  }

  /**
   * Magic Mix設定を格納
   * @param value Magic Mix設定値
   */
  private void setMagicMixValue(int value){
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt(REG_KEY_MAGIC_MIX_SETTING_VALUE, value);
    edit.commit();
  }

  /**
   * Magic Mixプレビュー設定を格納
   * @param value プレビュー設定値
   */
  private void setPreviewMusicRate(int value){
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt(REG_KEY_MAGIC_MIX_PREVIEW_MUSIC_RATE, value);
    edit.commit();
  }

  /**
   * Non-Stop Mix Styleを格納
   * @param value Non-Stop Mix Style設定値
   */
  private void setNonStopMixStyle(int value){
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt(REG_KEY_NON_STIOP_MIX_STYLE, value);
    edit.commit();
  }

  /**
   * プレビュー再生で利用する国設定(国別コード)を取得します
   */
  private int getPreviewLanguage(){
    // The country code is kept as an int, and 0 means none was ever stored.
    int language = prefs.getInt(REG_KEY_PREVIEW_MUSIC_LANGUAGE, 0);
    return language;
  }

  /**
   * プレビュー再生で利用する国設定(国別コード)を格納します
   * @param value 国別コードの設定値
   */
  private void setPreviewLanguage(int value){
    // Stores the int as given, with no check against the codes in COUNTRIES.
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt(REG_KEY_PREVIEW_MUSIC_LANGUAGE, value);
    edit.commit();
  }

  /**
   * テーマ設定を取得します
   */
  private int getThemeType() {
    // An unset theme reads as BLACK's value, not 0.
    return prefs.getInt(REG_KEY_THEME_TYPE, ThemeColor.BLACK.getValue());
  }

  /**
   * テーマ設定を保持します
   * @param theme 設定するテーマ
   */
  private void setThemeType(int theme) {
    // Any int is stored; nothing checks it against the ThemeColor values.
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt(REG_KEY_THEME_TYPE, theme);
    edit.commit();
  }

  /**
   * フィーチャーがONであるかを取得します
   */
  private int getFeatureExtend() {
    // An unset feature flag reads as ToggleState.OFF's value.
    return prefs.getInt(REG_KEY_FEATURE_EXTEND, ToggleState.OFF.getValue());
  }

  /**
   * フィーチャーのON/OFFを保持します
   * @param feature フィーチャーのON/OFF
   */
  private void setFeatureExtend(int feature) {
    // Committed synchronously, like the other setters.
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt(REG_KEY_FEATURE_EXTEND, feature);
    edit.commit();
  }

}
