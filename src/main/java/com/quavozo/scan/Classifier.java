package com.quavozo.scan;

import android.content.Context;

import com.quavozo.R;
import com.quavozo.utils.ItemList;
import com.quavozo.utils.SettingsManager;

import java.util.Map;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

/**
 * Evaluate inference data to predict if a sample it is malware or benevolent.
 */
public final class Classifier {

    /**
     * It is the current context.
     */
    private Context context;

    /**
     * It is the inference.
     */
    public TensorFlowInferenceInterface inference;

    /**
     * It is the data which will be classified.
     */
    private float[] features;

    /**
     * Constructor.
     * @param context It is the context.
     */
    public Classifier(Context context) {
        this.context = context;
        this.inference = new TensorFlowInferenceInterface();
        // The graph file name comes from a string resource, and the graph is loaded from the app's
        // assets once per instance.
        this.inference.initializeTensorFlow(context.getAssets(), context.getString(R.string.graph));
    }

    /**
     * It is used to set the features.
     * @param map It is the map which contains the features names and values.
     */
    public final void setFeatures(Map<String, Float> map) {
        // Settings are reloaded first so the feature order below reflects the current cached
        // values.
        SettingsManager.getInstance().loadValues(this.context);

        ItemList itemList = new ItemList(SettingsManager.getCachedValues());

        // There is one slot per known feature name. Absent names stay 0.0f and unknown keys are
        // dropped, so items [a, b, c] with {b=2, z=5} give [0, 2, 0].
        float[] data = new float[itemList.items.size()];

        for (Map.Entry<String, Float> entry : map.entrySet()) {
            int index = itemList.items.indexOf(entry.getKey());

            if (index != -1) {
                data[index] = entry.getValue();
            }
        }

        this.features = data;
    }

    /**
     * It is used to run the classification process.
     * @return It returns the two output scores of the model.
     */
    public final float[] infer() {
        // setFeatures must run first. The output node is read into exactly two floats.
        final float[] scores = new float[2];

        String[] inputs = new String[features.length];
        for (int i = 0; i < inputs.length; i++) {
            // Each input node name is a resource prefix plus the index, and feature i is fed to
            // its node as a 1x1 tensor.
            inputs[i] = context.getString(R.string.i) + i;
        }

        for (int i = 0; i < this.features.length; i++) {
            inference.fillNodeFloat(inputs[i], new int[]{1, 1}, new float[]{this.features[i]});
        }

        this.inference.runInference(new String[]{context.getString(R.string.p)});
        this.inference.readNodeFloat(context.getString(R.string.p), scores);

        return scores;
    }

}
