package com.xb.xboardnext.vo;

/** The support chat's messages as the panel sends them. */
public class MsgVo {
}
