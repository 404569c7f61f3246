/*
 * Receives a result of type T, an error code and message, or a connection failure.
 */
package kr.co.velnozo.app.data.source;

public interface BaseDataCallback<T> {
    void onPreExecute();
    void onPostExecute();
    void onSuccess(T t);
    void onFailure(String errCode, String errMessage);
    void onNetworkConnectionError();
}
