/*
 * Turns campaign text into a Campaign. Content whose trimmed form starts with "<" goes through an
 * XML pull parser, and anything else through a scan for "Key:value;" records. Both paths create
 * App objects through the campaign and add them in document order. Any exception on either path is
 * printed and makes the whole result null, so callers get either a complete campaign or nothing.
 */
package com.veldanix.promotion;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds a Campaign from XML campaign content, or from the plain "Key:value;" form.
 */
public class CampaignParser
{
    /**
     * This is the raw text given to the constructor; both parsing paths read it and neither
     * changes it.
     */
    String content;

    public CampaignParser(String content)
    {
        this.content = content;
    }

    public Campaign parse()
    {
        try
        {
            // A null content throws here and ends in the catch below, so parse returns null for
            // it.
            if (!content.trim().startsWith("<")) return parsePlain();
            Campaign campaign = new Campaign();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            // The text is encoded to UTF-8 bytes and the parser is told to read UTF-8, so both
            // sides use the same encoding.
            InputStream stream = new ByteArrayInputStream(content.getBytes("UTF-8"));

            xpp.setInput(stream, "UTF-8");

            int eventType = xpp.getEventType();
            Campaign.App app = null;
            // Holds the text of the current tag; each start tag and each field tag resets it to
            // null, so neither a value nor the whitespace between tags is carried into a field.
            String textValue = null;

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        textValue = null;
                        // An app tag starts a fresh App. Tags with names other than those checked
                        // below, and all attributes, are ignored.
                        if (xpp.getName().equals("app"))
                        {
                            app = campaign.new App();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        textValue = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals("app"))
                        {
                            // Asserts only run when enabled; otherwise a null app fails at a field's
                            // setter, and an empty field leaves a text value null or fails a number.
                            assert app != null;
                            // The finished app is added only when its closing tag is reached, then
                            // cleared so that a later field cannot touch it.
                            campaign.addApp(app);
                            app = null;
                        }
                        else if (xpp.getName().equals("id"))
                        {
                            assert app != null && textValue != null;
                            app.setId(textValue);
                            textValue = null;
                        }
                        else if (xpp.getName().equals("repeat"))
                        {
                            assert app != null && textValue != null;
                            // A non-numeric repeat value throws NumberFormatException, which the
                            // outer catch turns into a null campaign.
                            app.setDisplayLimit(Integer.parseInt(textValue));
                            textValue = null;
                        }
                        else if (xpp.getName().equals("image"))
                        {
                            assert app != null && textValue != null;
                            app.setImageUrl(textValue);
                            textValue = null;
                        }
                        else if (xpp.getName().equals("package"))
                        {
                            assert app != null && textValue != null;
                            app.setPackageName(textValue);
                            textValue = null;
                        }
                        else if (xpp.getName().equals("video"))
                        {
                            assert app != null && textValue != null;
                            app.setVideoUrl(textValue);
                            textValue = null;
                        }
                        else if (xpp.getName().equals("headerimage"))
                        {
                            assert app != null && textValue != null;
                            app.setHeaderImageUrl(textValue);
                            textValue = null;
                        }
                        else if (xpp.getName().equals("logoimage"))
                        {
                            assert app != null && textValue != null;
                            app.setLogoImageUrl(textValue);
                            textValue = null;
                        }
                        else if (xpp.getName().equals("playimage"))
                        {
                            assert app != null && textValue != null;
                            app.setPlayImageUrl(textValue);
                            textValue = null;
                        }
                        else if (xpp.getName().equals("videoresolution"))
                        {
                            assert app != null && textValue != null;
                            // For example, "1280X720" becomes "1280x720", splits into "1280" and
                            // "720", and gives width 1280 and height 720. A value without an x has
                            // no second part and throws.
                            String[] wh = textValue.toLowerCase().split("x");
                            app.setVideoWidth(Integer.parseInt(wh[0]));
                            app.setVideoHeight(Integer.parseInt(wh[1]));
                            textValue = null;
                        }
                        break;
                }
                // next() moves to the next parser event; at END_DOCUMENT the loop stops and the
                // collected campaign is returned.
                eventType = xpp.next();
            }

            return campaign;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a "Key:value;" text form. Each lookup searches from startIndex, the end of the
     * previous record's Appname, so the keys must appear in every record; a missing key throws.
     */
    private Campaign parsePlain()
    {
        // For example, "Id:7;Repeat:3;Link:l;Itunesid:com.x;Image:i.png;Appname:Foo;" gives id
        // "7", limit 3, package "com.x", image "i.png" and name "Foo". Each value starts right
        // after its key, whose length (3, 7, 5, 9, 6 or 8 characters) is added to the index where
        // the key was found.
        Campaign campaign = new Campaign();
        int startIndex = 0;
        int index = content.indexOf("Id:", startIndex);
        while (index >= 0)
        {
            // The id value ends at the first ";" after its key. If none follows, endIndex is -1,
            // substring throws, and parse returns null.
            int endIndex = content.indexOf(";", index);
            String id = content.substring(index + 3, endIndex);

            index = content.indexOf("Repeat:", startIndex);
            endIndex = valueEnd(index);
            String repeat = content.substring(index + 7, endIndex);

            index = content.indexOf("Link:", startIndex);
            endIndex = valueEnd(index);
            String link = content.substring(index + 5, endIndex);

            index = content.indexOf("Itunesid:", startIndex);
            endIndex = valueEnd(index);
            String itunesId = content.substring(index + 9, endIndex);

            index = content.indexOf("Image:", startIndex);
            endIndex = valueEnd(index);
            String image = content.substring(index + 6, endIndex);

            index = content.indexOf("Appname:", startIndex);
            endIndex = valueEnd(index);
            String appname = content.substring(index + 8, endIndex);

            // The Itunesid value becomes the package name and the Appname value becomes the
            // display name.
            Campaign.App app = campaign.new App(id, appname, itunesId, image);
            app.setDisplayLimit(Integer.parseInt(repeat));

            campaign.addApp(app);
            
            // The next search starts just past the ";" that closed Appname, so the next record's
            // keys are looked for only after this record: a ";" at offset 60 makes the search
            // start at 61.
            startIndex = endIndex + 1;
            index = content.indexOf("Id:", startIndex);
        }

        return campaign;
    }

    /**
     * The end of the value whose key was found at index; a key that was not found (-1) throws.
     */
    private int valueEnd(int index)
    {
        if (index < 0) throw new IllegalArgumentException("Missing key in plain campaign content");
        // If no ";" follows the key, this returns -1 and the caller's substring then throws.
        return content.indexOf(";", index);
    }
}
