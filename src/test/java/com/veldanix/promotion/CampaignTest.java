/*
 * Checks the campaign parser on two input formats and the persistence of display counts. An XML
 * campaign and a semicolon-separated plain campaign go through the same parse call, so the parser
 * is expected to choose the format from the content. Malformed input of either kind is expected to
 * yield null rather than a partial campaign. The last test uses a Robolectric activity for
 * SharedPreferences and expects counts written through one Campaign object to be read back by a
 * fresh one with the same id, but not by one with another id.
 */
package com.veldanix.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    /**
     * Two apps: the first fills every XML field, the second gives only id, repeat, image and
     * package, so an absent video can be checked to come back null. The videoresolution 1280X720
     * is expected to split at the X into width 1280 and height 720.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<campaign>\n"
            + "  <app>\n    <id>a1</id>\n    <repeat>3</repeat>\n    <image>http://h/a1.png</image>\n"
            + "    <package>com.example.one</package>\n    <video>http://h/a1.mp4</video>\n"
            + "    <headerimage>http://h/h1.png</headerimage>\n    <logoimage>http://h/l1.png</logoimage>\n"
            + "    <playimage>http://h/p1.png</playimage>\n    <videoresolution>1280X720</videoresolution>\n  </app>\n"
            + "  <app><id>a2</id><repeat>1</repeat><image>http://h/a2.png</image><package>com.example.two</package></app>\n"
            + "</campaign>\n";

    /**
     * One record per line, each a run of Key:value pairs ended by semicolons; Repeat becomes the
     * display limit, Itunesid the package name and Appname the name.
     */
    private static final String PLAIN = "Id:p1;Repeat:2;Link:http://h/p1;Itunesid:com.example.p1;Image:http://h/p1.png;Appname:First;\n"
            + "Id:p2;Repeat:5;Link:http://h/p2;Itunesid:com.example.p2;Image:http://h/p2.png;Appname:Second;\n";

    @Test
    public void xmlContentReadsEveryFieldOfEachApp() {
        Campaign campaign = new CampaignParser(XML).parse();
        assertEquals(2, campaign.getApps().size());
        Campaign.App first = campaign.getApps().get(0);
        assertEquals("a1", first.getId());
        assertEquals(3, first.getDisplayLimit());
        assertEquals("http://h/a1.png", first.getImageUrl());
        assertEquals("com.example.one", first.getPackageName());
        assertEquals("http://h/a1.mp4", first.getVideoUrl());
        assertEquals("http://h/h1.png", first.getHeaderImageUrl());
        assertEquals("http://h/l1.png", first.getLogoImageUrl());
        assertEquals("http://h/p1.png", first.getPlayImageUrl());
        assertEquals(1280, first.getVideoWidth());
        assertEquals(720, first.getVideoHeight());
        Campaign.App second = campaign.getApps().get(1);
        assertEquals("a2", second.getId());
        assertEquals(1, second.getDisplayLimit());
        assertEquals("com.example.two", second.getPackageName());
        assertNull(second.getVideoUrl());
    }

    @Test
    public void brokenXmlGivesNull() {
        // The first input never closes app, so it is not well-formed; the second is well-formed
        // but repeat is not a number. Both are expected to give null, not a campaign missing the
        // bad app.
        assertNull(new CampaignParser("<campaign><app><id>a1</id></campaign>").parse());
        assertNull(new CampaignParser(XML.replace("<repeat>3</repeat>", "<repeat>three</repeat>")).parse());
    }

    @Test
    public void plainContentGoesThroughParsePlain() {
        Campaign campaign = new CampaignParser(PLAIN).parse();
        assertEquals(2, campaign.getApps().size());
        Campaign.App first = campaign.getApps().get(0);
        assertEquals("p1", first.getId());
        assertEquals(2, first.getDisplayLimit());
        assertEquals("com.example.p1", first.getPackageName());
        assertEquals("http://h/p1.png", first.getImageUrl());
        assertEquals("First", first.getName());
        Campaign.App second = campaign.getApps().get(1);
        assertEquals("p2", second.getId());
        assertEquals(5, second.getDisplayLimit());
        assertEquals("com.example.p2", second.getPackageName());
        assertEquals("http://h/p2.png", second.getImageUrl());
        assertEquals("Second", second.getName());
    }

    @Test
    public void brokenPlainRecordGivesNull() {
        // Dropping Link from the second record, or making its Repeat non-numeric, is expected to
        // fail the whole parse even though the first record is intact.
        assertNull(new CampaignParser(PLAIN.replace("Link:http://h/p2;", "")).parse());
        assertNull(new CampaignParser(PLAIN.replace("Repeat:5;", "Repeat:five;")).parse());
    }

    @Test
    public void displayCountsPersistPerCampaignAndApp() {
        // The activity's SharedPreferences hold the counts, and every Campaign below uses this
        // same activity, so later objects see what earlier ones wrote.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Campaign campaign = new CampaignParser(XML).parse();
        // The stored keys start with this id, as spring-a1-displayLimit below shows, so it is set
        // before synchronizing.
        campaign.setId("spring");
        campaign.synchronizeWithPreferences(activity);
        Campaign.App app = campaign.getApps().get(0);
        campaign.increaseDisplayCount(activity, app);
        campaign.increaseDisplayCount(activity, app);

        // A fresh parse of the same XML starts with no counts; synchronizing under spring is
        // expected to load the two increments for a1 and leave a2 at zero.
        Campaign again = new CampaignParser(XML).parse();
        again.setId("spring");
        again.synchronizeWithPreferences(activity);
        assertEquals(2, again.getApps().get(0).getDisplayCount());
        assertEquals(0, again.getApps().get(1).getDisplayCount());
        // The preferences file is the package name plus .promotion, and a1's repeat value 3 is
        // expected under campaign id, app id and displayLimit joined by hyphens.
        assertEquals(3, activity.getSharedPreferences(activity.getPackageName() + ".promotion", Activity.MODE_PRIVATE)
                .getInt("spring-a1-displayLimit", 0));

        // The same apps under summer are expected to start from zero, so counts are kept apart per
        // campaign id.
        Campaign other = new CampaignParser(XML).parse();
        other.setId("summer");
        other.synchronizeWithPreferences(activity);
        assertEquals(0, other.getApps().get(0).getDisplayCount());
    }
}
