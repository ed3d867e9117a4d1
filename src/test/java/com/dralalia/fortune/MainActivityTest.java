package com.dralalia.fortune;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.print.*;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dralalia.fortune")
public class MainActivityTest {
  static MainActivity launch() throws Exception {
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.google.android.webview";
    webView.versionName = "120.0";
    // Set before the activity is built, so that setup already sees this WebView package.
    ShadowWebView.setCurrentWebViewPackage(webView);
    Context app = RuntimeEnvironment.getApplication();
    // The class comes from the manifest's launcher entry, and the cast fails unless that entry is
    // MainActivity.
    var launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    var cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
    return (MainActivity) Robolectric.buildActivity(cls, launcher).setup().get();
  }

  static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void startsTheBridgeAndLoadsTheAppPageAgainAndAgain() throws Exception {
    // A second, fresh launch must load the page again.
    for (int start = 0; start < 2; start++) {
      MainActivity activity = launch();
      assertSame(activity.getBridge().getWebView(), activity.findViewById(com.getcapacitor.android.R.id.webview));
      assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
      // open throws if the bundled page is missing from the assets.
      activity.getAssets().open("public/index.html").close();
    }
  }

  @Test
  public void backFinishesAfterTheCallbackUnlessThePageHandledIt() throws Exception {
    // The answers are the JSON strings "1" and "0", then null; only "1" should keep the activity
    // open.
    for (String answer : new String[] {"\"1\"", "\"0\"", null}) {
      MainActivity activity = launch();
      idle(1000);
      activity.onBackPressed();
      var page = shadowOf(activity.getBridge().getWebView());
      var asked = page.getLastEvaluatedJavascriptCallback();
      assertTrue(page.getLastEvaluatedJavascript().contains("window.__onBack()"));
      // A second press 200 ms later, while the first query is still pending, must not evaluate the
      // script again, so the callback stays the same.
      idle(200);
      activity.onBackPressed();
      assertSame(asked, page.getLastEvaluatedJavascriptCallback());
      asked.onReceiveValue(answer);
      // Finishing is posted, not done inside the callback, so it only shows after the looper runs.
      assertFalse(activity.isFinishing());
      idle(0);
      assertEquals(!"\"1\"".equals(answer), activity.isFinishing());
    }
  }

  @Test
  public void printCallbacksForwardEachResult() {
    List<Object> got = new ArrayList<>();
    var info = new PrintDocumentInfo.Builder("fortune.pdf").build();
    PageRange[] pages = {PageRange.ALL_PAGES};
    var layout = PrintCallbacks.layout(new PrintCallbacks.LayoutCb() {
      @Override public void onFinished(PrintDocumentInfo i, boolean changed) { got.add(i); got.add(changed); }
      @Override public void onFailed(CharSequence error) { got.add(error); }
    });
    var write = PrintCallbacks.write(new PrintCallbacks.WriteCb() {
      @Override public void onFinished(PageRange[] p) { got.add(p); }
      @Override public void onFailed(CharSequence error) { got.add(error); }
      @Override public void onCancelled() { got.add("cancelled"); }
    });
    layout.onLayoutFinished(info, true);
    layout.onLayoutFailed("no paper");
    write.onWriteFinished(pages);
    write.onWriteFailed("jam");
    write.onWriteCancelled();
    // Each call is forwarded once, in the order it was made.
    assertEquals(Arrays.asList(info, true, "no paper", pages, "jam", "cancelled"), got);
  }
}
