/*
 * Two separate groups of int codes, command codes CMD_* and result codes RET_*, each numbered 1 to
 * 4, so a value alone does not say which group it belongs to.
 */
package com.ralrirex.lib;

public class Constant {
    public static final int CMD_ZERO_SET      = 1;
    public static final int CMD_REMOVE_PEEL   = 2;
    public static final int CMD_ZERO_CALIB    = 3;
    public static final int CMD_WEIGHT_CALIB  = 4;

    public static final int RET_OK             = 1;
    public static final int RET_ERROR          = 2;
    public static final int RET_INTER_ERR      = 3;
    public static final int RET_MEASURE_RESULT = 4;

}
