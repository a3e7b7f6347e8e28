/*
 * Checks the progress screen and the dialogs the service raises. After the first run's analysis
 * and dialogs, a tap on the non-stop mix switch must request ProgressActivity at once and leave
 * the player in front with the setting changed. The test then feeds the service an
 * initial-analysis success, whose dialog OK turns non-stop mix on. Finally a library-difference
 * command is sent, whose dialog OK must pause playback and leave dialog 2 closed.
 */
package jp.selvedex.mle.android.mixtrax.activities.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.PlayAudioActivity;
import jp.selvedex.mle.android.mixtrax.activities.ProgressActivity;
import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;
import jp.selvedex.mle.android.mixtrax.analysis2.AnalysisStatus;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.service.AnalysisEvent;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.PlayStatus;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.AppSettings;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: the progress screen while the service is busy, and the dialogs the service asks for. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void progressClosesOnTheAnswerAndTheServiceDialogsShowAndAct() throws Exception {
        host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music"));
        StartApp.run(host, "launch;wait:3000;item:lv1:2;tap:button1;wait:3000");
        // the first run's analysis ends, and the dialogs that it brings are answered
        MixTraxApplication app = (MixTraxApplication) host.app;
        // Polls in 500 ms steps, at most 80 times (40 s of host time), for INITAL_END; the test
        // goes on if the limit is reached.
        for (int i = 0; i < 80 && app.getAnalysisStatus() != AnalysisEvent.INITAL_END.getValue(); i++) {
            host.settle(500);
        }
        host.settle(1500);
        while (host.current() instanceof DialogActivity) {
            host.dialogButton(1);
            host.settle(1500);
        }
        assertTrue(host.current() instanceof PlayAudioActivity);
        MixTraxService service = host.service.get();
        AppSettings settings = new AppSettings(host.app);

        // a command that keeps the service busy: the progress screen opens and the answer closes it
        int before = settings.getSetting(SettingKey.NON_STOP_MIX);
        host.tap("nonstopmix_button");
        // Peeked right after the tap with no settle, so the tap itself must start the progress
        // screen.
        Intent progress = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        host.settle(2000);
        assertTrue(host.current() instanceof PlayAudioActivity);
        // The static flag must be false once the answer came back, not only the player in front.
        assertFalse(ProgressActivity.isVisible());
        assertTrue(settings.getSetting(SettingKey.NON_STOP_MIX) != before);
        // The toggle may have gone either way from the first-run state; a second tap is made only
        // when the result is not OFF, so the next step starts from OFF.
        if (settings.getSetting(SettingKey.NON_STOP_MIX) != SwitchState2.OFF.getValue()) {
            host.tap("nonstopmix_button");
            host.settle(2000);
        }
        assertEquals(SwitchState2.OFF.getValue(), settings.getSetting(SettingKey.NON_STOP_MIX));

        // the initial analysis ends: dialog 1; its OK turns non-stop mix on
        service.onStatus(AnalysisStatus.INITIAL_ANALIZE_SUCCESS);
        host.settle(1500);
        assertTrue(host.current() instanceof DialogActivity);
        assertTrue(host.texts().contains(host.app.getString(R.string.DJ117)));
        host.dialogButton(1);
        host.settle(1500);
        assertTrue(host.current() instanceof PlayAudioActivity);
        assertEquals(SwitchState2.ON.getValue(), settings.getSetting(SettingKey.NON_STOP_MIX));
        assertTrue(host.find("nonstopmix_button").isSelected());

        // the service finds the library changed: dialog 2; its OK pauses and syncs the library
        host.tap("btn_player_play");
        host.settle(1500);
        // The service reads the command from the INTENT extra and a type of 0 from
        // INTENT_PARAM_TYPE; sendIntent hands the intent to the running service directly.
        Intent check = new Intent(host.app, MixTraxService.class);
        check.putExtra("INTENT", ServiceCommand.DIFFERENCE_IN_DB_AND_MEDIASTORE.getValue());
        check.putExtra("INTENT_PARAM_TYPE", 0);
        service.sendIntent(check);
        host.settle(1500);
        assertTrue(host.current() instanceof DialogActivity);
        assertTrue(host.texts().contains(host.app.getString(R.string.DJ145)));
        host.dialogButton(1);
        host.settle(3000);
        assertTrue(host.current() instanceof PlayAudioActivity);
        assertTrue(service.getPlayStatus() != PlayStatus.PLAY.getValue());
        // DialogManager must also record dialog 2 as no longer open.
        assertFalse(DialogManager.getInstance().isDialogOpen(2));
    }
}
