package com.dravara.hls.wish;

import android.app.Application;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The build's resource pipeline (aapt, the manifest's AppCompat theme) and a first-commit class run for real. */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {
    @Test
    public void appResourcesThemeAndReplyParsing() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("www.example.com", app.getString(R.string.app_domain));
        assertEquals(R.style.AppTheme, app.getApplicationInfo().theme);
        TypedValue value = new TypedValue();
        assertTrue(new ContextThemeWrapper(app, app.getApplicationInfo().theme).getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true));
        assertEquals(app.getResources().getColor(R.color.colorMain), value.data);

        Result result = new XmlHelper("<response><result>N</result><message>Wrong password</message>"
                + "<errorCode>WISH-ERR-108</errorCode><extra>x</extra></response>").getResult();
        assertEquals("N", result.getSuccess());
        assertEquals("WISH-ERR-108", result.getErrorCode());
        assertNull(new XmlHelper("<response><result>Y</result></response>").getResult());
    }
}
