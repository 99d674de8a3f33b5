/*
 * Drives the consent flow as a host game would: a plain activity is handed to GdprHelper, the
 * helper is asked to open the window, and the intent it started is built into a GdprActivity. The
 * tests then check the screen's texts and panel size, what tapping the rights label and the play
 * button does, and what the helper answers afterwards. Each test sets its own activity on the
 * helper before asking anything, and the last one checks the answers when no activity is set.
 */
package com.veldanix.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GdprTest {

    private final GdprHelper helper = GdprHelper.getInstance();

    /** The game's part: its activity set on the helper, then the window opened and launched. */
    private GdprActivity openConsentScreen() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        helper.setActivity(game);
        helper.OpenVeldanixGdprWindow();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(GdprActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.anim.fade_in, shadowOf(game).getPendingTransitionEnterAnimationResourceId());
        return Robolectric.buildActivity(GdprActivity.class, started).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void consentScreenShowsTermsAndPlayStoresOptIn() {
        GdprActivity gdpr = openConsentScreen();
        // Each label is expected to show its string resource rendered from HTML, so both sides are
        // compared as plain text without tags.
        assertEquals(Html.fromHtml(gdpr.getString(R.string.gdpr_breaf_terms)).toString(), text(gdpr, R.id.user_terms));
        assertEquals(Html.fromHtml(gdpr.getString(R.string.gdpr_links)).toString(), text(gdpr, R.id.gdpr_links));
        assertEquals(Html.fromHtml(gdpr.getString(R.string.gdpr_know_my_rights)).toString(), text(gdpr, R.id.my_rights));
        assertEquals(View.INVISIBLE, gdpr.findViewById(R.id.my_rights_description_view).getVisibility());

        Display display = gdpr.getWindowManager().getDefaultDisplay();
        View panel = gdpr.findViewById(R.id.content_view);
        // The content panel is expected at 85 percent of the display in each dimension, truncated
        // to an int; a 320 by 470 display would give 272 by 399.
        assertEquals((int) (display.getWidth() * 0.85), panel.getLayoutParams().width);
        assertEquals((int) (display.getHeight() * 0.85), panel.getLayoutParams().height);

        // Tapping the rights label is expected to hide it and show its description in its place.
        gdpr.findViewById(R.id.my_rights).performClick();
        assertEquals(View.INVISIBLE, gdpr.findViewById(R.id.my_rights).getVisibility());
        assertEquals(View.VISIBLE, gdpr.findViewById(R.id.my_rights_description_view).getVisibility());

        ((CheckBox) gdpr.findViewById(R.id.optin_choice)).setChecked(true);
        // Play with the box ticked is expected to close the screen with fade_out and record both
        // that the screen was shown and the opt-in.
        gdpr.findViewById(R.id.play_button).performClick();
        assertTrue(gdpr.isFinishing());
        assertEquals(R.anim.fade_out, shadowOf(gdpr).getPendingTransitionExitAnimationResourceId());
        assertTrue(helper.isGdprAlreadyDisplayed());
        assertTrue(helper.IsVeldanixGdprOptin());
    }

    @Test
    public void backIsIgnoredAndUntickedPlayStoresOptOut() {
        GdprActivity gdpr = openConsentScreen();
        // Merely opening the screen is expected to record neither answer.
        assertFalse(helper.isGdprAlreadyDisplayed());
        assertFalse(helper.IsVeldanixGdprOptin());

        // Back is expected to be ignored, leaving the play button as the way out.
        gdpr.onBackPressed();
        assertFalse(gdpr.isFinishing());

        // The box was never ticked, so play is expected to store opt-out while still marking the
        // screen displayed.
        gdpr.findViewById(R.id.play_button).performClick();
        assertTrue(gdpr.isFinishing());
        assertTrue(helper.isGdprAlreadyDisplayed());
        assertFalse(helper.IsVeldanixGdprOptin());
    }

    @Test
    public void countryCheckFollowsTheLocale() {
        helper.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // The answer is expected to follow the locale's country: France counts, the United States
        // does not, and a locale without a country gives false.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertTrue(helper.IsVeldanixCountryGdpr());
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertFalse(helper.IsVeldanixCountryGdpr());
        RuntimeEnvironment.setQualifiers("en");
        assertFalse(helper.IsVeldanixCountryGdpr());
    }

    @Test
    public void withoutActivityEachAnswerIsItsDefault() {
        // With no activity, opening the window is expected to do nothing, and each getter gives a
        // fixed default: not displayed, opted in, not a GDPR country.
        helper.setActivity(null);
        helper.OpenVeldanixGdprWindow();
        assertFalse(helper.isGdprAlreadyDisplayed());
        assertTrue(helper.IsVeldanixGdprOptin());
        assertFalse(helper.IsVeldanixCountryGdpr());
    }
}
