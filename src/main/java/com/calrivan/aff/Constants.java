/*
 * Shared integer codes for a dialog request and its OK and cancel results.
 */
package com.calrivan.aff;

public class Constants {
    public final static int DIALOG_REQUEST_CODE = 10086;
    public final static int DIALOG_OK_CODE = 1;
    public final static int DIALOG_CANCEL_CODE = 0;
}
