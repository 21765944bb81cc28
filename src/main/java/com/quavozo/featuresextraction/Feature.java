/*
 * One named model input with a kind, a value category and a float weight. App reads and changes
 * name, type and weight directly through package access, for example raising the weight of
 * repeated intent actions. Each enum's toString gives a display label.
 */
package com.quavozo.featuresextraction;

public final class Feature {
    String name;
    private FeatureCategory category;
    FeatureType type;
    /**
     * 1 for BINARY presence; for FREQUENCY, a count such as a list size or repeat count.
     */
    float weight;

    public Feature(String name, FeatureType featureType, float weight, FeatureCategory category) {
        this.name = name;
        this.type = featureType;
        this.weight = weight;
        this.category = category;
    }

    public enum FeatureCategory {
        BINARY("Binary", 0),
        FREQUENCY("Frequency", 1),
        CONTINUOUS("Continuous", 2);

        private int index;
        private String label;

        FeatureCategory(String label, int index) {
            this.label = label;
            this.index = index;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }

    public enum FeatureType {
        PERMISSION("Permission", 0),
        INTENT_ACTION("IntentAction", 1),
        COMPONENT_STAT("ComponentStat", 2),
        API("Api", 3);

        private int index;
        private String label;

        FeatureType(String label, int index) {
            this.label = label;
            this.index = index;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }
}
