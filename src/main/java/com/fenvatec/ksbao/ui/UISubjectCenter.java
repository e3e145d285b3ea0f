package com.fenvatec.ksbao.ui;

import com.fenvatec.ksbao.ui.sliding.SlidingActivity;

/**
 * 科目中心
 */
public class UISubjectCenter extends SlidingActivity{

}
