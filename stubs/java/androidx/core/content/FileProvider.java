// Stand-in for AndroidX FileProvider: f() (getUriForFile) gives a file's content Uri,
// content://<authority>/<parent directory name>/<file name>.
package androidx.core.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    private FileProvider() {
    }

    public static Uri f(Context context, String authority, File file) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .appendPath(file.getParentFile().getName())
                .appendPath(file.getName())
                .build();
    }
}
