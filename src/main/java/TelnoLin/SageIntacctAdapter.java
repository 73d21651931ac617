/*
 * JDBC adapter for one provider: it marks the inherited connection properties as customized and
 * reports a fixed provider name.
 */
package TelnoLin;

public class SageIntacctAdapter extends JdbcAdapter {

	public SageIntacctAdapter(PropertySource props) {
		super(props);
	}

	/**
	 * Null or empty returns false; otherwise either of the two driver names matches, ignoring
	 * case.
	 */
	public static boolean isSageIntacctDriver(String driver) {
		return !StringUtils.isNullOrEmpty(driver)
			&& (StringUtils.equalsIgnoreCase(driver, "sageintacct")
			|| StringUtils.equalsIgnoreCase(driver, "cdata.jdbc.sageintacct.SageIntacctDriver")
			);
	}

	@Override
	public WriterOptions getConnectionProperties() {
		WriterOptions settings = super.getConnectionProperties();
		// The flag is set on the options that the superclass built, and those same options are
		// returned.
		settings.customized = true;
		return settings;
	}

	@Override
	public String getProviderName() {
		return "SageIntacct";
	}
}
