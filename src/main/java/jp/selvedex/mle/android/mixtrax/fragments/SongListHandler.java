/*
 * Applies service replies for SongListFragment on the handler's thread, and ignores anything after
 * the fragment is destroyed or detached. Code 2 loads the track list into the adapter, with the
 * generation as extra, and calls openNowPlaying. Code 3 hands a list to the application as its
 * playlist, and code 12 leaves for the playback screen. Code 1 starts a year mix of the whole
 * generation, or asks first through the Non Stop Mix dialog.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import jp.selvedex.mle.android.mixtrax.activities.PlayAudioActivity;
import jp.selvedex.mle.android.mixtrax.activities.SonglistActivity;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

class SongListHandler extends Handler
{
    final SongListFragment fragment;

    SongListHandler(SongListFragment fragment)
    {
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg)
    {
        if (fragment.isDestroyed() || fragment.getActivity() == null)
        {
            return;
        }

        if (msg.what == 2)
        {
            // A null object keeps the previous songs, which are loaded into the adapter again.
            // This list is also what code 1 checks for analyzed songs.
            if (msg.obj != null) fragment.songs = (List) msg.obj;
            fragment.adapter.setItems(fragment.songs);
            // The extra here is the generation string, not a count list as on the two list
            // screens.
            fragment.adapter.setExtra(fragment.selectedGeneration);
            fragment.adapter.notifyDataSetChanged();

            fragment.openNowPlaying();
        }
        else if (msg.what == 3)
        {
            if (msg.obj != null) fragment.getMixTraxApplication().setPlaylist((List) msg.obj);
        }
        else if (msg.what == 12)
        {
            // Unregisters this screen's service callback, then finishes the hosting activity with
            // an intent for PlayAudioActivity. The host must be a SonglistActivity for the cast to
            // hold.
            fragment.serviceConnector.unregisterCallback();
            final Intent intent = new Intent(fragment.getActivity(), PlayAudioActivity.class);
            // MIX_TYPE carries the same mixType that is used as the playback title.
            intent.putExtra("MIX_TYPE", fragment.mixType);
            ((SonglistActivity)fragment.getActivity()).finishWithResult(intent);
        }
        else if (msg.what == 1)
        {
            final int s = fragment.service.getSettingById(SettingKey.NON_STOP_MIX.getValue());
            // Asks first only when Non Stop Mix is on and MusicUtils.containsAnalyzed finds no
            // analyzed song in fragment.songs. The -1 tells onDialogButtonClicked to mix the whole
            // list.
            if (SwitchState2.ON.getValue() == s && !MusicUtils.containsAnalyzed(fragment.songs))
            {
                final String hText = MusicUtils.getHelpText(fragment.getActivity(), false);

                fragment.showNonStopDialog(hText, -1);
            }
            else
            {
                // Same queue as the dialog's -1 path, start index 0 with the SONGLIST_MIX source,
                // but the Non Stop Mix setting is left unchanged.
                final int autoMixType  = jp.selvedex.mle.android.mixtrax.utils.PlaybackSource.SONGLIST_MIX.getValue();
                final int mixType = jp.selvedex.mle.android.mixtrax.utils.MixType.YEAR.getCode();
                final int type = jp.selvedex.mle.android.mixtrax.utils.ListQueryType.GENERATION_TRACK_LIST_INCLUDE.getValue();
                final int[] queueArray   = { 0, mixType, autoMixType };

                // populate the queue
                fragment.serviceConnector.sendIntAndStringCommand(jp.selvedex.mle.android.mixtrax.service.ServiceCommand.GET_LIST_PLAY.getValue(), type, fragment.selectedGeneration);
                // play it
                fragment.getMixTraxApplication().setTitle(fragment.mixType);
                // The list request and setTitle are sent before PLAY, in the same order as the
                // dialog path.
                fragment.serviceConnector.sendIntArrayCommand(jp.selvedex.mle.android.mixtrax.service.ServiceCommand.PLAY.getValue(), queueArray, null);

                fragment.openMainScreen();
            }
        }
    }
}
