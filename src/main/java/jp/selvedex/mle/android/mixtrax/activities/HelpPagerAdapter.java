/*
 * Feeds a help pager one page per layout id passed to the constructor. Each position inflates its
 * layout, labels that page's numbered hint buttons, tags the page with its position and adds it to
 * the container. Positions 0 and 5 share the option-menu labels and positions 1 and 6 share the
 * mix labels. Any higher position gets no labels.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.selvedex.mle.android.mixtrax.R;

public class HelpPagerAdapter extends PagerAdapter {

  private LayoutInflater mInflater = null;

  /**
   * This holds the varargs array itself, without a copy. If a caller passes an existing array and
   * changes it later, the change shows up in pages inflated afterwards.
   */
  private int[] mLayoutIds = null;
  private int mPageCount = 0;

  public HelpPagerAdapter(Context context, int... pageId) {
    mInflater = LayoutInflater.from(context);
    // Passing no ids gives a count of 0, which is an empty pager.
    mPageCount = pageId.length;
    mLayoutIds = pageId;
  }

  /**
   * After this call, mInflater is null. Call it only once no more pages will be instantiated, or
   * inflate fails.
   */
  public void releaseInflater() {
    mInflater = null;
  }
  
  @Override
  public int getCount() {
    return mPageCount;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    int resourceId = mLayoutIds[position];
    // With a null root, the layout's own root layout parameters are not applied when the page is
    // inflated.
    View pageView = mInflater.inflate(resourceId, null);
    pageView.setTag(position);

    // Each layout must contain the button ids its binder looks up. If an id is missing,
    // findViewById returns null and setText fails.
    switch (position) {
      case 0:
        bindOptionMenuHelpPage(pageView);
        break;
      case 1:
        bindMixHelpPage(pageView);
        break;
      case 2:
        bindLinkGateHelpPage(pageView);
        break;
      case 3:
        bindPlaylistHelpPage(pageView);
        break;
      case 4:
        bindSongListHelpPage(pageView);
        break;
      case 5:
        bindOptionMenuHelpPage(pageView);
        break;
      case 6:
        bindMixHelpPage(pageView);
        break;
    }

    // Index 0 inserts the page before any existing children.
    container.addView(pageView, 0);
    return pageView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object view) {
    container.removeView((View) view);
  }

  @Override
  public boolean isViewFromObject(View container, Object object) {
    // Identity works here because instantiateItem returns the page view itself as the key object.
    return container.equals(object);
  }

  /**
   * Numbers the five buttons 1 to 5, then hides buttons 3 and 4 and relabels the long-select
   * button as 3. The visible labels therefore read 1, 2, 3.
   */
  private void bindMixHelpPage(View pageView) {
    Button nonStopMixButton = (Button) pageView.findViewById(R.id.help_popup_nonstopmix_button);
    Button artworkSelectButton = (Button) pageView.findViewById(R.id.help_popup_artwork_select);
    Button magicMixButton = (Button) pageView.findViewById(R.id.help_popup_magicmix_button);
    Button cartButton = (Button) pageView.findViewById(R.id.help_popup_cart_button);
    Button artworkLongSelectButton = (Button) pageView.findViewById(R.id.help_popup_artwork_long_select);
    nonStopMixButton.setText("1");
    artworkSelectButton.setText("2");
    magicMixButton.setText("3");
    cartButton.setText("4");
    artworkLongSelectButton.setText("5");
    
    magicMixButton.setVisibility(View.GONE);
    cartButton.setVisibility(View.GONE);
    artworkLongSelectButton.setText("3");
  }

  /**
   * The four mix-type buttons all share label 1, and all-mix gets 2.
   */
  private void bindLinkGateHelpPage(View pageView) {
    Button artistButton = (Button) pageView.findViewById(R.id.help_popup_linkgate_artist);
    Button genreButton = (Button) pageView.findViewById(R.id.help_popup_linkgate_genre);
    Button tempoButton = (Button) pageView.findViewById(R.id.help_popup_linkgate_tempo);
    Button yearButton = (Button) pageView.findViewById(R.id.help_popup_linkgate_year);
    Button allMixButton = (Button) pageView.findViewById(R.id.help_popup_linkgate_allmix);
    artistButton.setText("1");
    genreButton.setText("1");
    tempoButton.setText("1");
    yearButton.setText("1");
    allMixButton.setText("2");
  }

  /**
   * Labels the buttons 1 to 3 and then hides the third, so only 1 and 2 stay visible.
   */
  private void bindPlaylistHelpPage(View pageView) {
    Button smartShuffleButton = (Button) pageView.findViewById(R.id.help_popup_playlist_smart_shuffle_button);
    Button resetButton = (Button) pageView.findViewById(R.id.help_popup_playlist_reset_button);
    Button cartButton = (Button) pageView.findViewById(R.id.help_popup_playlist_cart_button);
    smartShuffleButton.setText("1");
    resetButton.setText("2");
    cartButton.setText("3");

    cartButton.setVisibility(View.GONE);
  }

  /**
   * All three tabs share label 1.
   */
  private void bindSongListHelpPage(View pageView) {
    Button recommendTab = (Button) pageView.findViewById(R.id.help_popup_songlist_recommend_tab);
    Button libraryTab = (Button) pageView.findViewById(R.id.help_popup_songlist_library_tab);
    Button folderTab = (Button) pageView.findViewById(R.id.help_popup_songlist_folder_tab);
    recommendTab.setText("1");
    libraryTab.setText("1");
    folderTab.setText("1");
  }

  /**
   * Labels the buttons 1 to 4 and then hides button 4, which leaves 1 to 3 showing.
   */
  private void bindOptionMenuHelpPage(View pageView) {
    Button optionButton1 = (Button) pageView.findViewById(R.id.help_popup_optionmenu_1);
    Button optionButton2 = (Button) pageView.findViewById(R.id.help_popup_optionmenu_2);
    Button optionButton3 = (Button) pageView.findViewById(R.id.help_popup_optionmenu_3);
    Button optionButton4 = (Button) pageView.findViewById(R.id.help_popup_optionmenu_4);
    optionButton1.setText("1");
    optionButton2.setText("2");
    optionButton3.setText("3");
    optionButton4.setText("4");
    
    optionButton4.setVisibility(View.GONE);
  }
}
