package kr.co.velnozo.app.data;

/**
 * Discover 화면의 카테고리 한 칸: 카테고리 코드, 제목, 아이콘 리소스.
 */
public class PesoData {

    private String code;
    private String title;
    private int imgResId;

    public PesoData(String code, String title, int imgResId) {
        this.code = code;
        this.title = title;
        this.imgResId = imgResId;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public int getImgResId() {
        return imgResId;
    }
}
