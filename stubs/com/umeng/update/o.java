package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's update info (obfuscated name o). There is no update
 * server, so it carries no new version; callers only test it for null.
 */
public class o {
}
