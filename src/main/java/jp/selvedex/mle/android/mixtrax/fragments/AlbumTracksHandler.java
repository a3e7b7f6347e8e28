/*
 * Carries out the album-track screen's reactions to messages posted by
 * AlbumTracksFragment.notifySongLists and to the 1 message, on the thread that created it. The 2
 * reply fills the adapter with the album's tracks, and 3 stores the now-playing list in the
 * application. 12 leaves for PlayAudioActivity, and 1 starts whole-album playback or asks about
 * NonStopMix first. Every message is skipped once the fragment is destroyed or detached from its
 * activity.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import jp.selvedex.mle.android.mixtrax.activities.PlayAudioActivity;
import jp.selvedex.mle.android.mixtrax.activities.SonglistActivity;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

class AlbumTracksHandler extends Handler {

    /** フラグメント参照 */
    final AlbumTracksFragment fragment;

    /**
     * コンストラクタ
     * 
     * @param fragment フラグメント
     */
    AlbumTracksHandler(AlbumTracksFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Messages are queued, so they can arrive after the fragment has gone; the guard drops them
     * instead of touching released fields.
     */
    @Override
    public void handleMessage(Message msg) {
        //判定：フラグメントが残っている場合
        if (this.fragment.isDestroyed() == false &&
            this.fragment.getActivity() != null) {
            //リスト更新応答
            if (msg.what == 2) {
                // A null payload keeps the tracks loaded earlier, so the adapter is refreshed with
                // the last list it had.
                if (msg.obj != null) {
                    this.fragment.tracks = (List)msg.obj;
                }

                //アダプター更新
                this.fragment.adapter.setItems(this.fragment.tracks);
                // The adapter also receives the album as its extra.
                this.fragment.adapter.setExtra(this.fragment.album);
                this.fragment.adapter.notifyDataSetChanged();
                this.fragment.openNowPlaying();
                
            //再生中リスト更新応答
            } else if (msg.what == 3) {
                if (msg.obj != null) {
                    this.fragment.getMixTraxApplication().setPlaylist((List)msg.obj);
                }

            //再生応答
            } else if (msg.what == 12) {
                // This screen's service callback is unregistered before the activity finishes
                // with the PlayAudioActivity intent. The cast below requires the host to be a
                // SonglistActivity.
                this.fragment.serviceConnector.unregisterCallback();
                // The intent carries playlistTag under MIX_TYPE, the same tag stored as the
                // application title before PLAY.
                Intent intent = new Intent(this.fragment.getActivity(), PlayAudioActivity.class);
                intent.putExtra("MIX_TYPE", this.fragment.playlistTag);
                ((SonglistActivity)this.fragment.getActivity()).finishWithResult(intent);

            //通知
            } else if (msg.what == 1) {
                int nonStopMixSetting = this.fragment.service.getSettingById(SettingKey.NON_STOP_MIX.getValue());
                // Playback goes ahead when NonStopMix is not on, or when containsAnalyzed reports
                // an analyzed entry among the loaded tracks. The dialog appears only when the
                // setting is on and none is found. The setting is read fresh each time.
                if (SwitchState2.ON.getValue() != nonStopMixSetting ||
                    MusicUtils.containsAnalyzed((List)this.fragment.tracks)) {
                    //GET_LIST_PLAY
                    int ps = PlaybackSource.SONGLIST_MIX.getValue();
                    int mixType = MixType.ALBUM.getCode();
                    int lq = ListQueryType.ALBUM_TRACK_PLAYLIST.getValue();
                    // Example: args {0, album mix code, SONGLIST_MIX} start from the first track,
                    // as in the -1 branch of the fragment's dialog handler.
                    int args[] = {0, mixType, ps};
                    this.fragment.serviceConnector.sendStringPairCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
                                                           lq,
                                                           this.fragment.album.getTitle(),
                                                           this.fragment.album.getArtist());
                    //プレイリストタグを保存
                    this.fragment.getMixTraxApplication().setTitle(this.fragment.playlistTag);
                    //PLAY
                    this.fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(),
                                                           args,
                                                           null);
                    this.fragment.openMainScreen();
                } else {
                    String message = MusicUtils.getHelpText(this.fragment.getActivity(), false);
                    // -1 tells onDialogButtonClicked to play the whole album rather than one row;
                    // getHelpText gets false here, where the click listener passes true.
                    this.fragment.showNonStopMixDialog(message, -1);
                }
            }
        }
    }
}
