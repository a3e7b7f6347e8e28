package jp.selvedex.mle.android.mixtrax.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part of tabs: a phone's TabHost adds each tab's indicator view to its TabWidget,
 * while Robolectric's own TabHost shadow keeps the tabs in a list and adds no view. This shadow
 * (and {@link Spec} for TabHost.TabSpec) implements nothing, so the real framework code runs.
 */
@Implements(TabHost.class)
public class PhoneTabHost extends ShadowViewGroup {

    /** TabHost.TabSpec as on a phone: the real indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
