package TelnoLin;

/**
 * Callbacks of the uploads of file jobs.
 */
class WriteCallbacks {

    /**
     * Logs how the upload of a job's file went.
     */
    static class Callback implements Tasks.Callback {
        private final FileWriteJob job;

        Callback(FileWriteJob job) {
            this.job = job;
        }

        @Override
        public void onSuccess() {
            job.getLogger().log(2, LogCategory.MESSAGE, "Uploaded " + job.getPath());
        }

        @Override
        public void onFailure(Exception e) {
            job.getLogger().log(1, LogCategory.MESSAGE, "The upload of " + job.getPath() + " failed: " + StringUtils.getMessage(e));
        }
    }
}
