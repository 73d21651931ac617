package TelnoLin;

/**
 * The token step of the Azure Data Lake Gen2 sign-in (AzureDataLakeGen2's exchangeCode and
 * refresh), as SharePointRestDriver's: a token for Azure Storage.
 */
class ReadSchemaAction extends TokenAuthenticator {

    @Override
    public void execute(ActionContext context) throws ActionException {
        authenticate(context, new AuthHelper(ReadRowsAction.STORAGE_RESOURCE));
    }
}
