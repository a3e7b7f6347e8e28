/*
 * Turns an HTTP response into its body text for HttpClient: handleResponse delegates to parseText,
 * which returns the body only when the status is exactly 200 and null for all other statuses.
 */
package jp.selvedex.mle.android.mixtrax.protocol;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * テキスト情報のレスポンスハンドラ。
 */
class UploadTextResponseHandler implements ResponseHandler {

    /** 呼び出し元のインスタンス */
    final HttpPoster owner;

    /**
     * テキスト情報のレスポンスハンドラ。
     * 
     * @param owner 呼び出し元のインスタンス
     */
    UploadTextResponseHandler(HttpPoster owner) {
        this.owner = owner;
    }
    
    @Override
    public Object handleResponse(HttpResponse response) throws IOException {
        return parseText(response);
    }

    /**
     * ステータスが200の場合、レスポンス本文を文字列として取得する。
     * 
     * @param response HTTPレスポンス
     * @return String レスポンス本文（200以外はnull）
     */
    public String parseText(HttpResponse response) throws IOException {

        String result = null;
        int status = response.getStatusLine().getStatusCode();
        switch (status) {
            case HttpStatus.SC_OK:
                // A charset declared in the response's content type takes precedence; UTF-8 is the
                // fallback.
                String header = EntityUtils.toString(response.getEntity(), "UTF-8");
                result = header;
                break;

            // For example, a 500 response returns null without consuming its entity.
            default:
                break;
        }

        return result;
    }

}
