/*
 * Shared base for the list tabs. onCreate decides once whether the application already has a
 * service, and every later lifecycle step acts only in that case. onStart attaches the service
 * client with this fragment and its list type, registers the callback and reads the service.
 * onResume and onPause switch the go-to-player and app icon button clicks on and off, onStop hides
 * the progress indicator and unregisters the callback, and onDestroy marks the fragment destroyed
 * and releases the client. Subclasses supply the content layout and list type and override the
 * empty notification methods they need.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.ActivityUpdateListener;
import jp.selvedex.mle.android.mixtrax.activities.BaseActivity;
import jp.selvedex.mle.android.mixtrax.activities.MixTraxServiceClient;
import jp.selvedex.mle.android.mixtrax.activities.SonglistActivity;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.PlaybackEvent;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.TrackCategory;

/**
 * 各種リストを表示するFragmentの基底クラス
 */
public abstract class ListFragmentBase extends
        Fragment implements View.OnClickListener, ActivityUpdateListener {

    /**
     * Created in onCreate only when the service exists, attached in onStart and cleared in
     * releaseService.
     */
    protected MixTraxServiceClient serviceConnector = null;
    /**
     * Null until onStart reads it from serviceConnector; FolderListFragment uses it from onResume
     * on.
     */
    protected MixTraxService service = null;
    private RelativeLayout goPlayerButton = null;
    private Button appIconButton = null;
    /**
     * Lets subclass handlers skip messages that arrive after onDestroy has started.
     */
    private boolean destroyed = false;
    private boolean loading = false;
    /**
     * Assigned only in onCreate, so every lifecycle gate in this class and its subclasses sees the
     * same answer for the fragment's lifetime.
     */
    private boolean playerReady = false;

    /**
     * Only reached from onDestroy under isPlayerReady, when serviceConnector exists.
     */
    private void releaseService() {
        serviceConnector.clear();
        serviceConnector = null;
        service = null;
        goPlayerButton = null;
        appIconButton = null;
    }

    public final boolean isPlayerReady() {
        return this.playerReady;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Fragment基本レイアウトの生成
     *
     * 各リストに対応するレイアウトをInflateして表示する
     *
     * @param inflater LayoutInflater
     * @param parent ViewGroup
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState);

    public abstract int getListType();

    public MixTraxApplication getMixTraxApplication() {
        return (MixTraxApplication)getActivity().getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
        super.onCreate(savedInstanceState);
        // Readiness depends only on whether the application holds a service at this moment. If it
        // is null, the fragment still shows its layout but never attaches listeners, requests data
        // or releases anything.
        MixTraxApplication app = (MixTraxApplication)getActivity().getApplication();
        if (null == app.getService()) {
            playerReady = false;
        } else {
            playerReady = true;
        }
        if (isPlayerReady()) {
            // With the instance retained across configuration changes, onCreate and onDestroy, and
            // with them this check, are not repeated on rotation.
            setRetainInstance(true);
            serviceConnector = new MixTraxServiceClient();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The go-to-player button must be in the subclass layout and the app icon button in the
        // activity, since registerClickListeners uses both without null checks.
        View rootView = createContentView(inflater, container, savedInstanceState);

        goPlayerButton = (RelativeLayout)rootView.findViewById(R.id.goplayer_button);
        appIconButton = (Button)getActivity().findViewById(R.id.appIconButton);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every list starts out not loading once its activity is ready.
        setLoading(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isPlayerReady()) {
            // Attach comes before the callback is registered; the service is read right after.
            serviceConnector.attach(getActivity(), this, getListType());
            serviceConnector.registerCallback();

            service = serviceConnector.getService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPlayerReady()) {
            registerClickListeners(); // クリックイベントのリスナーを登録
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isPlayerReady()) {
            unregisterClickListeners(); // クリックイベントのリスナーを削除
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isPlayerReady()) {
           // Closes the progress screen before this screen's callback is unregistered.
           openNowPlaying();
           serviceConnector.unregisterCallback();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isPlayerReady()) {
            unregisterClickListeners(); // クリックイベントのリスナーを削除
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy and before anything is released, so isDestroyed is already
        // true while this and the subclass onDestroy tear down.
        destroyed = true;
        super.onDestroy();
        if (isPlayerReady()) {
            setLoading(false);
            releaseService();
        }
    }

    @Override
    public void onClick(View view) {
        Activity activity = null;
        // A go-to-player tap sets result 10 and finishes the hosting activity, using a fade
        // transition only when that activity is a SonglistActivity.
        switch (view.getId()) {
        case R.id.goplayer_button:
            activity = getActivity();
            activity.setResult(10);
            activity.finish();
            if (activity instanceof SonglistActivity) {
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            break;
        case R.id.appIconButton:
            // BACKキーを押した時と同じ動作
            activity = getActivity();
            activity.onBackPressed();
            break;
        }
    }

    /**
     * Default no-op; AlbumListFragment and FolderListFragment override it to forward list results
     * to their handlers.
     */
    @Override
    public void notifySongLists(ArrayList songList, ArrayList fordderList,
            ArrayList trackNumList, ArrayList pathList, ArrayList albumList,
            ArrayList tagList, int requesterID, int commandId, int queryType) {
    }

    @Override
    public void notifyValueWithService(Object data1, Object data2, Object data3,
            PlaybackEvent playbackEvent, int status) {
    }

    @Override
    public void notifyValuePair(Object data1, Object data2, int status) {
    }

    @Override
    public void notifyValue(Object value, int status) {
    }

    @Override
    public void notifyCode(int commandId) {
    }

    /**
     * openMainScreen and openLibrary both show the progress indicator, and openNowPlaying hides
     * it. Each one does nothing when the host is not a BaseActivity.
     */
    public void openMainScreen() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).showProgress();
        }
    }

    public void openSearch() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).openSearch();
        }
    }

    public void openLibrary() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).showProgress();
        }
    }

    public void openNowPlaying() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).hideProgress();
        }
    }

    /**
     * 指定したタグのダイアログが表示中であれば閉じる。
     *
     * @param tag タグ
     */
    protected void dismissDialog(String tag) {
        // Does nothing when no fragment has the tag, and assumes any fragment found under it is a
        // MessageDialogFragment.
        MessageDialogFragment message_dialog = (MessageDialogFragment)getFragmentManager()
                .findFragmentByTag(tag);
        if (null != message_dialog) {
            message_dialog.dismiss();
        }
    }

    /**
     * This class itself only ever sets the flag to false, in onActivityCreated and onDestroy.
     */
    protected boolean isLoading() {
        return loading;
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Uses the views found in onCreateView; it is called from onResume, while onPause and
     * onDestroyView undo it.
     */
    private void registerClickListeners() {
        goPlayerButton.setOnClickListener(this);
        appIconButton.setOnClickListener(this);
    }

    private void unregisterClickListeners() {
        goPlayerButton.setOnClickListener(null);
        appIconButton.setOnClickListener(null);
    }

    /**
     * Asks the service for the total track count and the successfully analyzed count, then writes
     * them as plain numbers, analyzed into the first view and total into the second. For example,
     * 120 analyzed of 300 shows "120" and "300", each on one line ellipsized at the end.
     */
    public void showAnalyzeCounts(MixTraxService mixTraxService, TextView analyzednum_textView,
            TextView analysisnum_textView) {
        int total_num = mixTraxService.getLibraryCount(TrackCategory.ALL_TRACK.getValue());
        int analyzed_num = mixTraxService.getLibraryCount(TrackCategory.ANALYZE_SUCCESS.getValue());

        analyzednum_textView.setText(String.valueOf(analyzed_num));
        MusicUtils.setSingleLineEllipsize(analyzednum_textView, TextUtils.TruncateAt.END);
        analysisnum_textView.setText(String.valueOf(total_num));
        MusicUtils.setSingleLineEllipsize(analysisnum_textView, TextUtils.TruncateAt.END);
    }

}
