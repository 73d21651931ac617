/*
 * Wraps one flag, whether procedures are unsupported, in a Features object that the constructor
 * builds once. Every getFeatures call returns that same object.
 */
package TelnoLin;

/**
 * What the provider's data source can do beyond tables.
 */
public class ProviderDialect {

    private final Features features;

    public ProviderDialect(boolean noProcedures) {
        this.features = new Features(noProcedures);
    }

    public Features getFeatures() {
        return features;
    }

    public static class Features {
        private final boolean noProcedures;

        Features(boolean noProcedures) {
            this.noProcedures = noProcedures;
        }

        public boolean isNoProcedures() {
            return noProcedures;
        }
    }
}
