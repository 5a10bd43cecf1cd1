// Stand-in for ARouter's launcher: the routes are the manifest's activities whose class carries @Route(path).
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final String ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;";
    private static final ARouter INSTANCE = new ARouter();
    private static boolean logging;
    private Map<String, Class<?>> routes = new HashMap<>();

    private ARouter() {
    }

    /** Nothing to debug in the stand-in. */
    public static void openDebug() {
    }

    /** Logs the route table found by init. */
    public static void openLog() {
        // Only the route table is logged here, whereas ARouter's openLog turns on its logger for
        // all routing messages.
        logging = true;
    }

    public static void init(Application application) {
        Map<String, Class<?>> found = new HashMap<>();
        ClassLoader loader = application.getClassLoader();
        try {
            PackageInfo info = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activity : info.activities == null ? new ActivityInfo[0] : info.activities) {
                try {
                    String path = routePath(loader, activity.name);
                    if (path != null) {
                        found.put(path, Class.forName(activity.name, false, loader));
                    }
                } catch (IOException | ClassNotFoundException e) {
                    Log.w(TAG, "cannot read " + activity.name, e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no package info", e);
        }
        INSTANCE.routes = found;
        if (logging) {
            Log.i(TAG, "routes: " + found);
        }
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(routes.get(path));
    }

    /**
     * The Route annotation is kept only in the class file (retention CLASS), so the path is read from the class
     * file's RuntimeInvisibleAnnotations attribute. Null when the class has no route or no class file.
     */
    private static String routePath(ClassLoader loader, String className) throws IOException {
        InputStream stream = loader.getResourceAsStream(className.replace('.', '/') + ".class");
        if (stream == null) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(stream))) {
            in.skipBytes(8);
            int count = in.readUnsignedShort();
            String[] utf8 = new String[count];
            for (int i = 1; i < count; i++) {
                int tag = in.readUnsignedByte();
                if (tag == 1) {
                    utf8[i] = in.readUTF();
                } else if (tag == 5 || tag == 6) {
                    in.skipBytes(8);
                    i++;
                } else if (tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20) {
                    in.skipBytes(2);
                } else if (tag == 15) {
                    in.skipBytes(3);
                } else {
                    in.skipBytes(4);
                }
            }
            in.skipBytes(6);
            in.skipBytes(2 * in.readUnsignedShort());
            for (int members = 0; members < 2; members++) {
                for (int n = in.readUnsignedShort(); n > 0; n--) {
                    in.skipBytes(6);
                    for (int a = in.readUnsignedShort(); a > 0; a--) {
                        in.skipBytes(2);
                        in.skipBytes(in.readInt());
                    }
                }
            }
            for (int a = in.readUnsignedShort(); a > 0; a--) {
                String name = utf8[in.readUnsignedShort()];
                int length = in.readInt();
                if (!"RuntimeInvisibleAnnotations".equals(name)) {
                    in.skipBytes(length);
                    continue;
                }
                for (int n = in.readUnsignedShort(); n > 0; n--) {
                    boolean route = ROUTE.equals(utf8[in.readUnsignedShort()]);
                    for (int pairs = in.readUnsignedShort(); pairs > 0; pairs--) {
                        String element = utf8[in.readUnsignedShort()];
                        int tag = in.readUnsignedByte();
                        if (route && tag == 's' && "path".equals(element)) {
                            return utf8[in.readUnsignedShort()];
                        }
                        skipValue(in, tag);
                    }
                }
            }
            return null;
        }
    }

    private static void skipValue(DataInputStream in, int tag) throws IOException {
        if (tag == 'e') {
            in.skipBytes(4);
        } else if (tag == '@') {
            in.skipBytes(2);
            for (int pairs = in.readUnsignedShort(); pairs > 0; pairs--) {
                in.skipBytes(2);
                skipValue(in, in.readUnsignedByte());
            }
        } else if (tag == '[') {
            for (int n = in.readUnsignedShort(); n > 0; n--) {
                skipValue(in, in.readUnsignedByte());
            }
        } else {
            in.skipBytes(2);
        }
    }
}
