/*
 * Feeds a list with the song counts returned for five recommend-mix queries and opens a song list
 * when a row is tapped. Each onResume clears the counts and sends five GET_LIST_SONG requests.
 * notifySongLists filters the replies and forwards them to RecommendHandler, which fills
 * songCounts and refreshes adapter after the fifth one. Adapter and listener objects are made in
 * onActivityCreated, attached in onResume and detached in onPause and onDestroyView. A click saves
 * the position and swaps in MixListFragment on the back stack; when the next batch completes, the
 * handler restores the saved selection.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

public class RecommendMixFragment extends ListFragmentBase {

  /**
   * Package-private so RecommendItemClickListener can set it before unregisterClickListeners reads
   * it.
   */
  int selectedPosition = 0;
  /**
   * One song count per reply, in arrival order, with at most five entries; cleared at each
   * onResume.
   */
  ArrayList songCounts;

  private Handler handler = null;
  /**
   * adapter and listView are package-private so RecommendHandler can update them.
   */
  MixAdapter adapter = null;
  ListView listView = null;
  private MixListFragment songListFragment = null;

  private AdapterView.OnItemClickListener itemClickListener = null;

  private AbsListView.RecyclerListener recyclerListener = null;

  /**
   * Replies seen since the last onResume or completed batch; RecommendHandler resets it to 0 after
   * five.
   */
  int receivedCount = 0;

  /**
   * Drops all members after onDestroy and releases the adapter, so nothing may use them
   * afterwards.
   */
  private void releaseService() {
    songCounts = null;
    handler = null;
    songListFragment = null;
    itemClickListener = null;
    recyclerListener = null;
    if(null != adapter) {
      adapter.release();
      adapter = null;
    }

    if(null != listView) {
      listView.setAdapter(null);
      listView = null;
    }
  }

  //**********************************
  //override method
  //**********************************
  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_listview_top, container, false);
  }

  @Override
  public int getListType() {
    // 31 is this list's type and the only fromListType that notifySongLists accepts; it also keys
    // the saved position in ListPositionStore.
    return 31;
  }
  //**********************************
  //life cycle
  //**********************************
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Members exist only when the player is ready, and each later lifecycle method checks the same
    // condition.
    if (isPlayerReady()) {
      //メンバのインスタンス作成
      this.songCounts = new ArrayList(5);
      this.handler = new RecommendHandler(this);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (isPlayerReady()) {
      // Builds the adapter, list and listener objects; the listeners are attached later in
      // onResume.
      registerClickListeners();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (isPlayerReady()) {
      //初期設定
      TextView tv7 = (TextView) getActivity().findViewById(R.id.title);
      tv7.setText(getString(R.string.DJ025));
      MusicUtils.setSingleLineEllipsize(tv7, TextUtils.TruncateAt.END);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (isPlayerReady()) {
      registerListeners();
      // Passes the service and the two count TextViews from the activity layout to the base-class
      // helper.
      showAnalyzeCounts(this.service, (TextView) getActivity().findViewById(R.id.analyzednum),
          (TextView) getActivity().findViewById(R.id.analysisnum));

      // リスト取得
      this.songCounts.clear();
      // Together with the cleared songCounts, this starts a new batch of five replies.
      this.receivedCount = 0;
      // One request per recommend-mix query; the replies come back through notifySongLists in
      // whatever order the service sends them.
      this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
          ListQueryType.RECOMMEND_MIX_BEAT.getValue(), "");
      this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
          ListQueryType.RECOMMEND_MIX_CHIL.getValue(), "");
      this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
          ListQueryType.RECOMMEND_MIX_THUMP.getValue(), "");
      this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
          ListQueryType.RECOMMEND_MIX_DISTORTION.getValue(), "");
      this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
          ListQueryType.RECOMMEND_MIX_HIGH.getValue(), "");
      openSearch();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (isPlayerReady()) {
      unregisterListeners();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (isPlayerReady()) {
      unregisterListeners();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (isPlayerReady()) {
      releaseService();
    }
  }

  //**********************************
  //public method
  //**********************************
  @Override
  public void notifySongLists(ArrayList items, ArrayList songIds, ArrayList paths, ArrayList
      bitmaps, ArrayList artistIds, ArrayList albumIds, int size,
      int fromListType, int listType) {
    // Drops replies that did not come from this screen's list type 31 or are not one of the five
    // recommend-mix queries.
    if(fromListType != 31
        || (listType != ListQueryType.RECOMMEND_MIX_BEAT.getValue()
        && listType != ListQueryType.RECOMMEND_MIX_CHIL.getValue()
        && listType != ListQueryType.RECOMMEND_MIX_THUMP.getValue()
        && listType != ListQueryType.RECOMMEND_MIX_DISTORTION.getValue()
        && listType != ListQueryType.RECOMMEND_MIX_HIGH.getValue())) {
      return;
    }
    // The size argument doubles as the Message what code, and RecommendHandler acts only on what
    // 2.
    if (size == 2 || size == 3) {
      this.handler.sendMessage(Message.obtain(this.handler, size, items));
    } else if (size == 12) {
      if (fromListType == 24 ||
          fromListType == 16 ||
          fromListType == 17 ||
          fromListType == 18 ||
          fromListType == 21 ||
          fromListType == 28 ||
          fromListType == 23 ||
          fromListType == 26 ||
          fromListType == 30 ||
          fromListType == 11) {
        this.handler.sendMessage(Message.obtain(this.handler, size, Integer.valueOf(0)));
      }
    } else if (size == 13) {
      this.handler.sendMessage(Message.obtain(this.handler, size, items));
    }
  }

  //**********************************
  //private method
  //**********************************
  private void registerClickListeners() {
    // The adapter starts with no items; RecommendHandler later fills it with songCounts.
    this.adapter = new MixAdapter(getActivity(), getListType(), null, null, null, null);
    this.listView = (ListView) getActivity().findViewById(R.id.listview);
    this.listView.setFastScrollAlwaysVisible(false);
    this.listView.setFastScrollEnabled(false);
    this.listView.setAdapter(this.adapter);
    this.itemClickListener = new RecommendItemClickListener(this);
    this.recyclerListener = new RecommendRecyclerListener(this);
  }

  /**
   * Opens MixListFragment in place of this one, passing selectedPosition as "position".
   * addToBackStack lets back navigation return here.
   */
  final void unregisterClickListeners() {
    this.songListFragment = new MixListFragment();

    // The four animators are, in order, enter, exit, pop-enter and pop-exit.
    FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
    // アニメーションセット
    transaction.setCustomAnimations(R.animator.left_translate_in,
        R.animator.left_translate_out, R.animator.right_translate_in,
        R.animator.right_translate_out);
    // ナビゲーションセット
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    transaction.addToBackStack(null);
    // データ渡す
    Bundle args = new Bundle();
    args.putInt("position", this.selectedPosition);
    this.songListFragment.setArguments(args);
    // 曲リストに遷移
    transaction.replace(R.id.realtabcontent, this.songListFragment, "songlist_fragment");
    // A plain commit is used. Clicks reach here only while the listener is attached, between
    // onResume and onPause.
    transaction.commit();
  }

  private void registerListeners() {
    // Attached on each onResume and detached in onPause, so click and recycle hooks act only while
    // the fragment is resumed.
    this.listView.setOnItemClickListener(this.itemClickListener);
    this.listView.setRecyclerListener(this.recyclerListener);
  }

  private void unregisterListeners() {
    // Runs from both onPause and onDestroyView, so listView must still be set at both points.
    this.listView.setOnItemClickListener(null);
    this.listView.setRecyclerListener(null);
  }
}
