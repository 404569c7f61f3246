/*
 * Read-only category entry with a code and a title, mapped from JSON with unknown keys ignored.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryData
{
    private String code;    // 카테고리 code


    private String title;   // 카테고리 명

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
