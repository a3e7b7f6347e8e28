/*
 * Shows a three-row settings menu; a row tap replaces the parent container with the chosen
 * settings screen and adds the change to the back stack. While started, it takes over the
 * activity's title view: the settings title is set on one line without ellipsis and kept shrunk to
 * fit. onStart builds the list, onResume and onPause attach and detach the click listener, and
 * onDestroy drops the references.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

public class SettingTopFragment2 extends ListFragmentBase {
   private AdapterView.OnItemClickListener itemClickListener = null;
   private SimpleAdapter adapter = null;
   private ListView listView = null;

   private TrackExclusionFragment firstFragment = null;
   private ArtistExclusionFragment secondFragment = null;
   private UseMusicSettingFragment thirdFragment = null;
   private TitleLayoutListener titleLayoutListener = null;

   /**
    * The row last tapped, written by SettingItemClickListener just before unregisterClickListeners
    * reads it. 0 and 1 pick the first two screens, and any other value picks the third.
    */
   int selectedIndex = 0;

   /**
    * Clears the adapter, child fragments and listener, and detaches the adapter from the list.
    * Runs only from onDestroy, and only when the player is ready.
    */
   private void releaseService() {
      adapter = null;
      firstFragment = null;
      secondFragment = null;
      thirdFragment = null;
      itemClickListener = null;
      if (listView != null) {
         listView.setAdapter(null);
         listView = null;
      }
   }

   @Override
   public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated with no parent, so the root element's layout params are not applied against the
      // container.
      return inflater.inflate(R.layout.fragment_setting_top,
            null);
   }

   @Override
   public int getListType() {
      return 40;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      return super.onCreateView(inflater, container, savedInstanceState);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   @Override
   public void onStart() {
      super.onStart();
      if (isPlayerReady()) {
         // The title view belongs to the activity and is shared with other screens, which is why
         // onStop and onDestroyView undo the changes made here.
         TextView titleView = (TextView) getActivity().findViewById(R.id.title);
         titleView.setText(getString(R.string.DJ128));
         titleView.setSingleLine(true);
         titleView.setEllipsize(null);
         // Refits the title text after each layout pass until onStop removes the listener.
         // onDestroyView sets the size back to 18dip.
         titleLayoutListener = new TitleLayoutListener(this, titleView);
         titleView.getViewTreeObserver().addOnGlobalLayoutListener(titleLayoutListener);
         // The list is rebuilt on every start, including a return from a settings screen through
         // the back stack. onResume then attaches the new listener.
         registerClickListeners();
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      if (isPlayerReady()) {
         registerItemListener();
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      if (isPlayerReady()) {
         unregisterItemListener();
      }
   }

   @Override
   public void onStop() {
      super.onStop();
      if (isPlayerReady()) {
         TextView titleView = (TextView) getActivity().findViewById(R.id.title);
         // Removing the same listener instance stops the refitting. The field is cleared so the
         // next start makes a fresh one.
         titleView.getViewTreeObserver().removeOnGlobalLayoutListener(titleLayoutListener);
         titleLayoutListener = null;
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      if (isPlayerReady()) {
         TextView titleView = (TextView) getActivity().findViewById(R.id.title);
         // Resets the text size that shrinking may have lowered and puts back the end ellipsis
         // that onStart turned off.
         titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
         MusicUtils.setSingleLineEllipsize(titleView, TextUtils.TruncateAt.END);
         unregisterItemListener();
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (isPlayerReady()) {
         releaseService();
      }
   }

   private void registerClickListeners() {
      String onetrackValue = getString(R.string.DJ040);
      String artistValue = getString(R.string.DJ041);
      String musicValue = getString(R.string.DJ042);
      // The row order fixes the meaning of selectedIndex: rows 0, 1 and 2 open the track, artist
      // and use-music screens in unregisterClickListeners.
      String[] settingList = { onetrackValue, artistValue, musicValue };
      List<Map<String, String>> groupList = new ArrayList<Map<String, String>>();
      int count = settingList.length;
      for (int i = 0; i < count; i++) {
         Map<String, String> elem = new HashMap<String, String>();
         elem.put("list_item", settingList[i]);
         groupList.add(elem);
      }
      // Each row is a one-entry map whose list_item value is bound to the R.id.list_item view of
      // row_setting.
      adapter = new SimpleAdapter(getActivity().getApplicationContext(),
            groupList, R.layout.row_setting, new String[] { "list_item" },
            new int[] { R.id.list_item });
      listView = (ListView) getActivity().findViewById(R.id.settingListview);
      listView.setFastScrollAlwaysVisible(false);
      listView.setFastScrollEnabled(false);
      listView.setAdapter(adapter);
      // The listener is created here but attached only in onResume.
      itemClickListener = new SettingItemClickListener(this);
   }

   final void unregisterClickListeners() {
      // Uses the activity's fragment manager, so the replacement targets R.id.parent in the
      // activity layout.
      FragmentTransaction trans = getActivity().getFragmentManager()
            .beginTransaction();
      // The left pair animates the forward step, and the right pair is used when the back stack
      // pops.
      trans.setCustomAnimations(R.animator.left_translate_in,
            R.animator.left_translate_out, R.animator.right_translate_in,
            R.animator.right_translate_out);
      trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      // The back stack entry lets Back return to this menu, which onStart then rebuilds.
      trans.addToBackStack(null);
      switch (selectedIndex) {
      case 0:
         firstFragment = new TrackExclusionFragment();
         // All three screens share the tag setting_fragment, so a lookup by that tag finds
         // whichever one is shown.
         trans.replace(R.id.parent, firstFragment, "setting_fragment");
         break;
      case 1:
         secondFragment = new ArtistExclusionFragment();
         trans.replace(R.id.parent, secondFragment,
               "setting_fragment");
         break;
      // Any index other than 0 or 1 opens the use-music screen.
      default:
         thirdFragment = new UseMusicSettingFragment();
         trans.replace(R.id.parent, thirdFragment,
               "setting_fragment");
         break;
      }
      trans.commit();
   }

   private void registerItemListener() {
      listView.setOnItemClickListener(itemClickListener);
   }

   private void unregisterItemListener() {
      listView.setOnItemClickListener(null);
   }
}
