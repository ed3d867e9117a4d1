/*
 * Adapts PrintDocumentAdapter's layout and write result callbacks to two plain interfaces. Callers
 * pass a LayoutCb or WriteCb and get back a framework callback whose methods each forward their
 * arguments unchanged to the matching interface method.
 */
package android.print;

public final class PrintCallbacks {
  public interface LayoutCb {
    void onFinished(PrintDocumentInfo info, boolean changed);
    void onFailed(CharSequence error);
  }

  public interface WriteCb {
    void onFinished(PageRange[] pages);
    void onFailed(CharSequence error);
    void onCancelled();
  }

  /**
   * cb is not null-checked, so a null cb fails only once the framework calls a result method.
   */
  public static PrintDocumentAdapter.LayoutResultCallback layout(final LayoutCb cb) {
    return new PrintDocumentAdapter.LayoutResultCallback() {
      @Override public void onLayoutFinished(PrintDocumentInfo info, boolean changed) { cb.onFinished(info, changed); }
      @Override public void onLayoutFailed(CharSequence error) { cb.onFailed(error); }
    };
  }

  public static PrintDocumentAdapter.WriteResultCallback write(final WriteCb cb) {
    return new PrintDocumentAdapter.WriteResultCallback() {
      @Override public void onWriteFinished(PageRange[] pages) { cb.onFinished(pages); }
      @Override public void onWriteFailed(CharSequence error) { cb.onFailed(error); }
      @Override public void onWriteCancelled() { cb.onCancelled(); }
    };
  }

  /**
   * The private constructor keeps this a holder of static factories.
   */
  private PrintCallbacks() {}
}
