package TelnoLin;

/**
 * Maps the engine's type codes to java.sql.Types: a type still unknown (-99) is text.
 */
public final class TypeMapper {

	private TypeMapper() {
	}

	public static int toSqlType(int type) {
		return type == -99 || type == java.sql.Types.NULL ? java.sql.Types.VARCHAR : type;
	}
}
