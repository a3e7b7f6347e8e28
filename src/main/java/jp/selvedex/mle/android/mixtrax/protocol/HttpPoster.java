/*
 * Talks to the analysis server over HTTP. post sends a form with one numbered set of fields per
 * song and returns the raw reply body. register and update send the packets' bytes joined into one
 * octet-stream body and read the reply as text. All three go through execute, which makes a new
 * DefaultHttpClient for each request with 30-second connect and read timeouts. It reports onStart
 * and then onComplete or onError to the optional listener, and shuts the client down afterwards.
 * The base URL is read from the system property on every request, so a change takes effect on the
 * next call.
 */
package jp.selvedex.mle.android.mixtrax.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * 解析サーバーとのHTTP通信を行うクラス。
 * <pre>
 * 楽曲解析の問い合わせ : POST {server}/music/analysis  (application/x-www-form-urlencoded, UTF-8)
 * 楽曲特徴の登録       : POST {server}/music/register  (application/octet-stream)
 * 楽曲特徴の更新       : POST {server}/music/update    (application/octet-stream)
 * </pre>
 * The server address is the system property "analysis.server.url"; the default is a loopback
 * address. No method throws: a network error or a reply other than 200 gives null, false or an
 * all-false array.
 */
public class HttpPoster {

    /** サーバーアドレスのシステムプロパティ名 */
    public static final String SERVER_URL_PROPERTY = "analysis.server.url";

    /** サーバーアドレスの既定値 */
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";

    /** 接続・受信のタイムアウト（ミリ秒） */
    private static final int TIMEOUT = 30000;

    /** 成功を示す応答文字 */
    private static final char RESULT_OK = '0';

    /** 通知先のリスナー */
    private UploadListener listener = null;

    /**
     * HttpPoster。
     */
    public HttpPoster() {
    }

    /**
     * 通知先のリスナーを設定する。
     *
     * @param listener リスナー
     */
    public void setListener(UploadListener listener) {
        // Can be set to null to stop notifications, since every notification checks for null
        // first.
        this.listener = listener;
    }

    /**
     * 楽曲の解析データをサーバーに問い合わせる。
     * 項目: num, 各楽曲 i について lang{i}, title{i}, artist{i}, album{i}, size{i}, type{i},
     * offset{i}, count{i}。
     *
     * @param songs 楽曲情報
     * @param count 楽曲数
     * @return byte[] レスポンス本文（失敗時はnull）
     */
    public byte[] post(SongInfo[] songs, int count) {
        // Fields are numbered 0 to count-1 and only the first count entries of songs are read, so
        // songs must hold at least count non-null elements.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("num", String.valueOf(count)));
        for (int i = 0; i < count; i++) {
            SongInfo song = songs[i];
            // text() turns null strings into empty ones, so every song sends all eight fields.
            params.add(new BasicNameValuePair("lang" + i, text(song.language)));
            params.add(new BasicNameValuePair("title" + i, text(song.title)));
            params.add(new BasicNameValuePair("artist" + i, text(song.artist)));
            params.add(new BasicNameValuePair("album" + i, text(song.album)));
            params.add(new BasicNameValuePair("size" + i, String.valueOf(song.fileSize)));
            params.add(new BasicNameValuePair("type" + i, String.valueOf(song.type)));
            params.add(new BasicNameValuePair("offset" + i, String.valueOf(song.offset)));
            params.add(new BasicNameValuePair("count" + i, String.valueOf(song.count)));
        }
        try {
            HttpPost request = new HttpPost(getServerUrl() + "/music/analysis");
            // UTF-8 is given explicitly so non-ASCII titles are percent-encoded as UTF-8 instead
            // of with the entity's default ISO-8859-1.
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // The result is null when execute failed or the handler produced nothing.
            return (byte[]) execute(request, new ByteResponseHandler(this));
        } catch (IOException e) {
            notifyError();
            return null;
        } catch (RuntimeException e) {
            notifyError();
            return null;
        }
    }

    /**
     * 楽曲特徴をサーバーに登録する。
     * 本文は各パケットの toBytes() を順に連結したもの。応答 "0" が成功。
     *
     * @param packets 送信パケット
     * @param count パケット数
     * @return true:成功 / false:失敗
     */
    public boolean register(MusicDataPacket[] packets, int count) {
        String result = (String) send("/music/register", packets, count, new UploadTextResponseHandler(this));
        // Succeeds only when the whole trimmed reply is exactly "0"; a null reply (any failure)
        // gives false.
        return result != null && result.trim().equals(String.valueOf(RESULT_OK));
    }

    /**
     * 楽曲特徴の更新をサーバーに送る。
     * 本文は register と同じ。応答はパケットごとに1文字で、'0' が成功。
     *
     * @param packets 送信パケット
     * @param count パケット数
     * @return パケットごとの結果（要素数は count、失敗時はすべてfalse）
     */
    public boolean[] update(MusicDataPacket[] packets, int count) {
        // Java fills the new array with false, so a failed request or a reply shorter than count
        // leaves the remaining packets marked as failed.
        boolean[] results = new boolean[count];
        String result = (String) send("/music/update", packets, count, new UpdateTextResponseHandler(this));
        if (result != null) {
            result = result.trim();
            // Example: count 3 with the reply "01" gives {true, false, false}.
            for (int i = 0; i < count && i < result.length(); i++) {
                results[i] = (result.charAt(i) == RESULT_OK);
            }
        }
        return results;
    }

    /**
     * パケットを連結してバイナリで送信する。
     */
    private Object send(String path, MusicDataPacket[] packets, int count, ResponseHandler handler) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i < count; i++) {
                // Packets are joined in array order with no separator or count in between; only
                // the first count are sent.
                body.write(packets[i].toBytes());
            }
            HttpPost request = new HttpPost(getServerUrl() + path);
            ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
            entity.setContentType("application/octet-stream");
            request.setEntity(entity);
            return execute(request, handler);
        } catch (IOException e) {
            notifyError();
            return null;
        } catch (RuntimeException e) {
            notifyError();
            return null;
        }
    }

    /**
     * リクエストを実行し、ハンドラの結果を返す（200以外はnull）。
     */
    private Object execute(HttpPost request, ResponseHandler handler) throws IOException {
        // onStart is sent before the client exists, so every request that gets this far reports a
        // start.
        if (listener != null) {
            listener.onStart();
        }
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
        try {
            // The handler's result is returned as is, and a null result is reported to the
            // listener as an error, not as completion.
            Object result = client.execute(request, handler);
            if (listener != null) {
                if (result != null) {
                    listener.onComplete();
                } else {
                    listener.onError();
                }
            }
            return result;
        } catch (IOException e) {
            // I/O failures are reported once here and absorbed, so the callers see null.
            notifyError();
            return null;
        } finally {
            // Shutting down the connection manager in finally releases the connection whether or
            // not the request succeeded.
            client.getConnectionManager().shutdown();
        }
    }

    private void notifyError() {
        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * サーバーアドレス（末尾の'/'を除く）。
     */
    static String getServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
        // Example: a value ending in "//" loses both slashes, so a path appended with a leading
        // '/' never produces a double slash.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private static String text(String value) {
        // A null value is sent as an empty form field.
        return value != null ? value : "";
    }
}
