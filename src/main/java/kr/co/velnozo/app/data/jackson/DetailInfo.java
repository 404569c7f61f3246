package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/*
롱테일 상세 (detail_info_list) 의 한 원소.
type : image / title / body / link / tel / other, text : 내용.
link / desc 는 서버 값이 아니라 DataParsingUtils.parseLongTailData 가 tel / link 원소를 합치며 채운다.
*/

@JsonIgnoreProperties( ignoreUnknown = true )
public class DetailInfo
{
    private String type;
    private String text;
    private String link;
    private String desc;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
