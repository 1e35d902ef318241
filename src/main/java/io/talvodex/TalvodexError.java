/*
 * Public checked exception type whose constructors forward any message and cause to Exception, so
 * callers must declare or catch it.
 */
package io.talvodex;

public class TalvodexError extends Exception {
    public TalvodexError() {
    }

    public TalvodexError(String detailMessage) {
        super(detailMessage);
    }

    public TalvodexError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TalvodexError(Throwable throwable) {
        super(throwable);
    }

}
