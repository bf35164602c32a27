package com.veldevik.games.sdk;

/**
 * 하이브로 결과 상태 데이터 클래스
 */
public class VeldevikResult {
    /**
     * html에서 호출하는 결과 상태 코드
     */
    public enum RESULTCODE {
        /**
         * 성공
         */
        SUCCESS,

        /**
         * 취소
         */
        CANCEL,

        /**
         * 오류
         */
        ERROR
    }

    /**
     * A null code makes isSuccess, isError and isCancel all false, so onAuthCodeCompleted delivers
     * no callback.
     */
    private RESULTCODE resultCode;
    /**
     * For SUCCESS this holds the JSON parsed by onAuthCodeCompleted; for ERROR it is passed to
     * onFailure unchanged.
     */
    private String resultMessage;

    /**
     * Instantiates a new Veldevik result.
     *
     * @param resultCode    의 값
     * @param resultMessage 의 값
     */
    public VeldevikResult(RESULTCODE resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    /**
     * Is cancel boolean.
     *
     * @return the boolean
     */
    public boolean isCancel() {
        return this.resultCode == RESULTCODE.CANCEL;
    }

    /**
     * Is error boolean.
     *
     * @return the boolean
     */
    public boolean isError() {
        return this.resultCode == RESULTCODE.ERROR;
    }

    /**
     * Is success boolean.
     *
     * @return the boolean
     */
    public boolean isSuccess() {
        return this.resultCode == RESULTCODE.SUCCESS;
    }

    /**
     * Gets result message.
     *
     * @return the string
     */
    public String getResultMessage() {
        return this.resultMessage;
    }
}
