/*
 * Read-only detail entry with a type, type name, detail text and main-display flag, mapped from
 * JSON.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ContentsDpenDetail
{
    private String type;
    private String type_name;
    private String main_YN;    // 메인으로 표시할지 유무(Y/N)
    private String detail_info;

    public String getType() {
        return type;
    }

    public String getType_name() {
        return type_name;
    }

    /**
     * Null gives false; only "y" in either case gives true, so "Yes" or "1" give false.
     */
    public boolean isMain_YN()
    {
        return  ( null == main_YN ) ? false : main_YN.equalsIgnoreCase("y");
    }

    public String getDetail_info() {
        return detail_info;
    }

}
