/*
 * Static helpers for work around Parquet data: comparing, hashing, copying and printing arrays;
 * mapping between JDBC type codes and Parquet physical, converted and logical types; and decoding
 * half-precision floats. toParquetSchema turns column descriptions into a message schema one field
 * at a time, and toJdbcType maps a field's three type descriptors back to a JDBC code. The class
 * has no fields, so the methods share no state and can be called in any order.
 */
package TelnoLin;

import java.sql.Types;
import java.util.ArrayList;

public class ParquetUtils {
    
    /**
     * Counts matching leading elements, stopping at the first pair that differs or where either
     * side is null. For example, [a, b, c] and [a, b, d] give 2, and [null] and [null] give 0.
     */
    public static int commonPrefixLength(Object[] keys1, Object[] keys2) {
        int shorterLength = Math.min(keys1.length, keys2.length);
        int commonLen = 0;
        while (commonLen < shorterLength &&
                keys1[commonLen] != null &&
                keys2[commonLen] != null &&
                keys1[commonLen].equals(keys2[commonLen])) {
            commonLen++;
        }
        return commonLen;
    }
    
    /**
     * Copies up to len bytes from the buffer's backing array, starting at its current position, so
     * the buffer must be array-backed; the position is not advanced. Returns the count copied, or
     * -1 when nothing remains or len is 0. For example, position 7, limit 10 and len 5 copy 3
     * bytes and return 3.
     */
    public static int copyFromBuffer(java.nio.ByteBuffer buffer, byte[] dest, int destPos, int len) {
        int currentPos = buffer.position();
        int remaining = buffer.limit() - currentPos;
        int bytesToCopy = Math.min(remaining, len);

        if (bytesToCopy == 0) {
            return -1;
        } else {
            System.arraycopy(buffer.array(), currentPos, dest, destPos, bytesToCopy);
            return bytesToCopy;
        }
    }
    
    /**
     * Formats as "[a, b, c]", with each element passed to StringBuilder.append, so null elements
     * print as "null". A null array gives "null" and an empty one gives "[]".
     */
    public static String arrayToString(Object[] arr) {
        if (arr == null) {
            return "null";
        } else {
            int iMax = arr.length - 1;
            if (iMax == -1) {
                return "[]";
            } else {
                StringBuilder b = new StringBuilder();
                b.append('[');

                for(int i = 0; i <= iMax; ++i) {
                    b.append(arr[i]);
                    if (i == iMax) {
                        return b.append(']').toString();
                    }

                    b.append(", ");
                }

                return null;
            }
        }
    }
    
    /**
     * Same layout as the object version, with each byte printed as a signed decimal from -128 to
     * 127.
     */
    public static String arrayToString(byte[] arr) {
        if (arr == null) {
            return "null";
        } else {
            int iMax = arr.length - 1;
            if (iMax == -1) {
                return "[]";
            } else {
                StringBuilder b = new StringBuilder();
                b.append('[');

                for(int i = 0; i <= iMax; ++i) {
                    b.append(arr[i]);
                    if (i == iMax) {
                        return b.append(']').toString();
                    }

                    b.append(", ");
                }

                return null;
            }
        }
    }
    
    /**
     * Returns to - from bytes, copying what exists in original and leaving the rest zero. For
     * example, length 4 with from 2 and to 6 gives four bytes, the last two zero. to below from
     * throws IllegalArgumentException, and a from beyond the array length makes the copy length
     * negative, so System.arraycopy throws.
     */
    public static byte[] copyOfRange(byte[] original, int from, int to) {
        int newLength = to - from;
        if (newLength < 0) {
            throw new IllegalArgumentException(from + " > " + to);
        } else {
            byte[] result = new byte[newLength];
            System.arraycopy(original, from, result, 0, Math.min(original.length - from, newLength));
            return result;
        }
    }
    
    /**
     * Returns a mutable ArrayList, unlike Collections.singletonList, so callers may add to it.
     */
    public static <T> ArrayList<T> singletonList(T obj) {
        ArrayList<T> resultList = new ArrayList<>();
        resultList.add(obj);
        return resultList;
    }
    
    /**
     * Copies the elements into a new list presized to the array length, so later changes to the
     * array do not reach the list.
     */
    public static <T> ArrayList<T> arrayToList(T[] elements) {
        int size = elements.length;
        ArrayList<T> resultList = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            resultList.add(elements[i]);
        }
        return resultList;
    }
    
    /**
     * Folds with multiplier 31, counting null elements as 0. So a null array gives 0, an empty
     * array gives 1, and [null] gives 31.
     */
    public static int arrayHashCode(Object[] arr) {
        if (arr == null) {
            return 0;
        } else {
            int result = 1;

            for (Object element : arr) {
                result = 31 * result + (element == null ? 0 : element.hashCode());
            }

            return result;
        }
    }
    
    /**
     * Two null arrays are equal through the identity check. Elements compare with equals, and null
     * matches only null.
     */
    public static boolean arrayEquals(Object[] a, Object[] b) {
        if (a == b) {
            return true;
        } else if (a != null && b != null) {
            int length = a.length;
            if (b.length != length) {
                return false;
            } else {
                for (int i = 0; i < length; ++i) {
                    Object o1 = a[i];
                    Object o2 = b[i];
                    if (o1 == null ? o2 != null : !o1.equals(o2)) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Each column becomes one field named after it. Its physical type comes from the JDBC code,
     * its converted and logical types are added where they apply, and its repetition is OPTIONAL
     * or REQUIRED from its nullability. The message is named "m".
     */
    public static MessageSchema toParquetSchema(ColumnInfo[] columns) throws Exception {
        SchemaBuilder.MessageBuilder schemaBuilder;
        try {
            schemaBuilder = (new SchemaBuilder()).newMessage();

            for (ColumnInfo column : columns) {
                String columnName = column.getName();
                // Only the space character is tested. The error raised here also passes through
                // the wrapper in the catch below.
                if (columnName.contains(" ")) {
                    throw Messages.createError("The column '{0}' should not contain whitespace.", columnName);
                }

                SchemaBuilder.FieldBuilder typeBuilder;
                switch (column.getType()) {
                    case -6: // java.sql.Types.TINYINT:
                        typeBuilder = schemaBuilder.field(PhysicalType.INT32);
                        typeBuilder.convertedType(ConvertedType.INT_8).logicalType(LogicalType.signedIntType(8));
                        break;
                    case -5: // java.sql.Types.BIGINT:
                        typeBuilder = schemaBuilder.field(PhysicalType.INT64);
                        typeBuilder.convertedType(ConvertedType.INT_64).logicalType(LogicalType.signedIntType(64));
                        break;
                    case 16: // java.sql.Types.BOOLEAN:
                        typeBuilder = schemaBuilder.field(PhysicalType.BOOLEAN);
                        break;
                    case 3: // java.sql.Types.DECIMAL:
                        // Decimals are stored as fixed-length byte arrays sized from the precision
                        // by decimalByteLength. decimalType takes scale first, then precision.
                        int scale = column.getScale();
                        int precision = column.getPrecision();
                        typeBuilder = schemaBuilder.field(PhysicalType.FIXED_LEN_BYTE_ARRAY);
                        typeBuilder.convertedType(ConvertedType.DECIMAL).logicalType(LogicalType.decimalType(scale, precision));
                        typeBuilder.precision(precision);
                        typeBuilder.scale(scale);
                        typeBuilder.length(decimalByteLength(precision));
                        break;
                    case 8: // java.sql.Types.DOUBLE:
                        typeBuilder = schemaBuilder.field(PhysicalType.DOUBLE);
                        break;
                    case 91: // java.sql.Types.DATE:
                        typeBuilder = schemaBuilder.field(PhysicalType.INT32);
                        typeBuilder.convertedType(ConvertedType.DATE).logicalType(LogicalType.dateType());
                        break;
                    case 6: // java.sql.Types.FLOAT:
                        typeBuilder = schemaBuilder.field(PhysicalType.FLOAT);
                        break;
                    case 4: // java.sql.Types.INTEGER:
                        typeBuilder = schemaBuilder.field(PhysicalType.INT32);
                        typeBuilder.convertedType(ConvertedType.INT_32).logicalType(LogicalType.signedIntType(32));
                        break;
                    case 12: // java.sql.Types.VARCHAR:
                    case 1: // java.sql.Types.CHAR:
                        typeBuilder = schemaBuilder.field(PhysicalType.BYTE_ARRAY);
                        typeBuilder.convertedType(ConvertedType.UTF8).logicalType(LogicalType.stringType());
                        break;
                    case 92: // java.sql.Types.TIME:
                        typeBuilder = schemaBuilder.field(PhysicalType.INT32);
                        typeBuilder.convertedType(ConvertedType.TIME_MILLIS).logicalType(LogicalType.timeType(true, LogicalType.TimeUnit.MILLIS));
                        break;
                    case 93: // java.sql.Types.TIMESTAMP:
                        typeBuilder = schemaBuilder.field(PhysicalType.INT64);
                        typeBuilder.convertedType(ConvertedType.TIMESTAMP_MILLIS).logicalType(LogicalType.timestampType(true, LogicalType.TimeUnit.MILLIS));
                        break;
                    case 5: // java.sql.Types.SMALLINT:
                        typeBuilder = schemaBuilder.field(PhysicalType.INT32);
                        typeBuilder.convertedType(ConvertedType.INT_16).logicalType(LogicalType.signedIntType(16));
                        break;
                    case 66647: // type code used for UUID columns
                        typeBuilder = schemaBuilder.field(PhysicalType.FIXED_LEN_BYTE_ARRAY);
                        typeBuilder.logicalType(LogicalType.uuidType());
                        typeBuilder.length(16);
                        break;
                    default:
                        // Any other JDBC code becomes a plain byte array with no converted or
                        // logical type.
                        typeBuilder = schemaBuilder.field(PhysicalType.BYTE_ARRAY);
                        break;
                }

                if (column.isNullable()) {
                    typeBuilder.repetition((new Repetition.Optional()));
                } else {
                    typeBuilder.repetition(new Repetition.Required());
                }
                typeBuilder.named(columnName);
            }

            return schemaBuilder.build("m");
        } catch (Exception e) {
            // Every failure, including builder errors and the whitespace error, leaves through
            // ExceptionWrapper.wrap.
            throw ExceptionWrapper.wrap((Throwable) e);
        }
    }
    
    // Number of bytes needed to hold an unscaled decimal with the given number of digits.
    private static int decimalByteLength(int precision) {
        // Takes the bits for a signed value up to 10^precision, divides by 8 and rounds up.
        // Precision 9 gives log2(2*(10^9+1)), about 30.9 bits or 3.86 bytes, so 4; precision 18
        // gives about 60.8 bits, so 8.
        return (int)Math.ceil(Math.log(2.0D * (Math.pow(10.0D, precision) + 1.0D)) / (Math.log(2.0D) * 8.0D));
    }
    
    public static int toJdbcType(LogicalType logicalType, ConvertedType convertedType, PhysicalType physicalType) {
        // The checks run in a fixed order, so the first match wins, and a null logical type counts
        // as STRING, which leads to the converted and physical type checks. For example, a null
        // logical type with INT_16 over INT32 gives SMALLINT, because INT_16 is tested before
        // INT32.
        LogicalTypeKind type = logicalType == null ? LogicalTypeKind.STRING : logicalType.kind();
        if (type == LogicalTypeKind.UUID)
            return 66647; 
        if (type == LogicalTypeKind.DECIMAL || convertedType == ConvertedType.DECIMAL)
            return Types.DECIMAL; 
        if (type == LogicalTypeKind.FLOAT16)
            return Types.FLOAT; 
        if (type == LogicalTypeKind.DATE || convertedType == ConvertedType.DATE)
            return Types.DATE; 
        if (type == LogicalTypeKind.TIME || convertedType == ConvertedType.TIME_MICROS || convertedType == ConvertedType.TIME_MILLIS)
            return Types.TIME; 
        // INT96 physical values count as timestamps whatever their annotations.
        if (type == LogicalTypeKind.TIMESTAMP || convertedType == ConvertedType.TIMESTAMP_MICROS || convertedType == ConvertedType.TIMESTAMP_MILLIS || physicalType == PhysicalType.INT96)
            return Types.TIMESTAMP; 
        if (type == LogicalTypeKind.INTEGER) {
            // An integer logical type of any other bit width falls through to VARCHAR.
            int bitWidth = ((IntLogicalType)logicalType).bitWidth();
            if (bitWidth == 8)
                return Types.TINYINT; 
            if (bitWidth == 16)
                return Types.SMALLINT; 
            if (bitWidth == 32)
                return Types.INTEGER; 
            if (bitWidth == 64)
                return Types.BIGINT; 
        } else {
            if (convertedType == ConvertedType.INT_8)
                return Types.TINYINT; 
            if (convertedType == ConvertedType.INT_16)
                return Types.SMALLINT; 
            if (convertedType == ConvertedType.INT_32 || physicalType == PhysicalType.INT32)
                return Types.INTEGER; 
            if (convertedType == ConvertedType.INT_64 || physicalType == PhysicalType.INT64)
                return Types.BIGINT; 
            if (physicalType == PhysicalType.FLOAT)
                return Types.FLOAT; 
            if (physicalType == PhysicalType.DOUBLE)
                return Types.DOUBLE; 
            if (physicalType == PhysicalType.BOOLEAN)
                return Types.BOOLEAN; 
            // Byte arrays give VARCHAR only when marked UTF8, and VARBINARY otherwise.
            if (physicalType == PhysicalType.BYTE_ARRAY || physicalType == PhysicalType.FIXED_LEN_BYTE_ARRAY) {
                if (convertedType == ConvertedType.UTF8)
                    return Types.VARCHAR; 
                return Types.VARBINARY;
            } 
        } 
        return Types.VARCHAR; 
    }
    
    public static boolean isListField(SchemaElement field) {
        return isList(field.convertedType);
    }
    
    public static boolean isList(ConvertedType originalType) {
        return (originalType == ConvertedType.LIST);
    }
    
    public static boolean isMapField(SchemaElement field) {
        return (field.convertedType == ConvertedType.MAP);
    }
    
    public static LogicalType toLogicalType(ConvertedType convertedType, DecimalInfo decimalMetadata) throws ActionException {
        // Maps each legacy converted type to its logical type, and NONE or any unlisted value
        // gives null. A decimal without metadata gets scale 0 and precision 0, and the UINT types
        // become unsigned integers of the same width.
        if (convertedType == ConvertedType.NONE)
            return null; 
        if (convertedType == ConvertedType.UTF8)
            return LogicalType.stringType(); 
        if (convertedType == ConvertedType.MAP)
            return LogicalType.mapType(); 
        if (convertedType == ConvertedType.DECIMAL)
            return LogicalType.decimalType((decimalMetadata == null) ? 0 : decimalMetadata.getScale(), (decimalMetadata == null) ? 0 : decimalMetadata.getPrecision()); 
        if (convertedType == ConvertedType.LIST)
            return LogicalType.listType(); 
        if (convertedType == ConvertedType.DATE)
            return LogicalType.dateType(); 
        if (convertedType == ConvertedType.INTERVAL)
            return LogicalType.intervalType(); 
        if (convertedType == ConvertedType.TIMESTAMP_MILLIS)
            return LogicalType.timestampType(true, LogicalType.TimeUnit.MILLIS); 
        if (convertedType == ConvertedType.TIMESTAMP_MICROS)
            return LogicalType.timestampType(true, LogicalType.TimeUnit.MICROS); 
        if (convertedType == ConvertedType.TIME_MILLIS)
            return LogicalType.timeType(true, LogicalType.TimeUnit.MILLIS); 
        if (convertedType == ConvertedType.TIME_MICROS)
            return LogicalType.timeType(true, LogicalType.TimeUnit.MICROS); 
        if (convertedType == ConvertedType.UINT_8)
            return LogicalType.intType(8, false); 
        if (convertedType == ConvertedType.UINT_16)
            return LogicalType.intType(16, false); 
        if (convertedType == ConvertedType.UINT_32)
            return LogicalType.intType(32, false); 
        if (convertedType == ConvertedType.UINT_64)
            return LogicalType.intType(64, false); 
        if (convertedType == ConvertedType.INT_8)
            return LogicalType.signedIntType(8); 
        if (convertedType == ConvertedType.INT_16)
            return LogicalType.signedIntType(16); 
        if (convertedType == ConvertedType.INT_32)
            return LogicalType.signedIntType(32); 
        if (convertedType == ConvertedType.INT_64)
            return LogicalType.signedIntType(64); 
        if (convertedType == ConvertedType.ENUM)
            return LogicalType.enumType(); 
        if (convertedType == ConvertedType.JSON)
            return LogicalType.jsonType(); 
        if (convertedType == ConvertedType.BSON)
            return LogicalType.bsonType(); 
        if (convertedType == ConvertedType.MAP_KEY_VALUE)
            return LogicalType.mapKeyValueType(); 
        return null;
    }
    
    public static boolean isUnsigned(ConvertedType convertedType, LogicalType logicalTypeAnnotation) {
        // The converted type is checked first, so a UINT type wins even when the logical type says
        // signed. Otherwise only an integer logical type can report unsigned, and two nulls give
        // false.
        if (convertedType != null) {
            switch (convertedType) {
                case UINT_8:
                case UINT_16:
                case UINT_32:
                case UINT_64:
                    return true;
                default:
                    break;
            }
        }
        if (logicalTypeAnnotation != null && logicalTypeAnnotation instanceof IntLogicalType) {
            IntLogicalType intLogicalType = (IntLogicalType) logicalTypeAnnotation;
            return !intLogicalType.isSigned();
        }
        return false;
    }
    
    // Decodes a little-endian IEEE 754 half-precision value.
    public static float halfToFloat(byte[] bytes) {
        // bytes[0] supplies the low eight bits and bytes[1] the high eight, so the array needs at
        // least two entries. For example, {0x00, 0x3C} gives bits 0x3C00: exponent 15 and fraction
        // 0, which rebias to exponent 127 and return 1.0f.
        int bits = (bytes[1] & 255) << 8 | bytes[0] & 255;
        int halfSign = bits & '耀';
        int halfExponent = bits >>> 10 & 31;
        int halfFraction = bits & 1023;
        int sign = halfSign << 16;
        int exp = 0;
        int fraction = 0;
        // Exponent zero with a zero fraction falls through to a signed zero. A nonzero fraction is
        // a subnormal, rebuilt by adding the fraction to a base float's bits and subtracting that
        // base float; the sign is then applied by negation.
        if (halfExponent == 0) {
            exp = 0;
            if (halfFraction != 0) {
                int f = 1056964608;
                float fratio = bitsToFloat(f);
                int x = f + halfFraction;
                float fx = bitsToFloat(x);
                float normalizedFloat = fx - fratio;
                return halfSign == 0 ? normalizedFloat : -normalizedFloat;
            }
        } else {
            fraction = halfFraction << 13;
            // Exponent 31 maps to the float's top exponent of 255, giving infinity for a zero
            // fraction and NaN otherwise.
            if (halfExponent == 31) {
                exp = 255;
                if (fraction != 0) {
                    fraction |= 4194304;
                }
            } else {
                // Moves from the half bias of 15 to the float bias of 127, so 15 becomes 127 and 1
                // becomes 113.
                exp = halfExponent - 15 + 127;
            }
        }

        // The fraction is already shifted left by 13 to fill the float's 23-bit field; the
        // exponent and sign are merged in here.
        fraction |= exp << 23;
        fraction |= sign;
        return bitsToFloat(fraction);
    }
    
    private static float bitsToFloat(int input) {
        return Float.intBitsToFloat(input);
    }
}
