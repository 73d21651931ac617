package TelnoLin;

/**
 * What a provider is built with besides its connection: the provider it hands unanswered calls
 * to, or null for the last one of the chain.
 */
public class ProviderConfig {

    private final AbstractMetadataProvider delegate;

    public ProviderConfig(AbstractMetadataProvider delegate) {
        this.delegate = delegate;
    }

    public AbstractMetadataProvider getDelegate() {
        return delegate;
    }
}
