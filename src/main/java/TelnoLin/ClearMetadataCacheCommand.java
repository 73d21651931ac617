package TelnoLin;

/**
 * Op coreClearMetadataCache (SYS_CLEARMETADATACACHE): drops what the connection's provider chain
 * keeps of its metadata (AbstractMetadataProvider.clearCache). The chain keeps its metadata as a
 * whole, so every CacheType (All, Tables, Views, TableColumns, Procedures, ProcedureParameters)
 * and Name clears all of it.
 */
class ClearMetadataCacheCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        try {
            ((Connection) context.getObject("connection")).getProvider().clearCache();
        } catch (ActionException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    @Override
    public String getName() {
        return "coreClearMetadataCache";
    }
}
