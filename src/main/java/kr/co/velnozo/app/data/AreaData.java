/*
 * Mutable holder for an area record made of a number, a title and a main sector id. All three are
 * set through the constructor and can be replaced by setters, with no checks.
 */
package kr.co.velnozo.app.data;

public class AreaData
{
    private int area_no;
    private String title;
    private String main_sector_id;

    /**
     * Stores the arguments as given; null strings are kept as null.
     */
    public AreaData(int area_no, String title, String main_sector_id) {
        this.area_no = area_no;
        this.title = title;
        this.main_sector_id = main_sector_id;
    }

    public int getArea_no() {
        return area_no;
    }

    public void setArea_no(int area_no) {
        this.area_no = area_no;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMain_sector_id() {
        return main_sector_id;
    }

    public void setMain_sector_id(String main_sector_id) {
        this.main_sector_id = main_sector_id;
    }
}
