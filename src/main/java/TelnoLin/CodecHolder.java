package TelnoLin;

public class CodecHolder extends ActionBase {

	public CodecHolder () throws ActionException {
		// Default constructor.
	}

	@Override
	public void init(ActionContext context) throws ActionException {
		// Create the action runner on first initialization.
		if (runner == null) {
			runner = new ActionRunner(context);
		}
		
		//Proceed with normal initialization.
		super.init(context);
	}

	/**
	 * runner is created in init, so init must run before execute.
	 */
	@Override
	public void execute() throws ActionException {
		// Hand execution over to the action runner.
		runner.run(configuration);
	}
}
