package com.quavozo.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.quavozo.R;
import com.quavozo.featuresextraction.App;
import com.quavozo.scan.Classifier;

import io.realm.Realm;

public class CustomScanService extends IntentService {

    public CustomScanService() {
        super("CustomScanService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        Classifier classifier = new Classifier(getBaseContext());

        Intent intent = new Intent(getString(R.string.intentCustom));
        Realm realm = null;
        try {

            realm = Realm.getDefaultInstance();

            App appToAnalyze = new App(workIntent.getStringExtra(getString(R.string.file)), getBaseContext(), (byte) 0);
            appToAnalyze.computeDigest();

            // Results are cached by SHA-256 digest, so an identical file is analyzed only once.
            App appInDb = realm.where(App.class).equalTo(getString(R.string.sha256), appToAnalyze.getDigest()).findFirst();

            if (appInDb == null) {

                appToAnalyze.analyze(classifier);

                realm.beginTransaction();
                realm.copyToRealm(appToAnalyze);
                realm.commitTransaction();

            } else
                appToAnalyze.copyFrom(appInDb);

            intent.putExtra(getString(R.string.app), appToAnalyze);

        } catch (Exception e) {

            // On any failure a null app is sent instead, so listeners must handle a missing
            // result. A write left open by the failure is cancelled.
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            intent.putExtra(getString(R.string.app), (Parcelable[]) null);

        } finally {
            // Runs on success and failure alike, so the store and the inference session are
            // released and listeners always receive the finished status.
            if (realm != null) {
                realm.close();
            }
            classifier.inference.close();
            intent.putExtra(getString(R.string.status), getString(R.string.finished));
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
        }

    }

}
