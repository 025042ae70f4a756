/*
 * Reads the splash-screen XML file, named by a string resource, in the constructor and fills three
 * results: ordered image-name to display-time maps for regular screens and for random screens,
 * plus a bottom margin for the progress indicator. A pull-parser loop stops only on start tags,
 * end tags and the end of the document. A flag that turns on at the randomscreens start tag sends
 * every later splashscreen entry to the random map. Any error ends parsing and is logged, and the
 * results keep whatever was read before it.
 */
package com.syrivel.infrastructure.android.activity.onboarding;

import android.content.Context;
import android.util.Xml;

import com.syrivel.android.R;
import com.syrivel.android.core.logger.Logger;
import com.syrivel.android.core.utils.file.SherpaFileUtils;
import com.syrivel.common.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the xml config file to extract images and its interval values for the
 * splashscreens.
 */
public class ConfigFileParser {

    private static final String NAMESPACE = StringUtil.EMPTY_STRING;

    private static final String TAG_SPLASHSCREEN = "splashscreen";
    private static final String TAG_SPLASHSCREENS = "splashscreens";
    private static final String TAG_RANDOMSCREEN = "randomscreens";

    private static final String ATTR_IMAGE_FILE_NAME = "remoteFileName";
    private static final String ATTR_DISPLAY_TIME = "displayTime";

    private static final String ATTR_PROGRESSBAR_BOTTOM_MARGIN = "progressIndicatorBottomMarginInPercent";

    /**
     * Used when the margin attribute is missing or does not parse as an integer once trimmed and
     * stripped of "%".
     */
    private static final int DEFAULT_MARGIN_BOTTOM_IN_PERCENT = 10;

    /**
     * LinkedHashMap keeps document order. A repeated remoteFileName keeps its first position but
     * takes the last displayTime.
     */
    private final LinkedHashMap<String, Integer> imageNamesAndIntervals = new LinkedHashMap<>();
    private final LinkedHashMap<String, Integer> imageNamesAndIntervalsRandom = new LinkedHashMap<>();

    /**
     * Stays 0 if the splashscreens tag never appears.
     */
    private int progressIndicatorBottomMarginInPercent;

    /**
     * Parsing runs synchronously on the calling thread, including the file read, so the getters
     * return filled results as soon as construction returns.
     */
    public ConfigFileParser(Context context) {
        parseConfig(context);
    }

    private String readConfigFile(Context context, String configFileName) {
        return SherpaFileUtils.readReleaseFileContent(context, configFileName);
    }

    public int getProgressIndicatorBottomMarginInPercent() {
        return progressIndicatorBottomMarginInPercent;
    }

    public LinkedHashMap<String, Integer> getImageNamesAndIntervals() {
        return imageNamesAndIntervals;
    }

    public LinkedHashMap<String, Integer> getImageNamesAndIntervalsRandom() {
        return imageNamesAndIntervalsRandom;
    }


    private void parseConfig(Context context) {
        String configFileName = context.getString(R.string.config_xml_file_name);
        String configFileText = readConfigFile(context, configFileName);
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(configFileText));
            String margin;
            // Never reset, so every splashscreen tag after the randomscreens start tag counts as
            // random, including tags that come after its end tag.
            boolean isRandom = false;
            while (!isEndDocument(parser)) {
                if (isStartTag(parser)) {
                    String tagName = parser.getName();
                    if (TAG_SPLASHSCREENS.equals(tagName)) {
                        margin = getAttribute(parser, ATTR_PROGRESSBAR_BOTTOM_MARGIN);
                        try {
                            // For example "12%" gives 12, while null gives "" and "15 %" gives "15
                            // "; both of those fail to parse and fall back to 10.
                            progressIndicatorBottomMarginInPercent = Integer.parseInt((margin == null ? "" : margin).trim().replace("%", ""));
                        } catch (Exception e) {
                            progressIndicatorBottomMarginInPercent = DEFAULT_MARGIN_BOTTOM_IN_PERCENT;
                        }
                    } else if (TAG_SPLASHSCREEN.equals(tagName) && !isRandom) {
                        // A missing displayTime makes parseInt throw, and the outer catch then
                        // stops the whole parse, so later entries are not read.
                        imageNamesAndIntervals.put(getAttribute(parser, ATTR_IMAGE_FILE_NAME), Integer.parseInt(getAttribute(parser, ATTR_DISPLAY_TIME)));
                    } else if (TAG_SPLASHSCREEN.equals(tagName) && isRandom) {
                        imageNamesAndIntervalsRandom.put(getAttribute(parser, ATTR_IMAGE_FILE_NAME), Integer.parseInt(getAttribute(parser, ATTR_DISPLAY_TIME)));
                    } else if (TAG_RANDOMSCREEN.equals(tagName)) {
                        isRandom = true;
                    }
                }
                // Advances once per pass whatever the tag, so the loop cannot stall on a tag it
                // does not handle.
                moveToNextTag(parser);
            }
        } catch (Exception e) {
            // Logged as a warning only; the maps and margin keep the values set before the
            // failure.
            Logger.getLogger().w(ConfigFileParser.class, "Unable to extract splashscreen image from " + configFileName, e);
        }

    }

    private boolean isEndDocument(XmlPullParser parser) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.END_DOCUMENT;
    }

    private boolean isStartTag(XmlPullParser parser) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG;
    }

    private boolean isEndTag(XmlPullParser parser) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.END_TAG;
    }

    private String getAttribute(XmlPullParser parser, String attributeName) {
        return parser.getAttributeValue(NAMESPACE, attributeName);
    }

    /**
     * Skips every other event type, such as text, so the loop only sees tags or the end of the
     * document.
     */
    private void moveToNextTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event;
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG && event != XmlPullParser.END_DOCUMENT);
    }
}
