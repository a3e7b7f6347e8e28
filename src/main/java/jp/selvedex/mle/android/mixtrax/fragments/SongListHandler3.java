/*
 * Handles FolderMixFragment's service results and play requests on the handler's thread,
 * dispatching on message.what. It ignores messages once the fragment is destroyed or has no
 * activity. A what of 2 fills the adapter with the track list, 3 stores the playlist on the
 * application, 12 hands off to the player screen, and 1 plays the whole folder, going through the
 * non-stop dialog first when needed.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.Activity;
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

class SongListHandler3 extends Handler {
   final FolderMixFragment owner;

   SongListHandler3(FolderMixFragment folderMixFragment) {
      owner = folderMixFragment;
   }

   @Override
   public void handleMessage(Message message) {
      // Messages can arrive after teardown. These checks keep the handler away from released
      // fields and a missing activity.
      if (!owner.isDestroyed()) {
         Activity activity = owner.getActivity();
         if (activity != null) {
            if (message.what == 2) {
               // A null payload keeps the previous songs. The adapter is still refreshed with
               // them, with the folder path and image path as its extras.
               if (message.obj != null) {
                  owner.songs = (List) message.obj;
               }
               owner.songAdapter.setItems(owner.songs);
               owner.songAdapter.setExtra(owner.folderPath);
               owner.songAdapter.setSecondaryExtra(owner.imagePath);
               owner.songAdapter.notifyDataSetChanged();
               owner.openNowPlaying();
            }
            else if (message.what == 3) {
               if (message.obj != null) {
                  // Only a non-null list replaces the application's playlist.
                  owner.getMixTraxApplication().setPlaylist((List) message.obj);
               }
            }
            else if (message.what == 12) {
               // Unregisters this screen's service callback and finishes the host with an intent to
               // PlayAudioActivity carrying the mix type. The host must be a SonglistActivity.
               owner.serviceConnector.unregisterCallback();
               Intent newIntent = new Intent(owner.getActivity(),
                     PlayAudioActivity.class);
               newIntent.putExtra("MIX_TYPE", owner.mixFilePath);
               ((SonglistActivity) owner.getActivity()).finishWithResult(newIntent);
            }
            else if (message.what == 1) {
               // Checks the whole list: the dialog appears only when the setting is on and songs
               // contains no analyzed track. It passes position -1, so a confirmation plays the
               // folder from the start.
               int nonStopState = owner.service.getSettingById(SettingKey.NON_STOP_MIX.getValue());
               if (SwitchState2.ON.getValue() == nonStopState
                     && !MusicUtils.containsAnalyzed(owner.songs)) {
                  String reason = MusicUtils.getHelpText(owner.getActivity(),
                        false);
                  owner.showNonStopMixDialog(reason, -1);
               }
               else {
                  // Starts the mix at index 0 with the mix source, unlike a row tap, which uses
                  // the track's own index and the music source.
                  int position = 0;
                  int code = MixType.FOLDER_MIX.getCode();
                  int source = PlaybackSource.SONGLIST_MIX.getValue();
                  int[] args = new int[] { position, code, source };
                  int listType = ListQueryType.STORING_FOLDER_NAME_TRACK_LIST.getValue();
                  owner.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(), listType,
                        owner.folderPath);
                  owner.getMixTraxApplication().setTitle(owner.mixFilePath);
                  owner.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), args, null);
                  owner.openMainScreen();
               }
            }
         }
      }
   }
}
