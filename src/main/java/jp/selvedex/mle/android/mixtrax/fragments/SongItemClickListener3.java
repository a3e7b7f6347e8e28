/*
 * Handles a tap on a track row in FolderMixFragment. If the non-stop mix setting is on and the
 * track lacks a successful analysis, it asks for confirmation through the fragment's dialog.
 * Otherwise it starts folder-mix playback from that track at once.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;

import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

class SongItemClickListener3 implements AdapterView.OnItemClickListener {
   final FolderMixFragment owner;

   SongItemClickListener3(FolderMixFragment folderMixFragment) {
      owner = folderMixFragment;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      MusicAccessor accessor = owner.getAccessorAt(position);
      int nonStopState = owner.service.getSettingById(SettingKey.NON_STOP_MIX.getValue());
      // Both conditions are needed for the dialog. With the setting off, unanalyzed tracks play
      // directly.
      if (SwitchState2.ON.getValue() == nonStopState
            && !MusicUtils.isAnalyzeSuccess(accessor)) {
         String reason = MusicUtils.getHelpText(owner.getActivity(), true);
         owner.showNonStopMixDialog(reason, position);
      }
      else {
         // Plays from the item's list index, not the row position, so args become {index,
         // FOLDER_MIX code, SONGLIST_MUSIC value}. The folder list is selected first, then the
         // title is set, then PLAY is sent, the same order the dialog path uses.
         int index = accessor.getListIndex();
         int code = MixType.FOLDER_MIX.getCode();
         int source = PlaybackSource.SONGLIST_MUSIC.getValue();
         int[] args = new int[] { index, code, source };
         owner.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(), ListQueryType.STORING_FOLDER_NAME_TRACK_LIST.getValue(),
               owner.folderPath);
         owner.getMixTraxApplication().setTitle(owner.mixFilePath);
         owner.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), args, null);
         owner.openMainScreen();
      }
   }
}
