package TelnoLin;

/**
 * The param_list of a mysql.proc row: the procedure's IN, INOUT and OUT parameters with their
 * MySQL types, such as "IN Path varchar(255), OUT Result int".
 */
class ParamListBuilder {

	private String procedure;
	private ParameterInfo[] parameters = new ParameterInfo[0];

	void setProcedure(String procedure) {
		this.procedure = procedure;
	}

	void setParameters(ParameterInfo[] parameters) {
		this.parameters = parameters;
	}

	/**
	 * The parameters of the procedure (those that name another procedure are left out).
	 */
	String build() {
		StringBuilder sb = new StringBuilder();
		for (ParameterInfo p : parameters) {
			int d = p.getDirection();
			if ((d != 1 && d != 2 && d != 4) || (p.getProcedureName() != null && !p.getProcedureName().equalsIgnoreCase(procedure)))
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(d == 1 ? "IN " : d == 2 ? "INOUT " : "OUT ").append(p.getName()).append(' ')
					.append(TypeMapper.columnType(p.getDataType(), p.getLength(), p.getPrecision(), p.getScale(), Boolean.TRUE));
		}
		return sb.toString();
	}
}
