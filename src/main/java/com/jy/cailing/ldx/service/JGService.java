/*
 * Subclasses the JPush JCommonService without adding any behavior.
 */
package com.jy.cailing.ldx.service;

import cn.jpush.android.service.JCommonService;

public final class JGService extends JCommonService {
}
