package TelnoLin;

/**
 * The authorization step of the Azure Data Lake Gen2 sign-in (AzureDataLakeGen2's authorize), as
 * SharePointRestDriver's: a token for Azure Storage.
 */
class ReadRowsAction extends AzureOAuthAuthenticator {

    static final String STORAGE_RESOURCE = "https://storage.azure.com";

    @Override
    public void execute(ActionContext context) throws ActionException {
        authenticate(context, new AuthHelper(STORAGE_RESOURCE));
    }
}
