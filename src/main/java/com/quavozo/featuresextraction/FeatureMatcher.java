package com.quavozo.featuresextraction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.a.a.a_2;
import org.a.a.b.c_2;
import org.a.a.b.c_2$1;
import org.a.a.b.c_2$2;
import org.a.a.d_2;

/**
 * Scans every dex class of an APK for the given method signatures and class names, collecting
 * matches in the two matched sets.
 */
final class FeatureMatcher {
    private File apkFile;
    Set<String> matchedMethods;
    Set<String> matchedClasses;
    Set<String> targetMethods;
    Set<String> targetClasses;
    org.a.a.c.b<? extends c_2> reader;
    List<String> dexClassNames;

    FeatureMatcher(File apkFile, Set<String> targetMethods, Set<String> targetClasses) {
        this.dexClassNames = new ArrayList<String>();
        this.targetMethods = new HashSet<String>();
        this.targetClasses = new HashSet<String>();
        this.matchedClasses = new HashSet<String>();
        this.matchedMethods = new HashSet<String>();
        this.apkFile = apkFile;
        // The caller's sets are used as given, replacing the empty ones created above.
        this.targetMethods = targetMethods;
        this.targetClasses = targetClasses;
        // An open failure escapes the constructor as a RuntimeException; extractApiFeatures
        // catches it and sets failed.
        reader = openDex(this.apkFile);
        try {
            // If listing class names fails, the list stays empty and scan finds nothing.
            this.dexClassNames = reader.a();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static org.a.a.c.b<? extends c_2> openDex(File apkFile) {
        try {
            return a_2.a(apkFile,
                    new d_2(20, -1
                    ));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The first exception stops the whole scan, but matches found so far are kept.
     */
    public final void scan() {
        try {
            for (String className : dexClassNames) {
                c_2 clazz = reader.a(className);
                Iterator methods = new c_2$2(clazz).iterator();

                while (methods.hasNext()) {
                    org.a.a.c.a.a method = (org.a.a.c.a.a) methods.next();
                    // The key is a() followed directly by b() with no separator, so targetMethods
                    // entries must use the same form.
                    String signature = method.a() + method.b();
                    if (targetMethods.contains(signature) && !matchedMethods.contains(signature)) {
                        matchedMethods.add(signature);
                    }
                }
                Iterator classTypes = new c_2$1(clazz).iterator();

                while (classTypes.hasNext()) {
                    org.a.a.c.a.b classType = (org.a.a.c.a.b) classTypes.next();
                    if (targetClasses.contains(classType.a())) {
                        matchedClasses.add(classType.a());
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }
}
