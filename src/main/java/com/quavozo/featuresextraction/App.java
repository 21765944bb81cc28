/*
 * Models one app's scan. It opens the APK at sourcePath and turns its API references, permissions,
 * intent actions and component counts into weighted features. It hands their prefixed map to a
 * Classifier and turns the second output probability, scaled by 100 and rounded, into riskScore
 * and a RiskLevel. analyze drives the whole path. The extract methods all append to the shared
 * featureSet and to the customPermissions and customIntents counters, and the permission and
 * intent steps read this.apk, which analyze reopens before them. Realm stores the same object,
 * with permissionRecords holding the permission names, and screens pass it on as a Parcelable that
 * carries scores, hashes, timings and icon but not the feature set.
 */
package com.quavozo.featuresextraction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.app.manifest.f;
import com.quavozo.R;
import com.quavozo.scan.Classifier;
import com.quavozo.utils.SettingsManager;
import com.quavozo.utils.apk.AppReporter;
import com.quavozo.utils.apk.FileHashes;
import com.quavozo.utils.apk.ScanStrings;

import io.realm.AppRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class App implements AppRealmProxyInterface, RealmModel, Parcelable, Cloneable {
    /**
     * Rebuilds an App through the Parcel constructor, which reads fields in the exact order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel source) {
            return new App(source);
        }

        @Override
        public final Object[] newArray(int size) {
            return new App[size];
        }
    };
    /**
     * Derived from riskScore by updateRiskLevel and not parcelled, so it stays null after
     * unparcelling until something recomputes it.
     */
    public RiskLevel riskLevel;
    private String appName;
    public ArrayList<String> permissionNames;
    /**
     * Type descriptors matched by extractApiFeatures; applyKnownSignatureRisk looks here for the
     * scan string.
     */
    private Set<String> detectedNames;
    private String hash;
    /**
     * APK file length in bytes, set by analyze; getSummaryLines shows it in MB.
     */
    private int size;
    private float[] probabilities;
    /**
     * Method keys to search for, taken from SettingsManager.getApiNames() at the start of analyze
     * and passed to FeatureMatcher as its method targets.
     */
    private Set<String> knownFeatures;
    private RealmList<PermissionRecord> permissionRecords;
    private String sourcePath;
    /**
     * Milliseconds spent on feature extraction in analyze; -1 until measured, which hides the time
     * line in getSummaryLines.
     */
    private long parseTime;
    /**
     * In-memory icon; iconBytes holds the same image as PNG, so getIconBitmap can rebuild it when
     * only the bytes are present.
     */
    private Bitmap iconBitmap;
    /**
     * SHA-256 of the APK file; the empty string means not computed yet, which makes analyze
     * compute it.
     */
    private String digest;
    private String versionName;
    /**
     * Result of the zip check in verifyApk; analyze extracts features only when it is TRUE.
     */
    private Boolean loaded;
    private FeatureSet featureSet;
    private byte[] iconBytes;
    /**
     * Milliseconds spent building the feature map and handing it to the classifier; -1 until
     * measured.
     */
    private long featureTime;
    /**
     * Set to true by any extraction step that throws and by a failed zip check; the steps after a
     * failing one still run.
     */
    private Boolean failed;
    private String packageName;
    /**
     * Set only by the path-only constructor: true when the APK opened and its names were read,
     * false when opening threw.
     */
    private Boolean parsed;
    /**
     * -1 until scored; afterwards the rounded classifier value or the fixed value from
     * applyKnownSignatureRisk.
     */
    private int riskScore;
    private Context context;
    /**
     * Counts of permissions and intent actions outside the prefixes given in string resources;
     * analyze turns them into COMPONENT_STAT features, and both are parcelled.
     */
    private int customPermissions;
    private boolean flagged;
    private int customIntents;
    /**
     * Opened from sourcePath by the path-only constructor and again in analyze, which closes it at
     * the end.
     */
    private com.b.a.a_2 apk;

    /**
     * Used for installed apps: stores names and path and creates the empty feature set without
     * opening the file; the try swallows any exception and leaves the defaults in place.
     */
    public App(String apkPath, String packageName, String appName, Context context) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Defaults shared by every constructor: an empty digest means no SHA-256 yet, and -1 marks
        // unmeasured times and an unscored app.
        this.setDigest("");
        this.setLoaded(Boolean.FALSE);
        this.setFailed(Boolean.FALSE);
        this.setParseTime(-1L);
        this.setFeatureTime(-1L);
        this.setRiskScore(-1);
        this.customPermissions = 0;
        this.customIntents = 0;
        this.detectedNames = new HashSet<>();
        try {
            this.context = context;
            this.setPackageName(packageName);
            this.setAppName(appName);
            this.setSourcePath(apkPath);
            this.featureSet = new FeatureSet();
        } catch (Exception e) {
        }
    }

    /**
     * Holds only a package name and context; featureSet stays null, so this object is not ready
     * for analyze.
     */
    public App(String packageName, Context context) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.setDigest("");
        this.setLoaded(Boolean.FALSE);
        this.setFailed(Boolean.FALSE);
        this.setParseTime(-1L);
        this.setFeatureTime(-1L);
        this.setRiskScore(-1);
        this.customPermissions = 0;
        this.customIntents = 0;
        this.detectedNames = new HashSet<>();
        this.context = context;
        this.setPackageName(packageName);
    }

    /**
     * Opens the APK right away, takes the package and app names from values it exposes, and
     * records in parsed whether that worked.
     */
    public App(String apkPath, Context context, byte b) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.setDigest("");
        this.setLoaded(Boolean.FALSE);
        this.setFailed(Boolean.FALSE);
        this.setParseTime(-1L);
        this.setFeatureTime(-1L);
        this.setRiskScore(-1);
        this.customPermissions = 0;
        this.customIntents = 0;
        this.detectedNames = new HashSet<>();
        try {
            this.context = context;
            this.setSourcePath(apkPath);
            this.apk = com.b.a.a_2.a(apkPath);
            this.setPackageName(this.apk.b().a);
            this.setAppName(this.apk.b().b);
            this.setParsed(Boolean.valueOf(true));
            this.featureSet = new FeatureSet();
            // Sets loaded from the zip check, so loaded is TRUE only when the file passes it.
            this.verifyApk();
        } catch (com.b.a.a_2.a | IOException e) {
            this.setParsed(Boolean.valueOf(false));
        }
    }

    // raises the score when a known class or a known signature is found
    private void applyKnownSignatureRisk() {
        // One fixed score for either kind of match; whether it lands as MED or HIGH depends on the
        // current thresholds.
        int riskScore = 80;
        // True when the dex type references included the scan string, the only class target
        // extractApiFeatures searches for.
        if (this.detectedNames.contains(ScanStrings.getInstance().load(this.context).hiddenText)) {
            this.applyRiskScore(riskScore);
        }
        // Each value from this.apk.c() is compared by exact string equality; every match sets the
        // same score again, so several matches change nothing further.
        List md5Signatures = new ArrayList();
        md5Signatures.add("6ce6f415d8475545be5ba114f208b0ff");
        md5Signatures.add("44d88612fea8a8f36de82e1278abb02f");
        md5Signatures.add("e4968ef99266df7c9a1f0637d2389dab");
        for (String signature : this.apk.c()) {
            if (md5Signatures.contains(signature)) {
                this.applyRiskScore(riskScore);
            }
        }
    }

    /**
     * Sets the score and recomputes riskLevel together, so the two agree after this call.
     */
    private void applyRiskScore(int score) {
        this.setRiskScore(score);
        this.updateRiskLevel();
    }

    /**
     * Returns loaded; the return inside finally also discards anything else thrown, so this never
     * throws and leaves loaded FALSE on failure.
     */
    private Boolean verifyApk() {
        try {
            this.setLoaded(FileHashes.isZipFile(this.getSourcePath()));
        } catch (Exception ignored) {
            this.setLoaded(Boolean.FALSE);
        } finally {
            return this.getLoaded();
        }
    }

    private void extractApiFeatures() {
        try {
            Set APICalls = new HashSet();
            // The single class target is the scan string from ScanStrings; the method targets are
            // knownFeatures.
            APICalls.add(ScanStrings.getInstance()
                .load(this.context).hiddenText);
            // Any open, listing or scan failure lands in the catch below before a single API
            // feature is added, and sets failed.
            FeatureMatcher reader = new FeatureMatcher(new File(this.getSourcePath()), this.knownFeatures, APICalls);
            reader.scan();
            for (String method : reader.matchedMethods) {
                // Each matched method key becomes one BINARY API feature of weight 1; the matched
                // set already holds each key only once.
                this.featureSet.features.add(new Feature(method, Feature.FeatureType.API, 1f, Feature.FeatureCategory.BINARY));
            }
            this.detectedNames.addAll(reader.matchedClasses);
        } catch (Exception ignored) {
            this.setFailed(true);
        }
    }

    private void extractPermissionFeatures() {
        try {
            // Each permission string becomes a BINARY PERMISSION feature of weight 1, duplicates
            // not merged; a failure partway keeps the features added so far.
            for (String permission : this.apk.b().o) {
                this.featureSet.features.add(new Feature(permission, Feature.FeatureType.PERMISSION, 1f, Feature.FeatureCategory.BINARY));
                // A permission starting with none of the three resource prefixes counts as custom.
                if (!permission.startsWith(this.context.getString(R.string.android_permission)) && !permission.startsWith(this.context.getString(R.string.com_android)) && !permission.startsWith(this.context.getString(R.string.com_google))) {
                    this.customPermissions++;
                }
            }
        } catch (Exception ignored) {
            this.setFailed(true);
        }
    }

    private void extractIntentFeatures() {
        try {
            com.b.a.b.b manifest = this.apk.a();
            // The four component lists are merged so one loop covers the filters of every
            // component.
            List components = new ArrayList();
            components.addAll(manifest.a);
            components.addAll(manifest.c);
            components.addAll(manifest.b);
            components.addAll(manifest.d);
            for (com.b.a.b.a component : (List<com.b.a.b.a>) components) {
                Iterator<f> filters = component.d.iterator();
                while (filters.hasNext()) {
                    // Example: an action listed in three filters, in any components, ends as one
                    // FREQUENCY INTENT_ACTION feature of weight 3.
                    for (String action : filters.next().a) {
                        Feature temp = new Feature(action, Feature.FeatureType.INTENT_ACTION, 1f, Feature.FeatureCategory.FREQUENCY);
                        // every collected feature is compared with the new one
                        Iterator<Feature> existingFeatures = this.featureSet.features.iterator();
                        Feature existing = null;
                        // Linear search over all features so far, permissions and API entries
                        // included; a name match counts only when the type is also INTENT_ACTION.
                        while (existing == null && existingFeatures.hasNext()) {
                            existing = existingFeatures.next();
                            if (!existing.name.equals(temp.name) || existing.type != temp.type) {
                                existing = null;
                            }
                        }
                        // A repeated action adds 1 to the weight of the feature collected first.
                        if (existing != null) {
                            existing.weight += 1f;
                        } else {
                            this.featureSet.features.add(temp);
                        }
                        // Counted per occurrence, not per distinct action: the three-filter
                        // example adds 3 to customIntents.
                        if (!action.startsWith(this.context.getString(R.string.com_android)) && !action.startsWith(this.context.getString(R.string.android)) && !action.startsWith(this.context.getString(R.string.com_google))) {
                            this.customIntents++;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            this.setFailed(true);
        }
    }

    /**
     * A score below the medium threshold is LOW, at or above the high threshold is HIGH, and
     * anything else is MED. A score exactly equal to the medium threshold is therefore MED.
     */
    private void updateRiskLevel() {
        if (this.getRiskScore() < SettingsManager.getMediumRiskThreshold()) {
            this.riskLevel = RiskLevel.LOW_RISK;
        } else if (this.getRiskScore() >= SettingsManager.getHighRiskThreshold()) {
            this.riskLevel = RiskLevel.HIGH_RISK;
        } else {
            this.riskLevel = RiskLevel.MED_RISK;
        }
    }

    // feature names are prefixed by their type
    private Map<String, Float> buildFeatureMap() {
        // Rebuilt from the full features list on each call; a later feature with the same prefixed
        // key overwrites the earlier weight, and a feature with a null type gets no prefix.
        featureSet.scores = new HashMap<>();
        for (Feature feature : featureSet.features) {
            String prefix = feature.type == Feature.FeatureType.PERMISSION ? context.getString(R.string.per) : (feature.type == Feature.FeatureType.API ? context.getString(R.string.api) : (feature.type == Feature.FeatureType.INTENT_ACTION ? context.getString(R.string.int_) : (feature.type == Feature.FeatureType.COMPONENT_STAT ? context.getString(R.string.stat) : "")));
            featureSet.scores.put(prefix + feature.name, feature.weight);
        }
        return featureSet.scores;
    }

    private void buildPermissionRecords() {
        // A new list on each call, so earlier records are dropped; one record per PERMISSION
        // feature in list order, duplicates included.
        this.setPermissionRecords(new RealmList());
        for (Feature feature : this.featureSet.features) {
            if (feature.type == Feature.FeatureType.PERMISSION) {
                this.getPermissionRecords()
                    .add(new PermissionRecord(feature.name));
            }
        }
    }

    /**
     * Labels come from the context argument, not the stored one.
     */
    public final ArrayList<String> getSummaryLines(Context context) {
        ArrayList<String> summary = new ArrayList();
        summary.add(context.getString(R.string.package_name) + " " + this.getPackageName());
        summary.add(context.getString(R.string.hash) + " " + this.getHash());
        // Skipped while parseTime is still -1, that is, before analyze has measured extraction.
        if (this.getParseTime() != -1L) {
            // Sums both timings: parseTime 1234 and featureTime 56 give (1234 + 56) / 1000.0,
            // shown as 1.29; the decimal mark follows the default locale.
            summary.add(context.getString(R.string.feature_extraction_time) + " " + String.format("%.2f", Double.valueOf((this.getParseTime() + this.getFeatureTime()) / 1000.0)) + " " + context.getString(R.string.second));
        }
        // Bytes divided by 1048576 (2^20): 5242880 bytes shows as 5.000 MB.
        summary.add(context.getString(R.string.app_size) + " " + String.format("%.3f", Double.valueOf(((double) this.getSize()) / 1048576.0)) + " MB");
        return summary;
    }

    public final void computeDigest() {
        // Once this stores a non-empty value, analyze skips its own digest step.
        this.setDigest(FileHashes.sha256OfFile(this.getSourcePath()));
    }

    @Override
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void setParseTime(long parseTime) {
        this.parseTime = parseTime;
    }

    /**
     * Keeps the bitmap and stores a PNG encoding of it in iconBytes, the form that is parcelled
     * and that getIconBitmap decodes; PNG ignores the quality argument.
     */
    public final void setIconBitmap(Bitmap bitmap) {
        this.iconBitmap = bitmap;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        this.iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        this.setIconBytes(byteArrayOutputStream.toByteArray());
    }

    /**
     * Settings load first, because knownFeatures comes from SettingsManager; the feature set and
     * the custom counters are only added to here, never cleared.
     */
    public final void analyze(Classifier classifier) {
        SettingsManager.getInstance().loadValues(this.context);
        this.knownFeatures = SettingsManager.getApiNames();
        this.verifyApk();
        if (this.getLoaded()) {
            this.setHash(FileHashes.md5OfFile(this.getSourcePath()));
            if (this.getDigest().equals("")) {
                this.setDigest(FileHashes.sha256OfFile(this.getSourcePath()));
            }
            this.setSize(Integer.parseInt(String.valueOf(new File(this.getSourcePath()).length())));
            // parseTime spans the API, permission, intent and component-count steps, up to the
            // subtraction after them.
            long parseStartTime = System.currentTimeMillis();
            this.extractApiFeatures();
            // Re-opens the APK from sourcePath and replaces any instance from the constructor,
            // which is closed first. Permission and intent extraction both read this.apk.
            if (this.apk != null) {
                this.apk.close();
            }
            this.apk = com.b.a.a_2.a(this.getSourcePath());
            this.extractPermissionFeatures();
            this.extractIntentFeatures();
            try {
                // The four list sizes and the two custom counters become six FREQUENCY
                // COMPONENT_STAT features named from string resources; addAll runs only when all
                // six were built.
                com.b.a.b.b manifest = this.apk.a();
                ArrayList program = new ArrayList();
                program.add(new Feature(this.context.getString(R.string.num_activities), Feature.FeatureType.COMPONENT_STAT, manifest.a.size(), Feature.FeatureCategory.FREQUENCY));
                program.add(new Feature(this.context.getString(R.string.num_services), Feature.FeatureType.COMPONENT_STAT, manifest.c.size(), Feature.FeatureCategory.FREQUENCY));
                program.add(new Feature(this.context.getString(R.string.num_providers), Feature.FeatureType.COMPONENT_STAT, manifest.d.size(), Feature.FeatureCategory.FREQUENCY));
                program.add(new Feature(this.context.getString(R.string.num_receivers), Feature.FeatureType.COMPONENT_STAT, manifest.b.size(), Feature.FeatureCategory.FREQUENCY));
                program.add(new Feature(this.context.getString(R.string.num_custom_permissions), Feature.FeatureType.COMPONENT_STAT, this.customPermissions, Feature.FeatureCategory.FREQUENCY));
                program.add(new Feature(this.context.getString(R.string.num_custom_intents), Feature.FeatureType.COMPONENT_STAT, this.customIntents, Feature.FeatureCategory.FREQUENCY));
                this.featureSet.features.addAll(program);
            } catch (Exception ignored) {
                this.setFailed(true);
            }
            this.setParseTime(System.currentTimeMillis() - parseStartTime);
            // Records and names are built after every feature exists, so they include every
            // permission found.
            this.buildPermissionRecords();
            this.loadPermissionNames();
        } else {
            this.setFailed(true);
        }
        // featureTime covers only building the map and setFeatures; infer runs after the end time
        // is taken.
        long inferenceStartTime = System.currentTimeMillis();
        classifier.setFeatures(this.buildFeatureMap());
        long inferenceEndTime = System.currentTimeMillis();
        this.probabilities = classifier.infer();
        this.setFeatureTime(inferenceEndTime - inferenceStartTime);
        // Example: probabilities[1] of 0.637 gives 63.7, rounded to 64.
        this.setRiskScore(Math.round(100.0F * this.probabilities[1]));
        this.updateRiskLevel();
        // The signature check runs only when the classifier result is LOW.
        if (this.riskLevel == RiskLevel.LOW_RISK) {
            this.applyKnownSignatureRisk();
        }
        // Automatic reporting needs both the user setting, false by default, and a MED or HIGH
        // level.
        boolean sendRisky = SettingsManager.getInstance().getPrefs(this.context)
            .getBoolean(this.context.getApplicationContext().getString(R.string.settingsSendRiskyApp), false);
        if (sendRisky && this.isRisky()) {
            AppReporter.reportApp(this, "report_risky_apps_automatic", this.context);
        }
        // Closed only here, after applyKnownSignatureRisk has read from it.
        this.apk.close();
    }

    /**
     * Takes scan results from another App; the permission list is shared by reference, and
     * loadPermissionNames rebuilds names from it. Digest, names, icon and probabilities are not
     * taken.
     */
    public final void copyFrom(App other) {
        this.applyRiskScore(other.getRiskScore());
        this.setFailed(other.getFailed());
        this.setSize(other.getSize());
        this.setHash(other.getHash());
        this.setFeatureTime(other.getFeatureTime());
        this.setPermissionRecords(other.getPermissionRecords());
        this.setParseTime(other.getParseTime());
        this.loadPermissionNames();
    }

    public void setPermissionRecords(RealmList permissionRecords) {
        this.permissionRecords = permissionRecords;
    }

    @Override
    public void setLoaded(Boolean loaded) {
        this.loaded = loaded;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    @Override
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    /**
     * Prefers the in-memory bitmap, otherwise decodes iconBytes on each call without caching,
     * otherwise returns null.
     */
    public final Bitmap getIconBitmap() {
        Bitmap iconBitmap = null;
        if (this.iconBitmap != null) {
            iconBitmap = this.iconBitmap;
        } else if (this.getIconBytes() != null) {
            byte[] iconBytes = this.getIconBytes();
            iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
        }
        return iconBitmap;
    }

    @Override
    public void setRiskScore(int riskScore) {
        this.riskScore = riskScore;
    }

    @Override
    public void setFeatureTime(long featureTime) {
        this.featureTime = featureTime;
    }

    @Override
    public void setFailed(Boolean failed) {
        this.failed = failed;
    }

    @Override
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Needs permissionRecords set. Rebuilds permissionNames from scratch and recomputes riskLevel,
     * which gives objects read from Realm or filled by copyFrom a level that matches their stored
     * score.
     */
    public final void loadPermissionNames() {
        this.permissionNames = new ArrayList();
        for (Object record : this.getPermissionRecords()) {
            this.permissionNames.add(((PermissionRecord) record).getName());
        }
        this.updateRiskLevel();
    }

    @Override
    public void setParsed(Boolean parsed) {
        this.parsed = parsed;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Same MED-or-HIGH test as the level boundaries; false while riskLevel is null.
     */
    public final Boolean isRisky() {
        return this.riskLevel == RiskLevel.MED_RISK || this.riskLevel == RiskLevel.HIGH_RISK;
    }

    @Override
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    @Override
    public String getDigest() {
        return this.digest;
    }

    @Override
    public String getAppName() {
        return this.appName;
    }

    @Override
    public String getPackageName() {
        return this.packageName;
    }

    @Override
    public String getHash() {
        return this.hash;
    }

    @Override
    public String getSourcePath() {
        return this.sourcePath;
    }

    @Override
    public int getSize() {
        return this.size;
    }

    @Override
    public Boolean getLoaded() {
        return this.loaded;
    }

    @Override
    public Boolean getFailed() {
        return this.failed;
    }

    @Override
    public byte[] getIconBytes() {
        return this.iconBytes;
    }

    @Override
    public Boolean getParsed() {
        return this.parsed;
    }

    @Override
    public long getParseTime() {
        return this.parseTime;
    }

    @Override
    public long getFeatureTime() {
        return this.featureTime;
    }

    @Override
    public int getRiskScore() {
        return this.riskScore;
    }

    @Override
    public RealmList getPermissionRecords() {
        return this.permissionRecords;
    }

    @Override
    public boolean isFlagged() {
        return this.flagged;
    }

    /**
     * Object.clone gives a shallow copy: lists, arrays, featureSet and the apk handle are shared
     * with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Realm needs a no-argument constructor; it sets the same defaults but leaves context and
     * featureSet null.
     */
    public App() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.setDigest("");
        this.setLoaded(Boolean.FALSE);
        this.setFailed(Boolean.FALSE);
        this.setParseTime(-1L);
        this.setFeatureTime(-1L);
        this.setRiskScore(-1);
        this.customPermissions = 0;
        this.customIntents = 0;
        this.detectedNames = new HashSet();
    }

    /**
     * Any change to the read order needs the same change in writeToParcel. context, featureSet,
     * permissionRecords, riskLevel and the status flags are not carried and keep their defaults or
     * null.
     */
    protected App(Parcel source) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.setDigest("");
        this.setLoaded(Boolean.FALSE);
        this.setFailed(Boolean.FALSE);
        this.setParseTime(-1L);
        this.setFeatureTime(-1L);
        this.setRiskScore(-1);
        this.customPermissions = 0;
        this.customIntents = 0;
        this.detectedNames = new HashSet();
        this.setDigest(source.readString());
        this.setAppName(source.readString());
        this.setPackageName(source.readString());
        this.setHash(source.readString());
        this.setSourcePath(source.readString());
        this.setSize(source.readInt());
        this.setIconBytes(source.createByteArray());
        this.setParseTime(source.readLong());
        this.setFeatureTime(source.readLong());
        this.setRiskScore(source.readInt());
        this.customPermissions = source.readInt();
        this.customIntents = source.readInt();
        this.versionName = source.readString();
        this.iconBitmap = source.readParcelable(Bitmap.class.getClassLoader());
        this.probabilities = source.createFloatArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getDigest());
        dest.writeString(this.getAppName());
        dest.writeString(this.getPackageName());
        dest.writeString(this.getHash());
        dest.writeString(this.getSourcePath());
        dest.writeInt(this.getSize());
        dest.writeByteArray(this.getIconBytes());
        dest.writeLong(this.getParseTime());
        dest.writeLong(this.getFeatureTime());
        dest.writeInt(this.getRiskScore());
        dest.writeInt(this.customPermissions);
        dest.writeInt(this.customIntents);
        dest.writeString(this.versionName);
        // The icon travels twice, as PNG bytes and as a Parcelable bitmap.
        dest.writeParcelable(this.iconBitmap, flags);
        dest.writeFloatArray(this.probabilities);
    }

    /**
     * toString gives the fixed English label; stringResId points at each level's display text
     * resource.
     */
    public enum RiskLevel {
        HIGH_RISK("Risky", R.string.risky),
        MED_RISK("Suspicious", R.string.suspicious),
        LOW_RISK("Safe", R.string.safe);

        private String label;
        public int stringResId;

        RiskLevel(String label, int stringResId) {
            this.label = label;
            this.stringResId = stringResId;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }
}
