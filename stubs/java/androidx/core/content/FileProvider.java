// Stand-in for AndroidX FileProvider, the provider the manifest declares for shared files.
// f() (getUriForFile) finds the provider declared for the authority, reads the roots in its
// android.support.FILE_PROVIDER_PATHS meta-data (cache-path, the kind the app uses) and gives
// content://<authority>/<root name>/<path below the root>; with no provider, no paths or no root
// holding the file it throws IllegalArgumentException. As a provider it opens such a link's file
// for reading; its other members do nothing.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {
    private static final String PATHS = "android.support.FILE_PROVIDER_PATHS";

    public static Uri f(Context context, String authority, File file) {
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String below = below(root.getValue(), file);
            if (below != null) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(authority)
                        .appendPath(root.getKey())
                        .appendEncodedPath(Uri.encode(below, "/"))
                        .build();
            }
        }
        throw new IllegalArgumentException("No root of " + authority + " holds " + file);
    }

    /** The file's path below the root, or null when the root does not hold it. */
    private static String below(File root, File file) {
        try {
            String path = file.getCanonicalPath();
            String rootPath = root.getPath() + "/";
            return path.startsWith(rootPath) ? path.substring(rootPath.length()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The roots by name that the provider declared for the authority names in its paths. */
    private static Map<String, File> roots(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("No provider for " + authority);
        }
        XmlResourceParser xml = info.loadXmlMetaData(pm, PATHS);
        if (xml == null) {
            throw new IllegalArgumentException("No " + PATHS + " for " + authority);
        }
        Map<String, File> roots = new HashMap<>();
        try {
            for (int type = xml.next(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
                if (type == XmlPullParser.START_TAG && "cache-path".equals(xml.getName())) {
                    String path = xml.getAttributeValue(null, "path");
                    roots.put(xml.getAttributeValue(null, "name"),
                            new File(context.getCacheDir(), path == null ? "" : path).getCanonicalFile());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            xml.close();
        }
        return roots;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        File root = segments.size() < 2 ? null : roots(getContext(), uri.getAuthority()).get(segments.get(0));
        File file = root == null ? null : new File(root, TextUtils.join("/", segments.subList(1, segments.size())));
        if (file == null || below(root, file) == null) {
            throw new FileNotFoundException("No root of " + uri.getAuthority() + " holds " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
