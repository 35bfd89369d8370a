/*
 * Small UI helpers: a short toast, and a dialog that shows a server web page. The page address is
 * built from the manifest's dh_server_url plus page/key, with params as query parameters.
 */
package com.dh.framework.utils;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Map;

public class DHUIHelper {
    public static void ShowToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the channel server's page for key, with params, in a dialog; onClose runs when it closes. */
    public static void ShowWebPage(Activity activity, String key, Map<String, ?> params, Runnable onClose) {
        // appendPath encodes the key, and each value goes through String.valueOf, so a null value
        // is sent as "null".
        Uri.Builder url = Uri.parse(DHMetaDataUtils.getString(activity, "dh_server_url")).buildUpon()
                .appendPath("page").appendPath(key);
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                url.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        WebView web = new WebView(activity);
        web.loadUrl(url.toString());
        Button close = new Button(activity);
        close.setText("关闭");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Keep this order: the close button is child 0 and the WebView child 1, which GameLauncher
        // relies on when it reads and closes pages.
        layout.addView(close);
        layout.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        close.setOnClickListener(v -> dialog.dismiss());
        if (onClose != null) {
            // The hook is only attached when given, and it fires on any dismissal, including the
            // close button's dismiss().
            dialog.setOnDismissListener(d -> onClose.run());
        }
        dialog.show();
    }
}
