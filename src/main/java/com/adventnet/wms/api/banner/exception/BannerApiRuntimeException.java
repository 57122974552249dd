/*
 * Unchecked counterpart that takes only a BannerErrorCode and uses that code's message as its own.
 */
package com.adventnet.wms.api.banner.exception;

import com.adventnet.wms.api.banner.utils.BannerErrorCode;

public class BannerApiRuntimeException extends RuntimeException {
    private BannerErrorCode errorCode;

    public BannerApiRuntimeException(BannerErrorCode errorCode) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public BannerErrorCode getErrorCode() {
        return errorCode;
    }
}
