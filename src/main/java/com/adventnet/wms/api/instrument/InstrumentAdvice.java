package com.adventnet.wms.api.instrument;

import net.bytebuddy.asm.Advice;

/**
 * The advice that InstrumenterMain weaves into every method of the tracked API classes: the outermost tracked call on
 * a thread is counted as API usage (UsageTracker.log), and each exit, normal or thrown, undoes its enter.
 */
public class InstrumentAdvice {

    @Advice.OnMethodEnter
    public static void enter(@Advice.Origin("#t") String className, @Advice.Origin("#m") String methodName, @Advice.Origin("#s") String signature) {
        if (UsageTracker.enter()) {
            UsageTracker.log(className, methodName, signature);
        }
    }

    @Advice.OnMethodExit(onThrowable = Throwable.class)
    public static void exit() {
        UsageTracker.exit();
    }
}
