/*
 * Holds one shared instance whose single method rewrites a detail response's detail_info_list in
 * place. Each entry of type tel or link, and the entry right after it, is folded into the last
 * kept entry. The caller gets the same DetailRootData back, now holding the shorter list.
 */
package kr.co.velnozo.app.data;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import kr.co.velnozo.app.data.jackson.DetailInfo;
import kr.co.velnozo.app.data.jackson.DetailRootData;

public class DataParsingUtils
{
    private static DataParsingUtils ourInstance = new DataParsingUtils();

    public static DataParsingUtils getInstance() {
        if(ourInstance == null){
            ourInstance = new DataParsingUtils();
        }
        return ourInstance;
    }

    private DataParsingUtils() {
    }


    /****************************************************
     * <pre>

     o 함수 기능 : detail_info_list 의 tel / link 원소를 직전 원소에 합쳐서 리스트를 다시 만듭니다.
     * </pre>
     ****************************************************/
    public DetailRootData parseLongTailData(@NonNull DetailRootData _data)
    {
        // Null input or a null list is returned unchanged; an empty list is replaced by a new
        // empty list.
        if ( _data == null || _data.getDetail_info_list() == null )
        {
            return _data;
        }

        List<DetailInfo> NEW_DATA_LIST = new ArrayList<>();
        for (int DATA_IDX = 0; DATA_IDX < _data.getDetail_info_list().size(); DATA_IDX++)
        {
            DetailInfo detailInfo = _data.getDetail_info_list().get(DATA_IDX);

            // detailInfo Type 이 tel 이나 link 이면 상위에 붙여 줌.
            if (detailInfo.getType().equalsIgnoreCase("tel")
                    || detailInfo.getType().equalsIgnoreCase("link"))
            {
                // A tel or link entry copies its text into the link and its type onto the last
                // kept entry; if nothing has been kept yet, the entry is dropped.
                if( 0 < NEW_DATA_LIST.size() )
                {
                    DetailInfo LOWER_ELEMENT = NEW_DATA_LIST.get(NEW_DATA_LIST.size() - 1);
                    LOWER_ELEMENT.setLink( detailInfo.getText() );
                    LOWER_ELEMENT.setType( detailInfo.getType() );
                }
            }
            else
            {
                // 직전 원소가 tel 이나 link 이면 설명으로 상위에 붙여 줌.
                if ( 0 < DATA_IDX
                        && ( _data.getDetail_info_list().get(DATA_IDX-1).getType().equalsIgnoreCase("tel")
                        || _data.getDetail_info_list().get(DATA_IDX-1).getType().equalsIgnoreCase("link") ) )
                {
                    if( 0 < NEW_DATA_LIST.size() )
                    {
                        DetailInfo LOWER_ELEMENT = NEW_DATA_LIST.get(NEW_DATA_LIST.size() - 1);
                        LOWER_ELEMENT.setDesc( detailInfo.getText() );
                    }
                }
                else
                {
                    NEW_DATA_LIST.add(detailInfo);
                }
            }
        }


        // Kept entries are the same objects as in the input list and have been modified, so the
        // old list's elements change too.
        _data.setDetail_info_list(NEW_DATA_LIST);

        return _data;
    }
}
