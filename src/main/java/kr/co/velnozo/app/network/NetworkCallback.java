package kr.co.velnozo.app.network;

public interface NetworkCallback<T> {

    /**
     * requset success with expected result
     *
     * @param response result
     */
    void onSuccess(T response);

    /**
     * request error
     *
     * @param result    result error code
     * @param resultMsg result error message - ready to use message
     */
    void onError(int result, String resultMsg);

    /**
     * Request pre-execution callback
     */
    void onPreExecute();

    /**
     * Request post-execution callback
     */
    void onPostExecute();

}
