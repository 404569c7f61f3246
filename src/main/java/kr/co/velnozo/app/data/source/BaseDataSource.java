/*
 * Declares a single clearData operation for data sources to implement.
 */
package kr.co.velnozo.app.data.source;

public interface BaseDataSource {

    void clearData();

}
