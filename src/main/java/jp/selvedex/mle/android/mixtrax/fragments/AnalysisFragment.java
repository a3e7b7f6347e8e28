/*
 * Shows the progress of a manual analysis run as a four-row list and leads it through dialogs
 * until it ends. State arrives as an Integer list, first from the fragment arguments and later
 * from the service through notifyValue, which hands it to AnalysisHandler on the thread that ran
 * onCreate. Message 6 refreshes the list and message 7 carries an analysis event to
 * handleStateChange. While the fragment is started, a daemon Timer fires AnalysisInfoTask every 15
 * seconds, and that task posts AnalysisInfoRunnable to uiHandler to ask the service for fresh
 * information. End, error and low-battery events each open a tagged dialog, and their results or a
 * confirmed stop lead to finishAnalysis, which pops the back stack once.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.SettingActivity;
import jp.selvedex.mle.android.mixtrax.analysis.AnalyzeState;
import jp.selvedex.mle.android.mixtrax.service.AnalysisEvent;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.AnalysisMode;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

/**
 * 解析中画面Fragment。
 */
public class AnalysisFragment extends ListFragmentBase implements DialogCallback {
  /**
   * Each dialog is found in the FragmentManager by its tag, so the show methods skip adding a copy
   * that is already present and removeDialogs can dismiss them by name.
   */
  private static final String DIALOG_TAG_ANALYSIS_STOP = "DIALOG_TAG_ANALYSIS_STOP";
  private static final String DIALOG_TAG_ANALYSIS_COMPLETE = "DIALOG_TAG_ANALYSIS_COMPLETE";
  private static final String DIALOG_TAG_ANALYSIS_ERROR = "DIALOG_TAG_ANALYSIS_ERROR";
  private static final String DIALOG_TAG_ANALYSIS_LOW_BATTERY = "DIALOG_TAG_ANALYSIS_LOW_BATTERY";

  private Button stopButton = null;
  private View rootView = null;
  private MixAdapter adapter = null;
  private ListView listView = null;

  /**
   * 解析状態データ。
   */
  private ArrayList analysisState;

  /**
   * Set only by finishAnalysis and never reset. It is package-private so AnalysisInfoRunnable can
   * stop polling once the screen has ended.
   */
  boolean finished = false;
  /**
   * True from the user confirming the stop dialog until the STOP event acts on it; a STOP event
   * arriving while it is false is ignored.
   */
  private boolean stopRequested = false;

  /**
   * The task and timer exist only between onStart and onStop or finishAnalysis. A non-null
   * pollTimer keeps onStart from scheduling a second timer.
   */
  private AnalysisInfoTask pollTask = null;
  private Timer pollTimer = null;
  private Handler handler = null;
  /**
   * Carries poll work from the timer thread to the thread that ran onCreate. AnalysisInfoTask
   * reads it and releaseService clears it, each while holding lock.
   */
  Handler uiHandler;
  final Object lock = new Object();

  //**********************************
  //プライベートメソッド
  //**********************************
  /**
   * サービス開放処理。
   */
  private void releaseService() {
    // Cleared under the same lock AnalysisInfoTask holds while posting, so this write and the
    // timer thread's read never overlap.
    synchronized (this.lock) {
      this.uiHandler = null;
    }
    this.stopButton = null;
    this.rootView = null;
    this.analysisState = null;
    this.pollTask = null;
    this.pollTimer = null;
    this.handler = null;
    this.stopRequested = false;
    // The adapter is released and the list's adapter set to null before both references are
    // dropped.
    if (null != this.adapter) {
      this.adapter.release();
      this.adapter = null;
    }
    if (null != this.listView) {
      this.listView.setAdapter(null);
      this.listView = null;
    }
  }

  //**********************************
  //override method
  //**********************************
  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.rootView = inflater.inflate(R.layout.fragment_setting_analysischild, container, false);
    return this.rootView;
  }

  @Override
  public int getListType() {
    // List type 32 identifies this screen; setupListView passes the same value to MixAdapter.
    return 32;
  }

  //**********************************
  //life cycle
  //**********************************
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Members are built only when the player is ready, and each later lifecycle method checks the
    // same condition before using them.
    if (isPlayerReady()) {
      // 状態データ初期化
      this.analysisState = new ArrayList();

      // UIハンドリングハンドラ作成
      this.uiHandler = new Handler();

      // メッセージハンドラ作成
      this.handler = new AnalysisHandler(this);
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
      loadArguments();
      setupListView();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Applies the state already held in the activity's analysis holder, so an end, error, stop or
    // low-battery event recorded before this start still takes effect. After that, polling starts
    // if no timer is running.
    if (isPlayerReady()) {
      // タイトル設定
      TextView tv4 = (TextView) getActivity().findViewById(R.id.title);
      tv4.setText(getString(R.string.DJ043));
      MusicUtils.setSingleLineEllipsize(tv4, TextUtils.TruncateAt.END);

      // AnalysisEventの処理
      handleStateChange(((SettingActivity) getActivity()).getAnalysisHolder().getState());

      // タイマー
      if (null == this.pollTimer) {
        this.pollTask = new AnalysisInfoTask(this);
        this.pollTimer = new Timer(true);
        // The first run comes after 15000 ms and then every 15000 ms, on the Timer's own daemon
        // thread; a cancelled Timer cannot be reused, so onStart builds a new one.
        this.pollTimer.schedule(this.pollTask, 15000l, 15000l);
      }
    }
  }

  @Override
  public void onResume() {
    if (isPlayerReady()) {
      super.onResume();

      // Needs stopButton, which loadArguments fetched in onActivityCreated.
      bindStopButton();

      // Index 1 of the state list is read as the remaining count and index 4 as the analysis flag;
      // both entries must be Integer.
      int remainingCount = ((Integer) this.analysisState.get(1)).intValue();
      if (0 == remainingCount) {
        // 解析対象ファイル無し
        this.stopButton.setVisibility(View.INVISIBLE);

        // Posted rather than called, so the complete dialog opens after onResume returns.
        // showCompleteDialog copes with the progress row not being laid out yet.
        new Handler().post(new ShowCompleteRunnable(this));
      } else {
        // 解析中のフラグを調べ、解析中じゃなかったら解析開始する。
        int flag = ((Integer) this.analysisState.get(4)).intValue();
        // Starts a manual analysis only when the flag does not already show one running, so
        // resuming the screen does not start it twice.
        if (AnalyzeState.E_MANAL_ANALYZE.getCode() != flag) {
          this.serviceConnector.sendIntAndStringCommand(ServiceCommand.START_ANALYSIS.getValue(),
              AnalysisMode.MANUAL.getCode(), null);
        }
      }
    } else {
      // super.onResume runs on both branches; only the ready branch binds the button and may start
      // analysis.
      super.onResume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (isPlayerReady()) {
      // The click listener is attached only while the fragment is resumed.
      unbindStopButton();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (isPlayerReady()) {
      // Polling stops while the fragment is not visible; onStart schedules a fresh task and timer.
      if (null != this.pollTimer) {
        this.pollTimer.cancel();
        this.pollTimer = null;
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (isPlayerReady()) {
      unbindStopButton();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (isPlayerReady()) {
      // Clears every member, so no method may use them after onDestroy.
      releaseService();
    }
  }

  //**********************************
  //interface method
  //**********************************
  @Override
  public void onClick(View v) {
    super.onClick(v);

    switch (v.getId()) {
    // The stop button only asks for confirmation; the stop itself happens in
    // onDialogButtonClicked.
    case R.id.stopButton:
      // 解析キャンセルメッセージ
      showStopDialog();
      break;

    default:
      break;
    }
  }

  @Override
  public void onDialogButtonClicked(String tag, Bundle data, int which) {
    if (tag.equals(DIALOG_TAG_ANALYSIS_STOP)) {
      switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        // Set before STOP_ANALYSIS is sent so that handleStateChange treats the resulting STOP
        // event as requested.
        this.stopRequested = true;

        // Skipped once finishAnalysis has run. Otherwise child 2 of the list is the row holding
        // progressBar1, which is hidden at once.
        if (!this.finished) {
          openMainScreen();
          View childAt = this.listView.getChildAt(2);
          ProgressBar progress = (ProgressBar) childAt.findViewById(R.id.progressBar1);
          progress.setVisibility(View.INVISIBLE);
          this.serviceConnector.sendIntAndStringCommand(ServiceCommand.STOP_ANALYSIS.getValue(), 0, null);
        }
        break;
      }
    } else if (tag.equals(DIALOG_TAG_ANALYSIS_COMPLETE)) {
      // Any button result on the completion or error dialog ends the screen.
      finishAnalysis();
    } else if (tag.equals(DIALOG_TAG_ANALYSIS_ERROR)) {
      finishAnalysis();
    } else if (tag.equals(DIALOG_TAG_ANALYSIS_LOW_BATTERY)) {
      switch (which) {
      // Resets the holder's state to NONE, then restarts manual analysis with the LOWER_FLAG
      // string.
      case DialogInterface.BUTTON_NEGATIVE:
        ((SettingActivity) getActivity()).getAnalysisHolder().setState(AnalysisEvent.NONE.getValue());

        this.serviceConnector.sendIntAndStringCommand(ServiceCommand.START_ANALYSIS.getValue(),
            AnalysisMode.MANUAL.getCode(), "LOWER_FLAG");
        break;
      // The positive button of the low-battery dialog ends the screen instead.
      case DialogInterface.BUTTON_POSITIVE:
        finishAnalysis();
        break;
      }
    }
    // Every result, including the stop dialog's negative button, ends by dismissing the dialog
    // that reported it.
    dismissDialog(tag);
  }

  @Override
  public void onDialogCancelled(String tag, Bundle data) {
    dismissDialog(tag);
  }
  //**********************************
  //public method
  //**********************************
  @Override
  public void notifyValue(Object value, int msgType) {
    // Type 6 stores a new state list and type 7 forwards an event code; other types are dropped.
    // The Integer 0 placeholder matters because AnalysisHandler ignores messages whose obj is
    // null.
    if (msgType == 6) {
      this.analysisState = (ArrayList) value;
      this.handler.sendMessage(Message.obtain(this.handler, msgType, Integer.valueOf(0)));
    } else if (msgType == 7) {
      this.handler.sendMessage(Message.obtain(this.handler, msgType, value));
    }
  }

  //**********************************
  //private method
  //**********************************
  /**
   * 設定画面から受け取った状態データを準備。
   */
  private void loadArguments() {
    // The state list is read from the Integer list stored under "data". stopButton is looked up in
    // the activity layout, not this fragment's view.
    this.analysisState = getArguments().getIntegerArrayList("data");
    this.stopButton = (Button) getActivity().findViewById(R.id.stopButton);
  }

  /**
   * リストビュー設定。
   */
  private void setupListView() {
    // The adapter gets the four row labels and the state list; refreshList later hands it each
    // newer list.
    this.adapter = new MixAdapter(getActivity(),
        32, buildItemNames(),
        this.analysisState, null, null);
    this.listView = (ListView) getActivity().findViewById(R.id.analysisItemList);
    this.listView.setAdapter(this.adapter);
    MusicUtils.setListViewHeightToContent(this.listView);
  }

  private ArrayList buildItemNames() {
    ArrayList names = new ArrayList();
    names.add(getString(R.string.DJ063));
    names.add(getString(R.string.DJ064));
    names.add(getString(R.string.DJ066));
    names.add(getString(R.string.DJ067));
    return names;
  }

  /**
   * Runs on the handler's thread after notifyValue stored a new list. The adapter must already
   * exist from onActivityCreated.
   */
  final void refreshList() {
    this.adapter.setExtra(this.analysisState);
    this.adapter.notifyDataSetChanged();
  }

  /**
   * 解析状態変更をハンドラから渡す。
   */
  static void dispatchStateChange(AnalysisFragment fragment, int analysisEvent) {
    fragment.handleStateChange(analysisEvent);
  }

  private void handleStateChange(int analysisEvent) {
    // Events not listed are ignored. END, ERROR and LOWER_BATTERY only open dialogs, and the
    // screen closes through their button results.
    if (analysisEvent == AnalysisEvent.END.getValue()) {
      // 解析成功
      showCompleteDialog();
    } else if (analysisEvent == AnalysisEvent.ERROR.getValue()) {
      // error
      showErrorDialog();
    } else if (analysisEvent == AnalysisEvent.STOP.getValue()) {
      // stop
      if (this.stopRequested) {
        // A STOP closes the screen only when this fragment requested it. The flag is then cleared,
        // so a later STOP is ignored.
        openNowPlaying();
        finishAnalysis();
        this.stopRequested = false;
      }
    } else if (analysisEvent == AnalysisEvent.LOWER_BATTERY.getValue()) {
      // battery error
      showLowBatteryDialog();
    }
  }

  /**
   * 解析キャンセルダイアログ表示。
   */
  private void showStopDialog() {
    FragmentManager fragmentManager = getFragmentManager();
    MessageDialogFragment dialogFragment = (MessageDialogFragment)
        fragmentManager.findFragmentByTag(DIALOG_TAG_ANALYSIS_STOP);
    // A dialog already under this tag is left as is, so only one copy per tag is added.
    if (null == dialogFragment) {
      DialogBuilder builder = new DialogBuilder();
      builder.setTargetFragment(this, 0);
      builder.setMessageId(R.string.DJ142);
      builder.setPositiveButtonId(R.string.DJ146);
      builder.setNegativeButtonId(R.string.DJ147);
      // Non-cancelable, so the user must pick a button; this fragment is the dialog's target.
      builder.setCancelable(false);
      dialogFragment = builder.build();

      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(dialogFragment, DIALOG_TAG_ANALYSIS_STOP);
      // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
      // state; a dialog added then may not be restored.
      transaction.commitAllowingStateLoss();
    }
  }

  /**
   * 解析完了ダイアログ表示。
   */
  final void showCompleteDialog() {
    // ListView.getChildAt returns null when row 2 is not laid out, so the progress bar is hidden
    // only if present.
    View childAt = this.listView.getChildAt(2);
    if (null != childAt) {
      ProgressBar progress = (ProgressBar) childAt.findViewById(R.id.progressBar1);
      progress.setVisibility(View.INVISIBLE);
    }

    FragmentManager fragmentManager = getFragmentManager();
    MessageDialogFragment dialogFragment = (MessageDialogFragment)
        fragmentManager.findFragmentByTag(DIALOG_TAG_ANALYSIS_COMPLETE);
    if (null == dialogFragment) {
      DialogBuilder builder = new DialogBuilder();
      builder.setTargetFragment(this, 0);
      builder.setMessageId(R.string.DJ061);
      builder.setPositiveButtonId(R.string.DJ012);
      builder.setCancelable(false);
      dialogFragment = builder.build();

      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(dialogFragment, DIALOG_TAG_ANALYSIS_COMPLETE);
      transaction.commitAllowingStateLoss();
    }
  }

  /**
   * 解析エラーダイアログ表示。
   */
  private void showErrorDialog() {
    FragmentManager fragmentManager = getFragmentManager();
    MessageDialogFragment dialogFragment = (MessageDialogFragment)
        fragmentManager.findFragmentByTag(DIALOG_TAG_ANALYSIS_ERROR);
    if (null == dialogFragment) {
      DialogBuilder builder = new DialogBuilder();
      builder.setTargetFragment(this, 0);
      builder.setMessageId(R.string.DJ062);
      builder.setPositiveButtonId(R.string.DJ012);
      builder.setCancelable(false);
      dialogFragment = builder.build();

      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(dialogFragment, DIALOG_TAG_ANALYSIS_ERROR);
      transaction.commitAllowingStateLoss();
    }
  }

  /**
   * 解析実行可否ダイアログを表示
   */
  private void showLowBatteryDialog() {
    FragmentManager fragmentManager = getFragmentManager();
    MessageDialogFragment dialogFragment = (MessageDialogFragment) fragmentManager
        .findFragmentByTag(DIALOG_TAG_ANALYSIS_LOW_BATTERY);
    if (null == dialogFragment) {
      DialogBuilder builder = new DialogBuilder();
      builder.setTargetFragment(this, 0);
      builder.setMessageId(R.string.DJ143);
      // The negative button restarts analysis and the positive one ends the screen, as handled in
      // onDialogButtonClicked.
      builder.setPositiveButtonId(R.string.DJ146);
      builder.setNegativeButtonId(R.string.DJ147);
      builder.setCancelable(false);
      dialogFragment = builder.build();

      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(dialogFragment, DIALOG_TAG_ANALYSIS_LOW_BATTERY);
      transaction.commitAllowingStateLoss();
    }
  }

  /**
   * 解析終了処理。
   */
  private void finishAnalysis() {
    // The timer is cancelled on every call, even when the screen has already finished.
    if (null != this.pollTimer) {
      this.pollTimer.cancel();
      this.pollTimer = null;
    }

    // Through finished, dialog removal and the back-stack pop happen once, even when several
    // events or dialogs lead here.
    if (!this.finished) {
      // 終了フラグ立てる
      this.finished = true;
      // ダイアログ消去
      removeDialogs();
      // 前の画面に戻る
      getActivity().getFragmentManager().popBackStack();
    }
  }

  /**
   * 表示しているダイアログを消去。
   */
  private void removeDialogs() {
    // All four tags are passed whether or not their dialog is showing.
    dismissDialog(DIALOG_TAG_ANALYSIS_STOP);
    dismissDialog(DIALOG_TAG_ANALYSIS_COMPLETE);
    dismissDialog(DIALOG_TAG_ANALYSIS_ERROR);
    dismissDialog(DIALOG_TAG_ANALYSIS_LOW_BATTERY);
  }

  private void bindStopButton() {
    // Called from onResume; stopButton must already be set by loadArguments.
    this.stopButton.setOnClickListener(this);
  }

  private void unbindStopButton() {
    this.stopButton.setOnClickListener(null);
  }
}
