/*
 * Handles link-gate messages through a weak reference, so a queued message neither keeps the
 * activity alive nor touches it once it is destroyed. Message 10 feeds a list's size to the
 * current section. Message 3 stores a loaded track list or finishes the screen. Message 9 compares
 * an artwork id with deck one's track. Messages whose obj is null are ignored.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.utils.Logger;
import jp.selvedex.mle.android.mixtrax.utils.MixType;

class LinkGateHandler extends Handler {

  /**
   * The reference is raw, which is why handleMessage needs the cast and the unchecked suppression.
   */
  private final WeakReference activityRef;

  public LinkGateHandler(LinkGateActivity activity) {
    activityRef = new WeakReference<LinkGateActivity>(activity);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void handleMessage(Message msg) {
    LinkGateActivity activity = (LinkGateActivity) activityRef.get();
    if (activity == null || activity.isDestroyed()) return;

    if (msg.obj != null) {
      if (msg.what == 10) {

        if (msg.obj instanceof List) {
          int nCount = ((List) msg.obj).size();
          // A sectionIndex outside 0 to 3 updates nothing.
          switch (activity.sectionIndex) {
            case 0:
              activity.updateSection(nCount, MixType.ARTIST.getCode(), activity.sectionOneFront,
                  activity.sectionOneBack, activity.sectionOneContainer, 0);
              break;

            case 1:
              activity.updateSection(nCount, MixType.GENRE.getCode(), activity.sectionTwoFront,
                  activity.sectionTwoBack, activity.sectionTwoContainer, 1);
              break;

            case 2:
              activity.updateSection(nCount, MixType.TEMPO.getCode(), activity.sectionThreeFront,
                  activity.sectionThreeBack, activity.sectionThreeContainer, 2);
              break;

            case 3:
              activity.updateSection(nCount, MixType.YEAR.getCode(), activity.sectionFourFront,
                  activity.sectionFourBack, activity.sectionFourContainer, 3);
              break;
          }
        }
      } else if (msg.what == 3) {
        // When loadState is 2, the screen finishes with its result and the list in the message is
        // not stored.
        if (activity.loadState == 2) {
          activity.finishWithResult();
        } else {
          // The list is stored first because the check below reads it back through getTrackList.
          activity.setTrackList((List) msg.obj);
          boolean isAddable = activity.containsCurrentMusic(activity.getTrackList());
          if (!isAddable) {
            activity.cancelAndFinish();
          } else {
            // If the current music is present, the stored list is replaced with the version that
            // includes deck ids.
            activity
                .setTrackList(activity.insertDeckIdToTrackList(activity.getTrackList()));
          }
        }
      } else if (msg.what == 9) {
        // This rewrite happens before the comparison, whatever its outcome.
        activity.setTrackList(activity.insertDeckIdToTrackList(activity.getTrackList()));
        // The obj must be an Integer here, or this cast throws.
        int artworkId = (Integer) msg.obj;
        int deckOneId = activity.getCurrentMusic().getListIndex();
        if (artworkId != deckOneId) {
          activity.cancelAndFinish();
        } else {
          // When the ids are equal, the screen stays open and only a warning is logged.
          Logger
              .logWarning("same music(" + deckOneId
                  + ")");
        }
      }
    }
  }
}
