/*
 * Common status fields shared by response types: an API version, a numeric return code and a
 * message. The type is read-only and mapped from JSON, with unknown keys ignored.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseData
{
    private String api_ver;
    private int sp_rtn;
    private String rtn_message;

    public String getApi_ver() {
        return api_ver;
    }

    public int getSp_rtn() {
        return sp_rtn;
    }

    public String getRtn_message() {
        return rtn_message;
    }

    /**
     * Quotes the two strings and prints sp_rtn as a bare number.
     */
    @Override
    public String toString() {
        return "BaseData{" +
                "api_ver='" + api_ver + '\'' +
                ", sp_rtn=" + sp_rtn +
                ", rtn_message='" + rtn_message + '\'' +
                '}';
    }
}
