// Stands in for the host platform's class.
package kd.bos.orm.query;

public class QCP {

    public static final String equals = "=";

    public static final String large_equals = ">=";

    public static final String less_equals = "<=";
}
