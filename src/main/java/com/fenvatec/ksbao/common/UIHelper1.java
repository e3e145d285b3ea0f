package com.fenvatec.ksbao.common;

/**
 * 与UIHelper相同的界面辅助方法
 */
public class UIHelper1 extends UIHelper {
}
