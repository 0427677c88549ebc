/*
 * SQL column type fragments, each with a leading space so it can follow a column name directly,
 * plus string forms of boolean values.
 */
package cn.mivaro.translator.database;

public class Constants {

    public static final class Data {
        public static final String TEXT_TYPE = " text";

        public static final String INT_TYPE = " Integer";

        public static final String FLOAT_TYPE = " float";

        public static final String BOOLEAN_TYPE = " BOOLEAN";

    }

    // 布尔值常量
    public static final class BOOLEAN {
        public static final String FALSE = "false";

        public static final String TRUE = "true";
    }
}
