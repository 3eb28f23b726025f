/*
 * Sends several local images to WeChat's moments screen in a single ACTION_SEND_MULTIPLE intent,
 * turning each path into a FileProvider content URI.
 */
package com.welmetia.uzWx.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /** Opens the system share of several images, with a description, to WeChat's moments. */
    public static void share9PicsToWXCircle(Context context, String description, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".dc.fileprovider",
                    new File(path.startsWith("fs://") ? path.substring("fs://".length()) : path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The description is passed only under the extra name Kdescription; no standard text extra
        // is set.
        intent.putExtra("Kdescription", description);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
