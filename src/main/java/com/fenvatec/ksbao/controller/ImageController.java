package com.fenvatec.ksbao.controller;

/**
 * 头像控制器（ImageService）：登录界面取得它，目前没有调用它的成员
 */
public class ImageController {
}
