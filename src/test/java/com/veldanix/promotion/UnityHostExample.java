/*
 * Plays the host game's sequence of calls into the library and prints each result, for running by
 * hand rather than for checking anything. It asks the consent helper about country and earlier
 * display, opens the consent window, launches the started activity, ticks the box from the optin
 * property and taps through to play. It then parses the file named by the campaign property,
 * synchronizes display counts with the game's preferences, counts one display per app, and
 * downloads each app's image through a PhotoLoader, printing every callback.
 */
package com.veldanix.promotion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for the Unity game that loads this library (Unity is not rebuilt here): it makes the
 * game's calls with a plain activity as the game's and prints what happens. Not part of the test
 * run; start it with mvn -q test -Dtest=UnityHostExample -Dcampaign=FILE [-Doptin=true].
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playTheGamesPart() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        GdprHelper gdpr = GdprHelper.getInstance();
        gdpr.setActivity(game);
        // Read before the window opens, to compare with the values printed after play.
        System.out.println("GDPR country: " + gdpr.IsVeldanixCountryGdpr());
        System.out.println("GDPR already displayed: " + gdpr.isGdprAlreadyDisplayed());
        gdpr.OpenVeldanixGdprWindow();
        // The host's part: launch the activity that the window started.
        Intent started = shadowOf(game).getNextStartedActivity();
        GdprActivity screen = Robolectric.buildActivity(GdprActivity.class, started).setup().get();
        ((CheckBox) screen.findViewById(R.id.optin_choice)).setChecked(Boolean.getBoolean("optin"));
        screen.findViewById(R.id.my_rights).performClick();
        screen.findViewById(R.id.play_button).performClick();
        System.out.println("GDPR opt-in: " + gdpr.IsVeldanixGdprOptin());
        System.out.println("GDPR already displayed: " + gdpr.isGdprAlreadyDisplayed());

        String file = System.getProperty("campaign");
        // Without a campaign file the run ends after the consent part.
        if (file == null) {
            System.out.println("No campaign: give one with -Dcampaign=FILE");
            return;
        }
        String content = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        Campaign campaign = new CampaignParser(content).parse();
        // A null campaign means the content did not parse; it is printed and ends the run.
        System.out.println("campaign: " + (campaign == null ? "null" : campaign.getApps().size() + " apps"));
        if (campaign == null) {
            return;
        }
        // Loads any stored counts for the campaign's apps before they are printed and increased.
        campaign.synchronizeWithPreferences(game);
        for (Campaign.App app : campaign.getApps()) {
            System.out.println("app " + app.getId() + ": name " + app.getName() + ", package " + app.getPackageName()
                    + ", image " + app.getImageUrl() + ", limit " + app.getDisplayLimit() + ", count " + app.getDisplayCount());
            campaign.increaseDisplayCount(game, app);
            System.out.println("app " + app.getId() + ": count now " + app.getDisplayCount());
        }

        PhotoLoader loader = new PhotoLoader(game, 2, new PhotoLoader.Listener() {
            @Override
            public void onPhotoLoaded(String url, String filename) {
                System.out.println("loaded " + url + " to " + filename + " (" + new File(filename).length() + " bytes)");
            }

            @Override
            public void onPhotoFailedToLoad(String url, int errorCode) {
                System.out.println("failed " + url + " with code " + errorCode);
            }
        });
        for (Campaign.App app : campaign.getApps()) {
            loader.load(app.getImageUrl());
        }
        loader.shutdown();
        // The result of awaitTermination is ignored; after two minutes the run simply goes on,
        // printing only the callbacks delivered by then.
        loader.executorService.awaitTermination(2, TimeUnit.MINUTES);
        // Runs tasks waiting on the main looper so the listener's output is printed before the
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
