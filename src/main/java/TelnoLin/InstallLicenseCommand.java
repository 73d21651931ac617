package TelnoLin;

/**
 * Op coreInstallLicense (SYS_ACTIVATELICENSE with ProductKey, SYS_INSTALLTRIALLICENSE with Name
 * and Email; both with FileLocation): the licence check that installs a licence file. A licence is
 * granted only by the maker's licence server, which is no part of this driver: it makes no key and
 * writes no licence file, so it refuses every request.
 */
class InstallLicenseCommand implements Command {

    @Override
    public void execute(ActionContext context) throws ActionException {
        throw refusal(StringUtils.isEmpty(context.getProperty("ProductKey")) ? "a trial license" : "the product key");
    }

    /**
     * The refusal of a licence request (the remoting daemon's -license option gives one too).
     */
    static QueryException refusal(String request) {
        return ErrorUtils.createException(ErrorSource.RSB,
                "The license can't be installed: no license server grants {0} to this driver.", new Object[] { request });
    }

    @Override
    public String getName() {
        return "coreInstallLicense";
    }
}
