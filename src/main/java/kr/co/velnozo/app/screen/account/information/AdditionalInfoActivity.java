/*
 * Screen for additional account information that hands its layout, slide-in transition and
 * back-button toolbar to BaseActivity through overridden hooks, then blanks the title when
 * created.
 */
package kr.co.velnozo.app.screen.account.information;

import android.os.Bundle;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;

public class AdditionalInfoActivity extends BaseActivity {

  @Override
  protected ActivityTransitionType getTransitionType() {
    return ActivityTransitionType.SLIDE_IN;
  }

  @Override
  protected ToolBarType getToolbarType() {
    return ToolBarType.INCLUDE_BACK;
  }

  @Override
  protected int getContentViewResource() {
    return R.layout.activity_additional_info;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Called after super.onCreate so the empty title replaces any title set earlier in creation.
    setTitle("");

    initialize();
  }

  private void initialize() {

  }
}
