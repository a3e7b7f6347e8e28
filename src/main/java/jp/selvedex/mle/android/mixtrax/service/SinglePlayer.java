/*
 * Base for single-track players: subclasses implement play, stop, resume and isPlaying, while the
 * base keeps the Listener objects that receive status changes.
 */
package jp.selvedex.mle.android.mixtrax.service;

import java.util.ArrayList;

/**
 * 単曲再生を実行するクラス.
 */
public abstract class SinglePlayer {
    /**
     * Kept in add order; duplicates are allowed, and removeListener drops only the first match.
     */
    ArrayList<SinglePlayer.Listener> listeners = new ArrayList<SinglePlayer.Listener>();

    /**
     * 状態変化を受け取るリスナー
     */
    public interface Listener {
        public void onChangeStatus(SinglePlayer player);
    }

    /**
     * 曲を再生する
     * @param uri 曲のuri
     * @param album コンテントのフルパス
     */
    public abstract void play(final String uri, final String album);

    /**
     * 再生動作を中止する
     */
    public abstract void stop();

    /**
     * 再生を再開
     */
    public abstract void resume();

    /**
     * 再生しているかどうか
     * @return 再生中ならtrue
     */
    public abstract boolean isPlaying();

    public void addListener(final SinglePlayer.Listener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(final SinglePlayer.Listener listener) {
        this.listeners.remove(listener);
    }
}
