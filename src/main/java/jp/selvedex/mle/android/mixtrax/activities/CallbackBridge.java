/*
 * Implements IMixTraxCallback by forwarding each service callback to the ActivityUpdateListener
 * that owner.listenerRef currently yields. Every method first returns when owner.isDetached(), and
 * skips delivery when listenerRef or its referent is null. It then packs the callback's arguments
 * into a List, int array, Object array or boxed Integer and calls one or more listener methods
 * with a fixed event code (2 to 15). The receiver relies on that code, and on each payload's index
 * layout, to unpack the values. notifyMusicList and notifyScreenTransitions also branch on
 * owner.clientType.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.service.IMixTraxCallback;
import jp.selvedex.mle.android.mixtrax.service.PlaybackEvent;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.SongList;

class CallbackBridge implements IMixTraxCallback
{
  /**
   * Read fresh on every callback, so a listener or client type changed on owner takes effect at
   * the next service call.
   */
  final MixTraxServiceClient owner;

  CallbackBridge(MixTraxServiceClient paramMixTraxServiceClient)
  {
    this.owner = paramMixTraxServiceClient;
  }

  public void notifyAnalysisInformation(int value, int waveformCount, int currentTrack, int beatPhase, int bpm)
  {
    if (owner.isDetached())
      return;

    // The five values travel as one List in argument order, and receivers read them by index: 0
    // value, 1 waveformCount, 2 currentTrack, 3 beatPhase, 4 bpm.
    List values = new ArrayList();
    values.add(Integer.valueOf(value));
    values.add(Integer.valueOf(waveformCount));
    values.add(Integer.valueOf(currentTrack));
    values.add(Integer.valueOf(beatPhase));
    values.add(Integer.valueOf(bpm));

    if (owner.listenerRef != null)
    {
      ActivityUpdateListener localActivityUpdateListener = (ActivityUpdateListener)owner.listenerRef.get();
      if (localActivityUpdateListener != null)
        localActivityUpdateListener.notifyValue(values, 6);
    }
  }

  public void notifyAnalysisStatus(int value)
  {
    if (owner.isDetached())
      return;

    if (owner.listenerRef == null)
      return;

    ActivityUpdateListener listener = (ActivityUpdateListener)owner.listenerRef.get();
    if (listener == null)
      return;

    // The same status goes to all three value-style methods under code 7. Each overload receives
    // as many arguments as it has slots, with the rest null.
    listener.notifyValue(Integer.valueOf(value), 7);
    listener.notifyValuePair(Integer.valueOf(value), null, 7);
    listener.notifyValueWithService(Integer.valueOf(value), null, null, null, 7);
  }

  public void notifyCurrentPlayListPosition(int currentViewList, int positionInList, int listCount)
  {
    if (owner.isDetached())
      return;

    if (owner.listenerRef == null)
      return;

    ActivityUpdateListener listener = (ActivityUpdateListener)owner.listenerRef.get();
    if (listener == null)
      return;

    // Code 9 grows with the overload: notifyValue gets the view list, the pair adds the position,
    // and the service form adds the count too.
    listener.notifyValue(Integer.valueOf(currentViewList), 9);
    listener.notifyValuePair(Integer.valueOf(currentViewList), Integer.valueOf(positionInList), 9);
    listener.notifyValueWithService(Integer.valueOf(currentViewList), Integer.valueOf(positionInList), Integer.valueOf(listCount), null, 9);
  }

  public void notifyDifferenceInDBandMediaStore()
  {
    if (owner.isDetached())
      return;

    if (owner.listenerRef == null)
      return;

    ActivityUpdateListener listener = (ActivityUpdateListener)owner.listenerRef.get();
    if (listener == null)
      return;

    // Code 14 has no payload and reaches only the service-style overload.
    listener.notifyValueWithService(null, null, null, null, 14);
  }

  public void notifyEndService()
  {
    if (owner.isDetached())
      return;

    if (owner.listenerRef == null)
      return;

    ActivityUpdateListener listener = (ActivityUpdateListener)owner.listenerRef.get();
    if (listener == null)
      return;

    // Code 11 reaches the pair and service overloads but not notifyValue.
    listener.notifyValuePair(null, null, 11);
    listener.notifyValueWithService(null, null, null, null, 11);
  }

  public void notifyMusicList(int type, List lists)
  {
    if (owner.isDetached())
      return;

    ArrayList allTracks = null;
    ArrayList artistList = null;
    ArrayList sizeList = null;
    ArrayList bpmList = null;
    ArrayList folderList = null;
    ArrayList playList = null;

    // The indices each case reads set how many SongList entries lists must hold. Most cases need
    // one; the ARTIST, GENRE, GENERATION and BPM count lists need two; FOLDER_LIST_TRACK_NUM needs
    // three. With fewer, get throws IndexOutOfBoundsException. Types not listed leave every slot
    // null.
    switch (ListQueryType.fromValue(type))
    {
    case UN_ANALYZED:
    case ANALYZED:
    case NON_UPLOADED_MUSIC_INFO:
    case NON_UPLOADED_ANALYZED_MUSIC:
    case PLAYBACK_OK_MUSIC:
    case RECOMMEND_MIX_BEAT:
    case RECOMMEND_MIX_CHIL:
    case RECOMMEND_MIX_THUMP:
    case RECOMMEND_MIX_DISTORTION:
    case RECOMMEND_MIX_HIGH:
    case ALBUM_TRACK_LIST:
    case ARTIST_TRACK_LIST:
    case GENRE_TRACK_LIST:
    case BPM_TRACK_LIST:
    case GENERATION_TRACK_LIST:
    case STORING_FOLDER_NAME_TRACK_LIST:
    case ALL_TRACK_LIST:
    case CART_ADDITION_TRACK_LIST:
    case PLAYLIST_TRACK_LIST:
    case GENERATION_TRACK_LIST_INCLUDE:
      allTracks = (ArrayList)((SongList)lists.get(0)).getSongs();
      break;
    case ALBUM_DATA_LIST:
    case ARTIST_ALBUM_LIST:
    case ALBUM_DATA_ALL_LIST:
      artistList = (ArrayList)((SongList)lists.get(0)).getSongs();
      break;
    case ARTIST_LIST_TRACK_NUM:
    case GENRE_LIST_TRACK_NUM:
    case GENERATION_LIST_TRACK_NUM:
      folderList = (ArrayList)((SongList)lists.get(0)).getSongs();
      // Index 1 holds the per-entry counts, which go out as sizeList.
      sizeList = (ArrayList)((SongList)lists.get(1)).getSongs();
      break;
    case BPM_LIST_TRACK_NUM:
      bpmList = (ArrayList)((SongList)lists.get(0)).getSongs();
      sizeList = (ArrayList)((SongList)lists.get(1)).getSongs();
      break;
    case FOLDER_LIST_TRACK_NUM:
      folderList = (ArrayList)((SongList)lists.get(0)).getSongs();
      sizeList = (ArrayList)((SongList)lists.get(1)).getSongs();
      artistList = (ArrayList)((SongList)lists.get(2)).getSongs();
      break;
    case ARTIST_ALL_LIST:
      folderList = (ArrayList)((SongList)lists.get(0)).getSongs();
      break;
    case PLAYLIST_LIST_TRACK_NUM:
      playList = (ArrayList)((SongList)lists.get(0)).getSongs();
      break;
    default:
      break;
    }
    
    // The lists are unpacked before this check, so a short lists argument throws even when no
    // listener is attached.
    if (owner.listenerRef == null)
    {
      return;
    }
    ActivityUpdateListener localActivityUpdateListener = (ActivityUpdateListener)owner.listenerRef.get();
    if (localActivityUpdateListener != null)
    {
      ArrayList allTrack = new ArrayList();
      if (allTracks != null)
      {
        // ArrayList.clone is a shallow copy, so receivers can add or remove entries without
        // changing allTracks but share the song objects. When allTracks is null, allTrack stays an
        // empty list, so the pair, service and song-list calls never receive null here.
        allTrack = (ArrayList)allTracks.clone();
      }

      // the list type chooses which list goes to the single-list listeners
      switch (owner.clientType)
      {
      // Client type 37 sends artistList and 38 sends folderList; any other type sends allTracks.
      // Whichever it is may be null when this query type filled a different slot.
      case 37:
        localActivityUpdateListener.notifyValue(artistList, 2);
        break;
      case 38:
        localActivityUpdateListener.notifyValue(folderList, 2);
        break;
      default:
        localActivityUpdateListener.notifyValue(allTracks, 2);
        break;
      }

      localActivityUpdateListener.notifyValuePair(allTrack, null, 2);
      localActivityUpdateListener.notifyValueWithService(allTrack, null, null, null, 2);
      // The client type and the raw query type follow code 2, so the receiver can tell which of
      // the six slots this query filled.
      localActivityUpdateListener.notifySongLists(allTrack, folderList, sizeList, bpmList, artistList, playList, 2, owner.clientType, type);
    }//end of if (localActivityUpdateListener != null)
  }

  public void notifyMusicListNum(int type, List lists)
  {
    if (owner.isDetached())
      return;

    ArrayList playList = null;

    switch (ListQueryType.fromValue(type))
    {
    // Only ARTIST_TRACK_LIST is forwarded, as code 13 with the list in the first slot; every other
    // type is dropped without a listener call.
    case ARTIST_TRACK_LIST:
      playList = (ArrayList)((SongList)lists.get(0)).getSongs();
      if (owner.listenerRef != null)
      {
        ActivityUpdateListener localActivityUpdateListener = (ActivityUpdateListener)owner.listenerRef.get();
        if (localActivityUpdateListener != null)
        {
          localActivityUpdateListener.notifySongLists(playList, null, null, null, null, null, 13, owner.clientType, ListQueryType.NONE.getValue());
        }
      }
      break;
    default:
      break;
    }
  }

  public void notifyPlayList(List songList, int position, PlaybackEvent servicePlaybackEvent)
  {
    if (owner.isDetached())
      return;

    if (owner.listenerRef != null)
    {
      ActivityUpdateListener localActivityUpdateListener = (ActivityUpdateListener)owner.listenerRef.get();
      if (localActivityUpdateListener != null)
      {
        // Code 3 goes to all four listener methods, and only the service form also gets the
        // PlaybackEvent.
        localActivityUpdateListener.notifyValue(songList, 3);
        localActivityUpdateListener.notifyValuePair(songList, Integer.valueOf(position), 3);
        localActivityUpdateListener.notifyValueWithService(songList, Integer.valueOf(position), null, servicePlaybackEvent, 3);
        // This cast requires songList to be an ArrayList. Any other List throws ClassCastException
        // here, after the three calls above have already run.
        localActivityUpdateListener.notifySongLists((ArrayList)songList, null, null, null, null, null, 3, owner.clientType, ListQueryType.NONE.getValue());
      }
    }
  }

  public void notifyPlayListNum(List lists)
  {
    if (owner.isDetached())
      return;

    if (owner.listenerRef != null)
    {
      ActivityUpdateListener localActivityUpdateListener = (ActivityUpdateListener)owner.listenerRef.get();
      if (localActivityUpdateListener != null)
      {
        localActivityUpdateListener.notifyValue(lists, 10);
      }
    }
  }

  public void notifyPlayProgress(int minute, int second, int millisecond, int currentTime, int totalSecond, int totalMillisecond, int progressRate)
  {
    if (owner.isDetached())
      return;

    // Receivers index the array as 0 minute, 1 second, 2 millisecond, 3 currentTime, 4
    // totalSecond, 5 totalMillisecond, 6 progressRate, under code 8 to the pair and service
    // overloads.
    int[] time = new int[7];
    time[0] = minute;
    time[1] = second;
    time[2] = millisecond;
    time[3] = currentTime;
    time[4] = totalSecond;
    time[5] = totalMillisecond;
    time[6] = progressRate;

    if (owner.listenerRef != null)
    {
      ActivityUpdateListener localActivityUpdateListener = (ActivityUpdateListener)owner.listenerRef.get();
      if (localActivityUpdateListener != null)
      {
        localActivityUpdateListener.notifyValuePair(time, null, 8);
        localActivityUpdateListener.notifyValueWithService(time, null, null, null, 8);
      }
    }
  }

  public void notifyPlayStatus(int value)
  {
    if (owner.isDetached())
      return;

    if (owner.listenerRef != null)
    {
      ActivityUpdateListener localActivityUpdateListener = (ActivityUpdateListener)owner.listenerRef.get();
      if (localActivityUpdateListener != null)
      {
        // Code 4 reaches the pair and service overloads only.
        localActivityUpdateListener.notifyValuePair(Integer.valueOf(value), null, 4);
        localActivityUpdateListener.notifyValueWithService(Integer.valueOf(value), null, null, null, 4);
      }
    }
  }

  public void notifyScreenTransitions()
  {
    if (owner.isDetached())
      return;

    if (owner.listenerRef != null)
    {
      ActivityUpdateListener localActivityUpdateListener = (ActivityUpdateListener)owner.listenerRef.get();
      if (localActivityUpdateListener != null)
      {
        // Transitions are passed on only for client types that owner.isControlKey accepts; for
        // others the callback ends here with no listener call.
        if (!owner.isControlKey(owner.clientType))
          return;

        localActivityUpdateListener.notifySongLists(null, null, null, null, null, null, 12, owner.clientType, ListQueryType.NONE.getValue());
      }
    }
  }

  public void notifySettingValue(boolean value, int settingItem, int settingValue)
  {
    if (owner.isDetached())
      return;

    if (owner.listenerRef != null)
    {
      ActivityUpdateListener localActivityUpdateListener = (ActivityUpdateListener)owner.listenerRef.get();
      if (localActivityUpdateListener != null)
      {
        // Packed in order as Boolean value, Integer settingItem, Integer settingValue, and sent in
        // the first slot under code 15.
        Object[] param = new Object[3];
        param[0] = Boolean.valueOf(value);
        param[1] = Integer.valueOf(settingItem);
        param[2] = Integer.valueOf(settingValue);
        localActivityUpdateListener.notifyValueWithService(param, null, null, null, 15);
      }
    }
  }

  public void notifyStartService()
  {
    if (owner.isDetached())
      return;

    if (owner.listenerRef != null)
    {
      ActivityUpdateListener localActivityUpdateListener = (ActivityUpdateListener)owner.listenerRef.get();
      if (localActivityUpdateListener != null)
        localActivityUpdateListener.notifyCode(5);
    }
  }
}
