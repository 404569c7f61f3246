/*
 * Builds one tappable row for each entry of the fixed AREAS table, marks the row whose number
 * matches the incoming extra, and returns the tapped area's number and title as the result.
 * getNearestArea is also called statically, without the activity, to map a coordinate to the
 * closest area. It reads CENTERS by the same index as AREAS, so the two tables must stay aligned.
 */
package kr.co.velnozo.app.screen.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.data.AreaData;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomTextView;

/**
 * 지역 선택 (카테고리 목록, 검색). 받은 intent_area_no 의 지역이 선택된 채로 보이고,
 * 지역을 누르면 intent_area_no / intent_area_title 을 결과(RESULT_OK)로 돌려주고 닫힌다.
 */
public class LocationSelectActivity extends BaseActivity {

    /** 지역 번호("0" = 전국), 이름, 날씨 조회용 행정구역 코드 (전국은 기본 코드) */
    public static final List<AreaData> AREAS = Arrays.asList(
            new AreaData(0, "전국", ""),
            new AreaData(1, "서울", "1100000000"),
            new AreaData(2, "부산", "2600000000"),
            new AreaData(3, "대구", "2700000000"),
            new AreaData(4, "인천", "2800000000"),
            new AreaData(5, "광주", "2900000000"),
            new AreaData(6, "대전", "3000000000"),
            new AreaData(7, "울산", "3100000000"),
            new AreaData(8, "세종", "3600000000"),
            new AreaData(9, "경기", "4100000000"),
            new AreaData(10, "강원", "4200000000"),
            new AreaData(11, "충북", "4300000000"),
            new AreaData(12, "충남", "4400000000"),
            new AreaData(13, "전북", "4500000000"),
            new AreaData(14, "전남", "4600000000"),
            new AreaData(15, "경북", "4700000000"),
            new AreaData(16, "경남", "4800000000"),
            new AreaData(17, "제주", "5000000000"));

    /** AREAS 와 같은 순서의 각 지역 중심 좌표 (위도, 경도). 전국은 쓰지 않는다. */
    private static final double[][] CENTERS = {
            {0, 0},
            {37.5665, 126.9780}, {35.1796, 129.0756}, {35.8714, 128.6014}, {37.4563, 126.7052},
            {35.1595, 126.8526}, {36.3504, 127.3845}, {35.5384, 129.3114}, {36.4800, 127.2890},
            {37.2750, 127.0095}, {37.8813, 127.7298}, {36.6357, 127.4917}, {36.6588, 126.6728},
            {35.8242, 127.1480}, {34.8161, 126.4630}, {36.5760, 128.5056}, {35.2383, 128.6925},
            {33.4996, 126.5312}};

    /**
     * 좌표에서 가장 가까운 지역 (전국 제외).
     */
    public static AreaData getNearestArea(double latitude, double longitude) {
        // Starts at index 1 and the loop starts there too, so the nationwide entry with its 0,0
        // center is never chosen. If the inputs are NaN every comparison fails and index 1 is
        // returned.
        int nearest = 1;
        double best = Double.MAX_VALUE;
        for (int i = 1; i < CENTERS.length; i++) {
            double dLat = CENTERS[i][0] - latitude;
            // Longitude differences are scaled by cos(latitude) because a degree of longitude
            // narrows away from the equator. At latitude 37, cos is about 0.80, so 1 degree of
            // longitude weighs like 0.8 degree of latitude.
            double dLng = (CENTERS[i][1] - longitude) * Math.cos(Math.toRadians(latitude));
            // Squared distance is enough, since dropping the square root keeps the order. For
            // (37.5, 127.0), Seoul scores about 0.0047 and Gyeonggi about 0.051, so Seoul wins.
            double distance = dLat * dLat + dLng * dLng;
            // The strict < keeps the lower index on a tie.
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        // Returns the element shared in AREAS, not a copy.
        return AREAS.get(nearest);
    }

    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.SLIDE_UP;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.INCLUDE_BACK;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_location_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.select_location));

        // Null when the caller gives no extra; then no row is selected, because equals(null) is
        // false.
        String selectedAreaNo = getIntent().getStringExtra("intent_area_no");
        LinearLayout container = (LinearLayout) findViewById(R.id.area_container_layout);
        LayoutInflater inflater = LayoutInflater.from(this);

        for (final AreaData area : AREAS) {
            CustomTextView row = (CustomTextView) inflater.inflate(R.layout.row_location, container, false);
            row.setText(area.getTitle());
            // The number is compared as a string, so the extra "0" selects the nationwide row.
            row.setSelected(String.valueOf(area.getArea_no()).equals(selectedAreaNo));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // Sent back as a string, the same form in which the number was read.
                    data.putExtra("intent_area_no", String.valueOf(area.getArea_no()));
                    data.putExtra("intent_area_title", area.getTitle());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            container.addView(row);
        }
    }
}
