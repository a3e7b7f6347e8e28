/*
 * Codes a setting as unset (0) or set (1), with no reverse lookup.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum SettingState {

  NON_SETTING(0),    // 未設定
  SETTING(1);       // 設定済

  private int code;

  SettingState(int code){
    this.code = code;
  }

  public int getCode(){
    return code;
  }
}
