/*
 * Read-only hashtag entry with a tag number and a title, mapped from JSON with unknown keys
 * ignored.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/*
HashTag List 를 위한 class
*/

@JsonIgnoreProperties( ignoreUnknown = true )
public class ContentsTag
{
    private String tag_no;
    private String title;

    public String getTitle() {
        return title;
    }

    public String getTag_no() {
        return tag_no;
    }
}
