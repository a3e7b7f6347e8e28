package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;

import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;

class TrackItemClickListener2 implements AdapterView.OnItemClickListener {

    final TrackExclusionFragment owner;

    TrackItemClickListener2(TrackExclusionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // ↓選択された曲の情報を取得
        MusicAccessor item = (MusicAccessor) owner.adapter.getItem(position);

        // A tap toggles a preview. Tapping the playing track again stops it, and any other tap
        // prepares that track. Example: tapping A plays A, tapping A again while it plays stops it
        // and clears the key, and tapping B plays B.
        // The detail's name holds the file path (MediaStore DATA) and its file path field the MIME
        // type (MusicUtils.toMusicAccessors); the single player plays the first string.
        String key = item.getDetail().getName();

        // 再生中の曲が再度選択された場合は停止する
        if((owner.playingKey.equals(key)) && owner.service.isSinglePlaying(39)) {
            owner.serviceConnector.sendIntAndStringCommand(ServiceCommand.SINGLE_STOP.getValue(), 39, null);
            owner.playingKey = "";
        } else {
            owner.serviceConnector.sendStringPairCommand(ServiceCommand.SINGLE_PLAY_PREPARE.getValue(),
                    39,
                    key,
                    item.getDetail().getFilePath());
            owner.playingKey = key;
        }
    }

}
