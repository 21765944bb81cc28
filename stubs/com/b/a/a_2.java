// Stand-in for the APK parser class com.b.a.a_2 (one APK file) used by App; it hands on to the
// served net.dongliu:apk-parser ApkFile.
package com.b.a;

import net.dongliu.apk.parser.ApkFile;
import net.dongliu.apk.parser.bean.ApkMeta;
import net.dongliu.apk.parser.bean.ApkSigner;
import net.dongliu.apk.parser.bean.ApkV2Signer;
import net.dongliu.apk.parser.bean.CertificateMeta;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class a_2 {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final ApkFile apkFile;

    private a_2(ApkFile apkFile) {
        this.apkFile = apkFile;
    }

    /** Opens the APK at path; a file that cannot be opened raises the unchecked {@link a}. */
    public static a_2 a(String path) {
        try {
            return new a_2(new ApkFile(path));
        } catch (IOException e) {
            throw new a(e);
        }
    }

    /** The meta: package name, label and uses-permission names. */
    public com.b.a.b.c b() throws IOException {
        ApkMeta meta = apkFile.getApkMeta();
        return new com.b.a.b.c(meta.getPackageName(), meta.getLabel(), new ArrayList<>(meta.getUsesPermissions()));
    }

    /** MD5 (lower-case hex) of each signing certificate, v1 then v2 scheme; empty when unsigned. */
    public List<String> c() {
        Set<String> md5s = new LinkedHashSet<>();
        try {
            for (ApkSigner signer : apkFile.getApkSingers()) {
                for (CertificateMeta meta : signer.getCertificateMetas()) {
                    md5s.add(meta.getCertMd5());
                }
            }
        } catch (Exception ignored) {
            // keep what was read
        }
        try {
            for (ApkV2Signer signer : apkFile.getApkV2Singers()) {
                for (CertificateMeta meta : signer.getCertificateMetas()) {
                    md5s.add(meta.getCertMd5());
                }
            }
        } catch (Exception ignored) {
            // keep what was read
        }
        return new ArrayList<>(md5s);
    }

    /** The application's components with their intent filters, read from the decoded manifest. */
    public com.b.a.b.b a() throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(apkFile.getManifestXml())));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot parse the manifest", e);
        }
        com.b.a.b.b manifest = new com.b.a.b.b();
        for (Element application : children(document.getDocumentElement(), "application")) {
            for (Element component : children(application, null)) {
                String tag = component.getTagName();
                if (tag.equals("activity") || tag.equals("activity-alias")) {
                    manifest.a.add(component(component));
                } else if (tag.equals("receiver")) {
                    manifest.b.add(component(component));
                } else if (tag.equals("service")) {
                    manifest.c.add(component(component));
                } else if (tag.equals("provider")) {
                    manifest.d.add(component(component));
                }
            }
        }
        return manifest;
    }

    public void close() {
        try {
            apkFile.close();
        } catch (IOException ignored) {
            // nothing left to release
        }
    }

    private static com.b.a.b.a component(Element element) {
        com.b.a.b.a component = new com.b.a.b.a();
        for (Element filterElement : children(element, "intent-filter")) {
            com.app.manifest.f filter = new com.app.manifest.f();
            for (Element action : children(filterElement, "action")) {
                String name = action.getAttributeNS(ANDROID_NS, "name");
                if (!name.isEmpty()) {
                    filter.a.add(name);
                }
            }
            component.d.add(filter);
        }
        return component;
    }

    /** The child elements of parent, only those with the given tag unless tag is null. */
    private static List<Element> children(Element parent, String tag) {
        List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tag == null || tag.equals(((Element) node).getTagName()))) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    /** Raised when the APK cannot be opened. */
    public static class a extends RuntimeException {
        public a(Throwable cause) {
            super(cause);
        }
    }
}
