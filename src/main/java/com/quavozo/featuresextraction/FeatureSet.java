/*
 * Mutable holder for an App's feature list and the prefixed name-to-weight map built from it.
 */
package com.quavozo.featuresextraction;

import java.util.ArrayList;
import java.util.Map;

public final class FeatureSet {
    public Map<String, Float> scores;
    public ArrayList<Feature> features = new ArrayList();
}
