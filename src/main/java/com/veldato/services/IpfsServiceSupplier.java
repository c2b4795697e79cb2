/*
 * Runs one of three initializer calls on the stored owner each time invoke is called. Opcodes 0
 * and 1 call IPFSManager.lazyInitPrimary and lazyInitSecondary, and any other value calls
 * CrdtGroupManager.lazyInit. The owner must be an instance of the class the opcode targets, or
 * invoke throws ClassCastException.
 */
package com.veldato.services;

import kotlin.jvm.functions.Function0;

public final class IpfsServiceSupplier implements Function0 {
    public final int opcode;
    public final Object owner;

    public IpfsServiceSupplier(int opcode, Object owner) {
        this.opcode = opcode;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (opcode) {
            case 0:
                return IPFSManager.lazyInitPrimary((IPFSManager) owner);
            case 1:
                return IPFSManager.lazyInitSecondary((IPFSManager) owner);
            default:
                return CrdtGroupManager.lazyInit((CrdtGroupManager) owner);
        }
    }
}
