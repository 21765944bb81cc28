/*
 * Scans every dex file in an APK with dexlib2 and records which wanted method keys and type
 * descriptors it references. The constructor opens the container and lists its dex entries, so a
 * bad file fails before scan. scan walks each entry's method references and type references and
 * fills matchedMethods and matchedClasses, which the caller reads afterwards. The target sets are
 * the caller's own objects, not copies.
 */
package com.quavozo.featuresextraction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.iface.MultiDexContainer;
import org.jf.dexlib2.iface.reference.MethodReference;
import org.jf.dexlib2.iface.reference.TypeReference;

final class FeatureMatcher {
    private File apkFile;
    Set<String> matchedMethods;
    Set<String> matchedClasses;
    Set<String> targetMethods;
    Set<String> targetClasses;
    MultiDexContainer<? extends DexBackedDexFile> reader;
    List<String> dexEntryNames;

    FeatureMatcher(File apkFile, Set<String> targetMethods, Set<String> targetClasses) {
        this.dexEntryNames = new ArrayList<String>();
        // These fresh target sets are replaced by the caller's sets just below.
        this.targetMethods = new HashSet<String>();
        this.targetClasses = new HashSet<String>();
        this.matchedClasses = new HashSet<String>();
        this.matchedMethods = new HashSet<String>();
        this.apkFile = apkFile;
        this.targetMethods = targetMethods;
        this.targetClasses = targetClasses;
        // An open or listing failure escapes the constructor as a RuntimeException;
        // extractApiFeatures catches it and sets failed.
        reader = openDex(this.apkFile);
        try {
            this.dexEntryNames = reader.getDexEntryNames();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static MultiDexContainer<? extends DexBackedDexFile> openDex(File apkFile) {
        try {
            // Opcodes.forApi sets the instruction set dexlib2 uses when reading the files.
            return DexFileFactory.loadDexContainer(apkFile,
                    Opcodes.forApi(20
                    ));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The first exception stops the whole scan and is thrown on as a RuntimeException, so the
     * caller sets failed.
     */
    public final void scan() {
        try {
            for (String entryName : dexEntryNames) {
                DexBackedDexFile dexFile = reader.getEntry(entryName).getDexFile();
                // The method section lists every method reference in the dex, whether the method
                // is defined there or only called.
                Iterator methods = dexFile.getMethodSection().iterator();

                while (methods.hasNext()) {
                    MethodReference method = (MethodReference) methods.next();
                    // The key is the defining class followed directly by the name with no separator, so targetMethods
                    // entries must use the same form.
                    String signature = method.getDefiningClass() + method.getName();
                    // Example: defining class Lcom/example/Foo; and name bar give the key
                    // Lcom/example/Foo;bar.
                    if (targetMethods.contains(signature) && !matchedMethods.contains(signature)) {
                        matchedMethods.add(signature);
                    }
                }
                Iterator classTypes = dexFile.getTypeReferences().iterator();

                while (classTypes.hasNext()) {
                    TypeReference classType = (TypeReference) classTypes.next();
                    // Type references are dex descriptors such as Lcom/example/Foo;, so class
                    // targets must use that form.
                    if (targetClasses.contains(classType.getType())) {
                        matchedClasses.add(classType.getType());
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
