package TelnoLin;

/**
 * The writer of the SharePoint providers over either client, SharePointClient (REST) or
 * SharepointAuth (Graph), whose keys are [library]/[path]: it names the job's files and lists as
 * ProviderFileWriter does, with IncludeFiles, ExcludeFiles and the depth.
 */
class SharepointFileWriter extends ProviderFileWriter {

    SharepointFileWriter(FileWriter client, FileWriteJob job) {
        super(client, job);
    }
}
