package com.zenmelix.box.ui.h5;

/**
 * H5游戏页面
 */
public class H5Game1Activity extends H5GameBaseActivity {

}
