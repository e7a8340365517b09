/*
 * Holds a billing response code and a readable message. A code of 0 counts as success and every
 * other code as failure.
 */
package com.common.billing;

public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message is replaced by the code's description; otherwise the description
        // is appended in parentheses.
        if (message == null || message.trim().length() == 0) {
        	message = IabHelper.getResponseDesc(response);
            mMessage = message;
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    
    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage(); }
}
