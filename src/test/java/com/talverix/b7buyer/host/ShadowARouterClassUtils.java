/*
 * Replaces ARouter's dex scan with a class-path scan, so ARouter.init can find its generated route
 * classes under Robolectric. getFileNameByPackageName hands the package to classesInPackage, which
 * walks every class-path root holding that package, directories and jars alike, and returns fully
 * qualified class names.
 */
package com.talverix.b7buyer.host;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * On a device ARouter.init() (without the arouter-register Gradle plugin) lists the classes of
 * package com.alibaba.android.arouter.routes by opening the APK's dex files. Under Robolectric there
 * is no dex (the real method logs an NPE and returns an empty set), so this shadow answers the same
 * question from the JVM class path. Everything else in LogisticsCenter.init runs unchanged.
 */
@Implements(ClassUtils.class)
public class ShadowARouterClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName)
            throws IOException {
        // The context goes unused; the loader that loaded this shadow sees the test class path.
        return classesInPackage(ShadowARouterClassUtils.class.getClassLoader(), packageName);
    }

    static Set<String> classesInPackage(ClassLoader loader, String packageName) throws IOException {
        String path = packageName.replace('.', '/');
        // A TreeSet sorts the names and drops one found in more than one root.
        Set<String> names = new TreeSet<>();
        Enumeration<URL> urls = loader.getResources(path);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files;
                try {
                    files = new File(url.toURI()).listFiles();
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                // Null when the URL does not name a readable directory.
                if (files == null) continue;
                for (File f : files) {
                    String n = f.getName();
                    if (f.isFile() && n.endsWith(".class")) {
                        // Only files directly inside are taken: "X.class" becomes packageName +
                        // ".X"; subpackages are not searched.
                        names.add(packageName + "." + n.substring(0, n.length() - 6));
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarURLConnection c = (JarURLConnection) url.openConnection();
                // Uncached, so the JarFile below is a private one whose closing cannot shut it for
                // other users of the same jar.
                c.setUseCaches(false);
                try (JarFile jar = c.getJarFile()) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        // Keeps entries directly in the package: for path p, "p/X.class" is taken,
                        // while "p/sub/Y.class" is skipped because another slash follows.
                        if (n.startsWith(path + "/") && n.endsWith(".class")
                                && n.indexOf('/', path.length() + 1) < 0) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        }
        return names;
    }
}
