// Replacement for the sibling recruitment base app's filter helpers.
package kd.tsc.tsrbd.common.utils;

import kd.bos.orm.query.QFilter;

public class TSCQFilterUtils {
    public static QFilter cFalse() { return new QFilter("1", "!=", 1); }
}
