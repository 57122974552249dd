/*
 * Checked exception that carries a BannerErrorCode together with either a plain message or a
 * wrapped cause.
 */
package com.adventnet.wms.api.banner.exception;

import com.adventnet.wms.api.banner.utils.BannerErrorCode;

public class BannerApiException extends Exception {
    private BannerErrorCode errorCode;

    public BannerApiException(BannerErrorCode errorCode) {
        // Uses the error code's own message as the exception message.
        this(errorCode, errorCode.getMessage());
    }

    public BannerApiException(Throwable e) {
        // Any cause without a code is filed under the generic EXCEPTION code, and the message then
        // comes from the cause.
        this(BannerErrorCode.EXCEPTION, e);
    }

    public BannerApiException(BannerErrorCode errorCode, Throwable e) {
        super(e);
        this.errorCode = errorCode;
    }

    public BannerApiException(BannerErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public BannerErrorCode getErrorCode() {
        return errorCode;
    }
}
