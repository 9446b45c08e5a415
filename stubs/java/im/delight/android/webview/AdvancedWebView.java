// Stand-in for AdvancedWebView of im.delight.android:android-advancedwebview (JitPack only, not
// served here): the project uses it only through the WebView API, so it is a plain WebView with
// the view constructor used when it is inflated.
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A plain WebView here, without the library class's listener and file-upload handling.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
