/*
 * Unchecked exception that carries a server result code and its message, plus a check for the
 * success code; the request layer throws it when a response's code is not the success value.
 */
package com.lornelio.player;

public class ApiException extends RuntimeException { //异常处理，具体有服务器的提示

    public static final int CODE_XXXXXX = 100;
    public static final int CODE_YYYYYY = 101;

    public static final String CODE_SUC = "000000";
    public static final String CODE_SUC_200 = "200";

    public String mCode;
    public String mMessage;

    public ApiException(String code, String detailMessage) {
        super(detailMessage);
        this.mCode = code;
        this.mMessage = detailMessage;
    }

    /**
     * Calls equals on the literal, which is the same value as CODE_SUC, so a null code returns
     * false instead of throwing.
     */
    public static  boolean isSUC(String code){
        return "000000".equals(code);//根据自己的情况来定
    }

    private static String getApiExceptionMessage(int code) {
        String message = "";
        switch (code) {
            case CODE_XXXXXX:
                message = "哈哈哈哈哈哈哈哈哈哈";
                break;
            case CODE_YYYYYY:
                message = "呵呵呵呵呵呵呵呵呵呵";
                break;
            default:
                message = "嘿嘿嘿嘿嘿嘿嘿嘿嘿嘿";
                break;
        }
        return message;
    }

}
