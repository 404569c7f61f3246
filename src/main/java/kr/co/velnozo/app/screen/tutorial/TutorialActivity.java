/*
 * Full-screen tutorial overlay whose content depends on a type string that TutorialPresenter reads
 * from the launching intent. "tutorial" and "search_tutorial_1" each show one of two images, while
 * "search_tutorial_2" hides the image and shows a separate layout. Tapping anywhere on the
 * container lets the presenter record the type as seen, then closes the screen.
 */
package kr.co.velnozo.app.screen.tutorial;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;

public class TutorialActivity extends BaseActivity implements TutorialContract.View, View.OnClickListener {

    private TutorialContract.Presenter mPresenter;

    private ImageView mImageViewTutorial;
    private RelativeLayout mLayoutTutorial3;

    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.NONE;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.NONE;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_tutorial;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();
    }

    private void initialize() {
        mImageViewTutorial = (ImageView) findViewById(R.id.imageView);
        mLayoutTutorial3 = (RelativeLayout) findViewById(R.id.tutorial3_layout);

        // The whole container takes the tap, so any touch dismisses the tutorial.
        findViewById(R.id.container_layout).setOnClickListener(this);

        mPresenter = new TutorialPresenter(this);

        // The views must be bound first, because getType calls straight back into showTutorial.
        mPresenter.getType(getIntent());

    }

    @Override
    public void showTutorial(@NonNull String type) {
        // Matching ignores case. A type that matches none of the three names leaves the views as
        // the layout inflated them.
        if( type.equalsIgnoreCase("tutorial") ) {
            mLayoutTutorial3.setVisibility(View.GONE);
            mImageViewTutorial.setVisibility(View.VISIBLE);
            mImageViewTutorial.setImageResource(R.drawable.img_tutorial_intro_1);
        } else if( type.equalsIgnoreCase("search_tutorial_1") ) {
            mLayoutTutorial3.setVisibility(View.GONE);
            mImageViewTutorial.setVisibility(View.VISIBLE);
            mImageViewTutorial.setImageResource(R.drawable.img_tutorial_intro_2);
        } else if( type.equalsIgnoreCase("search_tutorial_2") ) {
            mLayoutTutorial3.setVisibility(View.VISIBLE);
            mImageViewTutorial.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container_layout:
                // The type is recorded before finish, so it is stored even as the screen closes.
                mPresenter.confirm();
                finish();
                break;
        }
    }
}
