package com.sybenia.cantatu.utils.purchase.Utils;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error). To get the error that caused this
 * exception, use {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * Every constructor ends in the (IabResult, Exception) one, so r must not be null, and the
     * message comes from r.
     */
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
