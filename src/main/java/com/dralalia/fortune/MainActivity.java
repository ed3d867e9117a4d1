/*
 * Sends system back events into handleBack, through OnBackInvokedDispatcher on Android 13 and
 * later and through onBackPressed otherwise. handleBack ignores rapid repeats, then asks the
 * page's window.__onBack hook whether it handled back, and closes the activity unless the page
 * answers 1.
 */
package com.dralalia.fortune;

import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  /**
   * Time of the last accepted back press, shared by both entry paths for debouncing.
   */
  private long lastBackMs = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    registerBackCallback();
  }

  private void registerBackCallback() {
    // Below API 33 the dispatcher is unavailable, so back arrives only through onBackPressed.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
    try {
      getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
        new OnBackInvokedCallback() {
          @Override public void onBackInvoked() { handleBack(); }
        }
      );
    } catch (Throwable ignored) {}
  }

  private void handleBack() {
    long now = System.currentTimeMillis();
    // A press within 250 ms of the last accepted one is dropped, so a second press 200 ms after
    // the first is ignored.
    if (now - lastBackMs < 250) return;
    lastBackMs = now;

    Bridge b = getBridge();
    WebView wv = (b == null) ? null : b.getWebView();
    // With no bridge or WebView there is no page to ask, so the activity closes directly.
    if (wv == null) { finish(); return; }

    // Asks the web page whether it handled back; "1" means handled, anything else closes the activity
    final String js =
      "(function(){try{var r=(window.__onBack&&window.__onBack());return String(r==null?'0':r)}catch(e){return '0'}})()";

    wv.evaluateJavascript(js, new ValueCallback<String>() {
      @Override public void onReceiveValue(String value) {
        // evaluateJavascript delivers a JSON-encoded result, so the string 1 arrives wrapped in
        // quotes. Stripping the quotes restores 1.
        String v = (value == null) ? "" : value.replace("\"", "").trim();
        if ("1".equals(v)) return;

        wv.post(new Runnable() {
          @Override public void run() { finish(); }
        });
      }
    });
  }

  @Override
  public void onBackPressed() {
    handleBack();
  }
}
