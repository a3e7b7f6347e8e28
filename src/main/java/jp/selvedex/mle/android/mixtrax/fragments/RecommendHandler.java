/*
 * Collects the replies to RecommendMixFragment's five recommend-mix list requests on the thread
 * that created the handler. Only messages with what 2 are acted on.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

class RecommendHandler extends Handler {
  final RecommendMixFragment outer;

  RecommendHandler(RecommendMixFragment outer) {
    super();
    this.outer = outer;
  }

  @Override
  public void handleMessage(Message msg) {
    if(this.outer.isDestroyed() || null == this.outer.getActivity()) {
      return;
    }

    List items = null;
    switch (msg.what) {
    case 2:
      // Entries follow reply order. For example, replies of 12 items, null and 7 items give [12,
      // 0, 7]. The fifth reply shows the counts and resets receivedCount to 0.
      if(this.outer.songCounts.size() < 5) {
        if(null != msg.obj) {
          items = (List) msg.obj;
          this.outer.songCounts.add(items.size());
        } else {
          this.outer.songCounts.add(0);
        }
      }
      this.outer.receivedCount++;
      if(5 <= this.outer.receivedCount) {
        this.outer.receivedCount = 0;
        this.outer.adapter.setItems(this.outer.songCounts);
        this.outer.adapter.notifyDataSetChanged();

        Integer idx = ListPositionStore.getInstance().take(this.outer.getListType());
        if (null != idx) {
          this.outer.listView.setSelection(idx);
        }
        this.outer.openNowPlaying();
      }
      break;
    }
  }
}
