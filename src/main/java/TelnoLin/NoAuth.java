package TelnoLin;

/**
 * The sign-in of providers and schemes that have none.
 */
final class NoAuth {

    private NoAuth() {
    }

    /**
     * Gets no token: the settings' keys or token serve as they are.
     */
    static class Handler implements OAuthAuthenticator {

        @Override
        public void prepare(PropertySource config, ActionContext context, ColumnRecord record) {
        }

        @Override
        public void authorize(PropertySource config, ActionContext context, ColumnRecord record, ExecutionCallback callback) {
        }

        @Override
        public void refresh(PropertySource config, ActionContext context, ColumnRecord record, ExecutionCallback callback) {
        }

        @Override
        public void exchangeCode(PropertySource config, ActionContext context, ColumnRecord record, ExecutionCallback callback) {
        }
    }
}
