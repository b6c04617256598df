/*
 * The kinds of database order; each tells the worker how to run a DbOrder.
 */
package com.up.ads.analysis.db.order;

public enum DbOrderType {
    ALYDBOrderTypeInsertData,
    ALYDBOrderTypeQueryData,
    ALYDBOrderTypeExeVoidCall,
    ALYDBOrderTypeUpdateData,
    ALYDBOrderTypeResetSendState,
    ALYDBOrderTypeDeleteData
}
