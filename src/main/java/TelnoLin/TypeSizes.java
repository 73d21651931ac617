package TelnoLin;

/**
 * Sizes of the java.sql.Types types: precision (the column size), display size and scale, from
 * a requested size and scale where the type takes them.
 */
public final class TypeSizes {

    /**
     * Size of a string or binary column whose size isn't given.
     */
    public static final int DEFAULT_SIZE = 2000;

    public static final int MAX_DECIMAL_PRECISION = 38;

    private TypeSizes() {
    }

    /**
     * Decimal scales default to 0, time and timestamp fractions to 3 digits; other types have
     * scale 0.
     */
    public static int scaleFor(int sqlType, int requestedScale) {
        switch (sqlType) {
            case 2:
            case 3:
                return requestedScale < 0 ? 0 : Math.min(requestedScale, MAX_DECIMAL_PRECISION);
            case 92:
            case 93:
                return requestedScale < 0 ? 3 : Math.min(requestedScale, 9);
            default:
                return 0;
        }
    }

    /**
     * The precision: fixed for numbers, dates and times (times and timestamps grow by the fraction
     * digits), the requested size for strings, binaries and decimals.
     */
    public static int maxLength(int sqlType, int columnSize, int scale) {
        switch (sqlType) {
            case -7:
            case 16:
                return 1;
            case -6:
                return 3;
            case 5:
                return 5;
            case 4:
                return 10;
            case -5:
                return 19;
            case 6:
            case 8:
                return 15;
            case 7:
                return 7;
            case 2:
            case 3:
                return columnSize > 0 ? Math.min(columnSize, MAX_DECIMAL_PRECISION) : MAX_DECIMAL_PRECISION;
            case 91:
                return 10;
            case 92:
                return scale > 0 ? 9 + scale : 8;
            case 93:
                return scale > 0 ? 20 + scale : 19;
            case 66647:
                return 36;
            default:
                return columnSize > 0 ? columnSize : DEFAULT_SIZE;
        }
    }

    /**
     * The precision of a value of the type when none is given.
     */
    public static int getPrecision(int sqlType) {
        return maxLength(sqlType, -1, scaleFor(sqlType, -1));
    }

    public static int getScale(int sqlType, int precision) {
        return Math.min(scaleFor(sqlType, -1), precision);
    }

    /**
     * 10 for the number types, 0 for the others.
     */
    public static int getRadix(int sqlType) {
        return TypeUtil.isIntegralType(sqlType) || TypeUtil.isDecimalType(sqlType) || sqlType == 6 || sqlType == 7 || sqlType == 8 ? 10 : 0;
    }

    /**
     * Characters needed to show a value: a sign for numbers, sign and point for decimals, the
     * exponent form for floating point.
     */
    public static int displaySize(int sqlType, int precision) {
        switch (sqlType) {
            case -6:
            case 5:
            case 4:
            case -5:
                return precision + 1;
            case 2:
            case 3:
                return precision + 2;
            case 6:
            case 8:
                return 24;
            case 7:
                return 14;
            default:
                return precision;
        }
    }

    /**
     * {precision, display size, scale} from the size and scale texts; empty or unparsable text
     * counts as not given.
     */
    public static int[] sizesFor(int sqlType, String columnSizeText, String scaleText) {
        int columnSize = parse(columnSizeText);
        int scale = scaleFor(sqlType, parse(scaleText));
        int precision = maxLength(sqlType, columnSize, scale);
        if (scale > precision)
            scale = precision;
        return new int[] { precision, displaySize(sqlType, precision), scale };
    }

    private static int parse(String text) {
        try {
            return text == null || text.trim().length() == 0 ? -1 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
