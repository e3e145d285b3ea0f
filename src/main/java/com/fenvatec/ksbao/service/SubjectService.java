/*
 * Service with no members of its own; it only inherits get and post.
 */
package com.fenvatec.ksbao.service;

/**
 * 科目服务：其他服务只借用它的类名作日志TAG，本身不发请求
 */
public class SubjectService extends AbstractHttpService {

    private static final long serialVersionUID = 1L;
}
