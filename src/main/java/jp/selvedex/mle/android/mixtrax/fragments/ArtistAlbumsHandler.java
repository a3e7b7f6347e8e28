/*
 * Handles, on the thread that created it, the messages posted by
 * ArtistAlbumsFragment.notifySongLists and the 1 message. Loading runs in two steps. First, 13
 * records the list it carries and its size, then asks the service for the artist's album list.
 * Next, 2 fills the adapter with that reply, passes the artist and the count as extras, and
 * restores a scroll position saved by the click listener. 3 stores the now-playing list, 12 leaves
 * for PlayAudioActivity, and 1 plays all of the artist's tracks or asks about NonStopMix first.
 * Every message is dropped once the fragment is destroyed or detached.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import jp.selvedex.mle.android.mixtrax.activities.PlayAudioActivity;
import jp.selvedex.mle.android.mixtrax.activities.SonglistActivity;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

class ArtistAlbumsHandler extends Handler {

    /** フラグメント参照 */
    final ArtistAlbumsFragment fragment;

    /**
     * コンストラクタ
     * 
     * @param fragment フラグメント
     */
    ArtistAlbumsHandler(ArtistAlbumsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Messages are queued and can outlive the fragment; the guard drops them instead of touching
     * released fields.
     */
    @Override
    public void handleMessage(Message msg) {
        //判定：フラグメントが残っている場合
        if (this.fragment.isDestroyed() == false &&
            this.fragment.getActivity() != null) {
            //リスト更新応答
            if (msg.what == 2) {
                //アダプター更新
                this.fragment.adapter.setItems(msg.obj);
                // The artist is read straight from the arguments. albumCount is whatever the 13
                // step stored, and 0 when that reply carried no list.
                this.fragment.adapter.setExtra(this.fragment.getArguments().getString("artist"));
                this.fragment.adapter.setSecondaryExtra(Integer.valueOf(this.fragment.albumCount));
                this.fragment.adapter.notifyDataSetChanged();

                //スクロール位置復元
                ListPositionStore lps = ListPositionStore.getInstance();
                // take gives null when nothing was saved for this list type, and the scroll then
                // stays where it is. A tap on row 5 saves 5, so coming back from the track screen
                // selects row 5.
                Integer loadPosition = lps.take(this.fragment.getListType());
                if (loadPosition != null) {
                    this.fragment.listView.setSelection(loadPosition.intValue());
                }
                this.fragment.openNowPlaying();
                
            //アルバム数取得応答
            } else if (msg.what == 13) {
                // Example: a reply with 12 entries sets albumCount to 12. A null payload sets 0
                // but leaves albums holding any earlier list.
                if (msg.obj != null) {
                    this.fragment.albums = (List)msg.obj;
                    this.fragment.albumCount = this.fragment.albums.size();
                } else {
                    this.fragment.albumCount = 0;
                }
                // The album list is requested only after the count is stored, so the 2 message
                // that follows finds it.
                this.fragment.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
                                                       ListQueryType.ARTIST_ALBUM_LIST.getValue(),
                                                       this.fragment.artistName);
                
            //再生中リスト更新応答
            } else if (msg.what == 3) {
                if (msg.obj != null) {
                    this.fragment.getMixTraxApplication().setPlaylist((List)msg.obj);
                }

            //再生応答
            } else if (msg.what == 12) {
                // This screen's service callback is unregistered before the activity finishes with
                // the PlayAudioActivity intent. The host must be a SonglistActivity for the cast.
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
                // an analyzed entry in the list stored by the 13 step. Otherwise the dialog asks
                // first. The setting is read fresh on every message.
                if (SwitchState2.ON.getValue() != nonStopMixSetting ||
                    MusicUtils.containsAnalyzed((List)this.fragment.albums)) {
                    //GET_LIST_PLAY
                    int ps = PlaybackSource.SONGLIST_MIX.getValue();
                    int mixType = MixType.ARTIST.getCode();
                    int lq = ListQueryType.ARTIST_TRACK_LIST.getValue();
                    // Example: args {0, artist mix code, SONGLIST_MIX} start from the first entry,
                    // the same values the fragment's positive dialog button sends.
                    int args[] = {0, mixType, ps};
                    this.fragment.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
                                                           lq,
                                                           this.fragment.artistName);
                    //プレイリストタグを保存
                    this.fragment.getMixTraxApplication().setTitle(this.fragment.playlistTag);
                    //PLAY
                    this.fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(),
                                                           args,
                                                           null);
                    this.fragment.openMainScreen();
                } else {
                    String helpText = MusicUtils.getHelpText(this.fragment.getActivity(), false);
                    // -1 is passed because no row is involved; the fragment's dialog handler
                    // ignores the position anyway.
                    this.fragment.showNonStopMixDialog(helpText, -1);
                }
            }
        }
    }
}
