/*
 * Writes Android log output, tagging each message with a fixed category or with a tag built from
 * the caller's class, method and line, taken from a new stack trace. Info and error output always
 * go out; warnings and exceptions go out only while debugEnabled is true.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.util.Log;

import java.util.StringTokenizer;

/*! 各種メッセージログ出力のためのクラス */
public class Logger {

    // デバッグレベルか否か
    private static boolean debugEnabled = false;
    private static boolean verboseEnabled = false;
    private static boolean traceEnabled = false;
	public static boolean forceLog = false;

    public static boolean isDebugEnabled()   { return debugEnabled; }
    public static boolean isVerboseEnabled() { return verboseEnabled; }

     // ショートカットカテゴリ
    private static final String ANALYZE_TAG = "[ANALYZE]";
    private static final String UPLOAD_TAG = "[UPLOAD]";


    /*! 標準ログレベルでのメッセージ出力ルーチン
        @param type  ログカテゴリタグ
        @param msg   メッセージ */
    public static void logWithType(int type, String msg) {
        String className = null;
        switch ( type ) {
        case 0:
            className = ANALYZE_TAG;
            break;
        case 1:
            className = UPLOAD_TAG;
            break;
        default:
            // Types other than 0 and 1 use the caller tag; element 1 of a trace made here is
            // whoever called logWithType.
            className = getCallerTag(new Throwable().getStackTrace());
        }

        Log.i(className, msg);
    }


    // エラーレベルでのメッセージ出力ルーチン
    public static void logError(String msg) {

        Log.e(getCallerTag(new Throwable().getStackTrace()), msg);
    }


    // 警告レベル (デバッグ出力向けのログ用関数）
    public static void logWarning(String msg) {
        // The trace is taken in this method and not inside getCallerTag, so element 1 is the
        // caller of logWarning; it is built even when nothing is logged.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if ( isDebugEnabled() ) {
            Log.w(getCallerTag(stackTrace), msg);
        }
    }

    // 例外レベルでのメッセージ出力ルーチン
    public static void logException(String msg, Throwable tr) {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if ( isDebugEnabled() ) {
            Log.e(getCallerTag(stackTrace), msg, tr);
        }
    }


    // カテゴリ文字列を生成
    // 形式「MIXTRAX （クラス名）.（メソッド名）():（行番号）」
    public static String getCallerTag(StackTraceElement[] stackTrace) {

        // コール元クラスの情報をスタックトレースから取得
        String className  = stackTrace[1].getClassName();
		// Needs a trace of at least two elements. Keeps only the last dot-separated token, so
		// a.b.Player gives Player, while a nested class keeps its $ suffix.
		StringTokenizer stok = new StringTokenizer(className, ".");
		String classShortName = null;
		while ( stok.hasMoreTokens() ) {
			classShortName = stok.nextToken();
		};

		String methodName = stackTrace[1].getMethodName();
		int lineNum = stackTrace[1].getLineNumber();

		// カテゴリ名の構成（生成）
		StringBuilder sb = new StringBuilder(100);
		sb.append("MIXTRAX ")
		  .append(classShortName)
		  .append(".")
		  .append(methodName)
		  .append("():")
		  .append(lineNum);

		return sb.toString();
    }

}
