/*
 * Lets an HttpClient call return the response body as a byte array: handleResponse forwards to
 * parseBytes, which reads the entity only for status 200 and returns null for every other status,
 * so callers treat null as failure.
 */
package jp.selvedex.mle.android.mixtrax.protocol;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * バイナリ情報のレスポンスハンドラ。
 */
class ByteResponseHandler implements ResponseHandler {

    /** 呼び出し元のインスタンス */
    final HttpPoster owner;

    /**
     * バイナリ情報のレスポンスハンドラ。
     * 
     * @param owner 呼び出し元のインスタンス
     */
    ByteResponseHandler(HttpPoster owner) {
        this.owner = owner;
    }
    
    @Override
    public Object handleResponse(HttpResponse response) throws IOException {
        return parseBytes(response);
    }

    /**
     * ステータスが200の場合、レスポンス本文をバイト配列として取得する。
     * 
     * @param response HTTPレスポンス
     * @return byte[] レスポンス本文（200以外はnull）
     */
    public byte[] parseBytes(HttpResponse response) throws IOException {

        byte[] result = null;
        int status = response.getStatusLine().getStatusCode();
        switch (status) {
            case HttpStatus.SC_OK:
                // The whole entity is buffered in memory.
                byte[] responseBytes = EntityUtils.toByteArray(response.getEntity());
                result = responseBytes;
                break;

            default:
                break;
        }

        // Example: a 404 leaves result null without reading the body.
        return result;
    }

}
