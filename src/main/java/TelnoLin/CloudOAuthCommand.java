/*
 * Dispatches an OAuth op by its Operation input to the command that handles it and runs that
 * command on the same context.
 */
package TelnoLin;

/**
 * Op utiladoCloudOAuth (GetOAuthAuthorizationURL.rsb, GetOAuthAccessToken.rsb,
 * RefreshOAuthAccessToken.rsb): runs the OAuth operation its input Operation names.
 */
class CloudOAuthCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        String operation = context.getProperty("Operation");
        Command command;
        // The name is matched without regard to case.
        if ("GetOAuthAuthorizationURL".equalsIgnoreCase(operation))
            command = new OAuthRequestFilter();
        else if ("GetOAuthAccessToken".equalsIgnoreCase(operation))
            command = new OAuthAccessTokenHandler();
        else
            throw ErrorUtils.createException(ErrorSource.RSB, "Unknown operation name [{0}].", new Object[] { operation });
        // Any other name, null included, never gets here: it throws the error above, which names
        // the operation.
        command.execute(context);
    }

    @Override
    public String getName() {
        return "utiladoCloudOAuth";
    }
}
