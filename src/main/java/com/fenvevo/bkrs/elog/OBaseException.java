package com.fenvevo.bkrs.elog;

/**
 * The tool's own checked exception. It carries the numeric message code (see MessageTranslator),
 * e.g. 7008 for a help request or 8000 for a version request.
 */
public class OBaseException extends Exception {

    private static final long serialVersionUID = 1L;

    private int errcode;

    public OBaseException(int code, String message) {
        super(message);
        this.errcode = code;
    }

    public OBaseException(int code, String message, Throwable cause) {
        super(message, cause);
        this.errcode = code;
    }

    public int getErrcode() {
        return errcode;
    }
}
