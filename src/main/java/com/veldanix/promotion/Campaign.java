/*
 * Holds a campaign's list of promoted apps and keeps each app's display count in a private
 * SharedPreferences file named after the package plus ".promotion". Apps are added one at a time.
 * synchronizeWithPreferences then loads each stored display count and writes the app's id, package
 * and display limit. increaseDisplayCount raises one app's count and saves it at once. Every key
 * is built from the campaign id, the app id and a suffix, so both methods must see the same
 * campaign id for counts to carry over.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Vector;

public class Campaign
{
    /**
     * This is the live list that the methods below read and append to. getApps hands out this same
     * Vector rather than a copy, so a caller's changes show up here.
     */
    Vector<App> apps = new Vector<App>();
    /**
     * This is the first part of every preference key: with the default value, an app with id "a1"
     * keeps its count under "default-a1-displayCount".
     */
    String id = "default";

    /**
     * An inner class, not a static one: each App belongs to a Campaign instance, which is why the
     * parser creates it with campaign.new App().
     */
    public class App
    {
        private String id;
        private String name;
        private String packageName;
        private String imageUrl;
        /**
         * None of the constructors set this, so it stays 0 until setDisplayLimit is called.
         */
        private int displayLimit;
        /**
         * In-memory copy of the persisted count, filled by synchronizeWithPreferences and raised
         * by increaseDisplayCount.
         */
        private int displayCount;
        private int order;
        private String videoUrl;
        private String headerImageUrl;
        private String logoImageUrl;
        private String playImageUrl;
        private int videoWidth;
        private int videoHeight;
        private String cacheImage;

        public App()
        {

        }

        public App(String id, String name, String packageName, String imageUrl)
        {
            this.id = id;
            this.name = name;
            this.packageName = packageName;
            this.imageUrl = imageUrl;
        }

        public App(String id, String name, String packageName, String imageUrl, String videoUrl, String headerImageUrl, String logoImageUrl, String playImageUrl, int videoWidth, int videoHeight) 
	{
            this.id = id;
            this.name = name;
            this.packageName = packageName;
            this.imageUrl = imageUrl;
            this.videoUrl = videoUrl;
            this.headerImageUrl = headerImageUrl;
            this.logoImageUrl = logoImageUrl;
            this.playImageUrl = playImageUrl;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getPackageName()
        {
            return packageName;
        }

        public void setPackageName(String packageName)
        {
            this.packageName = packageName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getDisplayLimit() {
            return displayLimit;
        }

        public void setDisplayLimit(int displayLimit) {
            this.displayLimit = displayLimit;
        }

        public int getDisplayCount() {
            return displayCount;
        }

        public void setDisplayCount(int displayCount) {
            this.displayCount = displayCount;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getHeaderImageUrl() {
            return headerImageUrl;
        }

        public void setHeaderImageUrl(String headerImageUrl) {
            this.headerImageUrl = headerImageUrl;
        }

        public String getLogoImageUrl() {
            return logoImageUrl;
        }

        public void setLogoImageUrl(String logoImageUrl) {
            this.logoImageUrl = logoImageUrl;
        }

        public String getPlayImageUrl() {
            return playImageUrl;
        }

        public void setPlayImageUrl(String playImageUrl) {
            this.playImageUrl = playImageUrl;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public void setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public void setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
        }

        /**
         * Any non-null video URL counts, even an empty one, and the video width and height are not
         * checked.
         */
        public boolean hasVideo() {
            return videoUrl != null;
        }

        public String getCacheImage() {
            return cacheImage;
        }

        public void setCacheImage(String cacheImage) {
            this.cacheImage = cacheImage;
        }
    }

    public void addApp(App app)
    {
        apps.add(app);
    }

    Vector<App> getApps()
    {
        return apps;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Call this before reading display counts, because a newly built App starts at 0, and a key
     * that was never saved also reads as 0. The loop writes the id, package and limit under the
     * same prefix, and commit writes them synchronously on the calling thread. Two apps with the
     * same id share one set of keys.
     */
    public void synchronizeWithPreferences(Activity activity)
    {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".promotion", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (App app: apps)
        {
            int displayCount = preferences.getInt(id + "-" + app.getId() + "-displayCount", 0);
            app.setDisplayCount(displayCount);
            editor.putString(id + "-" + app.getId() + "-id", app.getId());
            editor.putString(id + "-" + app.getId() + "-package", app.getPackageName());
            editor.putInt(id + "-" + app.getId() + "-displayLimit", app.getDisplayLimit());
        }
        editor.commit();
    }

    /**
     * Raises the count by one in memory and persists only that value, so a later
     * synchronizeWithPreferences reads it back: a stored 2 becomes 3 both on the App and in the
     * file.
     */
    public void increaseDisplayCount(Activity activity, App app)
    {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + ".promotion", Activity.MODE_PRIVATE);
        app.setDisplayCount(app.getDisplayCount() + 1);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(id + "-" + app.getId() + "-displayCount", app.getDisplayCount());
        editor.commit();
    }
}
