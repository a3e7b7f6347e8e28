package jp.selvedex.mle.android.mixtrax.service;

import android.content.Intent;

import java.io.File;

import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;

/** The app after its first run, started again and playing: what the widget, key and kit tests begin with. */
public class PlayingHost {

    public static Host start() throws Exception {
        Host host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music"));
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.launch(launcher);
        host.item("lv1", 2);
        host.tap("button1");
        // the player's list holds the analysed tracks: wait for a few
        for (int i = 0; i < 40 && host.service.get().getLibraryCount(2) < 2; i++) {
            host.settle(1000);
        }
        host.settle(1000);
        host.closeAll();
        host.launch(launcher);
        host.settle(2000);
        // the player may still be starting from the first run: tap play until it plays
        for (int i = 0; i < 3 && host.service.get().getPlayStatus() != PlayStatus.PLAY.getValue(); i++) {
            host.tap("btn_player_play");
            host.settle(1500);
        }
        return host;
    }
}
