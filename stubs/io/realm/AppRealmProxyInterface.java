// Stand-in for Realm's generated proxy interface of App (io.realm.AppRealmProxyInterface): its accessors.
package io.realm;

public interface AppRealmProxyInterface {
    void setSize(int size);

    void setParseTime(long parseTime);

    void setLoaded(Boolean loaded);

    void setFlagged(boolean flagged);

    void setIconBytes(byte[] iconBytes);

    void setRiskScore(int riskScore);

    void setFeatureTime(long featureTime);

    void setFailed(Boolean failed);

    void setAppName(String appName);

    void setParsed(Boolean parsed);

    void setPackageName(String packageName);

    void setHash(String hash);

    void setSourcePath(String sourcePath);

    String getDigest();

    String getAppName();

    String getPackageName();

    String getHash();

    String getSourcePath();

    int getSize();

    Boolean getLoaded();

    Boolean getFailed();

    byte[] getIconBytes();

    Boolean getParsed();

    long getParseTime();

    long getFeatureTime();

    int getRiskScore();

    RealmList getPermissionRecords();

    boolean isFlagged();
}
