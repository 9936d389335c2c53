package com.dalretra.mdm.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.JavascriptInterface;

import com.dalretra.mdm.TestApp;
import com.dalretra.mdm.platform.TmbWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mdm.plugin.util.engine.SDCardUtil;
import mdm.plugin.util.xml.AttrXmlParser;
import mdm.plugin.util.xml.TextXmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** tmbWidgetOne and tmbWidget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPluginTest {

    private static final String CONFIG = "<widget appId=\"w1\" version=\"2.0\"><name> Demo </name>"
            + "<description>d</description><updateurl>u</updateurl><icon src=\"i.png\"/></widget>";

    @Test
    public void widgetOneAnswersThePage() {
        Activity activity = TestApp.launch().get();
        WidgetOnePlugin one = (WidgetOnePlugin) TestApp.plugin("tmbWidgetOne");
        one.getPlatform();
        assertEquals("javascript:tmbWidgetOne.cbGetPlatform(0,2,1)", TestApp.lastUrl());
        one.getMainWidgetId();
        assertEquals("javascript:tmbWidgetOne.cbGetMainWidgetId(0,0,'com.dalretra.culture')", TestApp.lastUrl());
        one.getCurrentWidgetInfo();
        assertEquals("javascript:tmbWidgetOne.cbGetWidgetInfo(0,1,'" + json("MDM", "mdm_main",
                "http://127.0.0.1:18084/mdm/update", "MDM hybrid app", "icon.png", "1.0.0") + "')", TestApp.lastUrl());
        one.cleanCache();
        assertEquals("javascript:tmbWidgetOne.cbCleanCache(0,2,0)", TestApp.lastUrl());
        one.exit();
        assertTrue(TmbWindow.isQuit());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void widgetInstallsReportsStartsAndIsRemoved() throws Exception {
        TestApp.launch();
        WidgetPlugin widget = (WidgetPlugin) TestApp.plugin("tmbWidget");
        zip(new File(Environment.getExternalStorageDirectory(), "w.zip"));
        widget.installWidget("demo", "box://w.zip");
        assertEquals("javascript:tmbWidget.cbInstallWidget(0,2,0)", TestApp.lastUrl());
        widget.isWidgetInstalled("demo");
        assertEquals("javascript:tmbWidget.cbIsWidgetInstalled(0,2,0)", TestApp.lastUrl());
        widget.getWidgetInfo("demo");
        assertEquals("javascript:tmbWidget.cbGetWidgetInfo(0,1,'" + json("Demo", "w1", "u", "d", "i.png", "2.0")
                + "')", TestApp.lastUrl());
        widget.startWidget("demo", 0, "", "");
        assertEquals("javascript:openwin('demo', '" + SDCardUtil.getWidgetIndexDir("demo") + "','10')",
                TestApp.lastUrl());
        // the started widget's page ends itself
        assertNotNull(WidgetPlugin.class.getMethod("finishWidget", String.class).getAnnotation(JavascriptInterface.class));
        widget.finishWidget("");
        assertEquals("javascript:tmbWindow.close(-1)", TestApp.lastUrl());
        widget.removeWidget("demo");
        assertEquals("javascript:tmbWidget.cbRemoveWidget(0,2,0)", TestApp.lastUrl());
        widget.isWidgetInstalled("demo");
        assertEquals("javascript:tmbWidget.cbIsWidgetInstalled(0,2,1)", TestApp.lastUrl());
        widget.startWidget("demo", 0, "", "");
        assertEquals("javascript:tmbWidget.cbStartWidget(0,2,2)", TestApp.lastUrl());
    }

    @Test
    public void badNamesAndBadZipsAreRefused() throws Exception {
        TestApp.launch();
        WidgetPlugin widget = (WidgetPlugin) TestApp.plugin("tmbWidget");
        File zip = new File(Environment.getExternalStorageDirectory(), "w.zip");
        zip(zip);
        widget.installWidget("../demo", zip.getPath());
        assertFalse(new File(SDCardUtil.getWidgetRootDir("../demo")).exists());
        widget.removeWidget("a\\..\\b");
        assertEquals("javascript:tmbWidget.cbRemoveWidget(0,2,1)", TestApp.lastUrl());
        widget.installWidget("demo", zip.getPath() + ".missing");
        assertEquals("javascript:tmbWidget.cbInstallWidget(0,2,1)", TestApp.lastUrl());
        widget.removeWidget("demo");
        assertEquals("javascript:tmbWidget.cbRemoveWidget(0,2,1)", TestApp.lastUrl());
    }

    @Test
    public void parsersTakeTheFirstElementAndGiveNullWhenMissing() {
        assertEquals("Demo", new TextXmlParser().getXMLValue(CONFIG, "name"));
        assertEquals("w1", new AttrXmlParser("appId").getXMLValue(CONFIG, "widget"));
        assertNull(new AttrXmlParser("appId").getXMLValue(CONFIG, "icon"));
        assertNull(new TextXmlParser().getXMLValue(CONFIG, "author"));
        assertNull(new TextXmlParser().getXMLValue("<widget><name>x</widget>", "widget"));
    }

    @Test
    public void appsAreStartedCheckedInstalledAndRemoved() {
        TestApp.launch();
        WidgetPlugin widget = (WidgetPlugin) TestApp.plugin("tmbWidget");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        widget.loadApp(Intent.ACTION_VIEW, "text/html", "http://127.0.0.1/x");
        Intent intent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("text/html", intent.getType());
        assertEquals("http://127.0.0.1/x", intent.getDataString());
        widget.loadApp("com.dalretra.culture");
        assertEquals("com.dalretra.mdm.activity.MDMActivity", app.getNextStartedActivity().getComponent().getClassName());
        widget.loadApp("no.such.app");
        assertNull(app.getNextStartedActivity());
        widget.checkApkExist("com.dalretra.culture");
        assertEquals("javascript:tmbWidget.cbApkExist('com.dalretra.culture', 1 )", TestApp.lastUrl());
        widget.checkApkExist("no.such.app");
        assertEquals("javascript:tmbWidget.cbApkExist('no.such.app', 0 )", TestApp.lastUrl());
        widget.checkAppStarted("com.dalretra.culture");
        assertEquals("javascript:tmbWidget.cbcheckAppStarted('com.dalretra.culture', 1)", TestApp.lastUrl());
        widget.checkAppStarted("no.such.app");
        assertEquals("javascript:tmbWidget.cbcheckAppStarted('no.such.app', 0)", TestApp.lastUrl());
        String sd = Environment.getExternalStorageDirectory().getPath();
        widget.installApp("box://a.apk");
        intent = app.getNextStartedActivity();
        assertEquals("file://" + sd + "/a.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        widget.installApp("/dl/a.apk");
        assertEquals("file://" + sd + "/dl/a.apk", app.getNextStartedActivity().getDataString());
        widget.uninstallApk("no.such.app");
        intent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:no.such.app", intent.getDataString());
    }

    /** The widget info JSON as the page gets it, quotes escaped. */
    private static String json(String name, String appId, String url, String description, String icon,
            String version) {
        return ("{\"name\":\"" + name + "\",\"appId\":\"" + appId + "\",\"updateurl\":\"" + url
                + "\",\"description\":\"" + description + "\",\"icon\":\"" + icon + "\",\"version\":\"" + version
                + "\"}").replace("/", "\\/").replace("\\", "\\u005c").replace("\"", "\\u0022");
    }

    private static void zip(File file) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html></html>".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("config.xml"));
            out.write(CONFIG.getBytes("UTF-8"));
        }
    }
}
