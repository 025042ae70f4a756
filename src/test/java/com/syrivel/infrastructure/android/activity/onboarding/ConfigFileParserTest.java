package com.syrivel.infrastructure.android.activity.onboarding;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.syrivel.TestSupport;
import com.syrivel.android.core.utils.file.SherpaFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigFileParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProgram();
        TestSupport.openEdition(context);
    }

    private ConfigFileParser parse(String config) throws Exception {
        File file = new File(SherpaFileUtils.splashScreenReleaseFilePath(context, "config.xml"));
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), config);
        return new ConfigFileParser(context);
    }

    @Test
    public void aSplashScreenWithoutDisplayTimeEndsTheParseKeepingWhatWasRead() throws Exception {
        ConfigFileParser parser = parse("<splashscreens>"
                + "<splashscreen remoteFileName=\"a.png\" displayTime=\"1000\"/>"
                + "<splashscreen remoteFileName=\"b.png\"/>"
                + "<splashscreen remoteFileName=\"c.png\" displayTime=\"1000\"/>"
                + "</splashscreens>");
        assertEquals(Map.of("a.png", 1000), parser.getImageNamesAndIntervals());
        assertEquals("a missing margin falls back to 10", 10, parser.getProgressIndicatorBottomMarginInPercent());
    }
}
