/*
 * Settings holder bound to the key "yunTongXunConfig" with @Group at its default; it carries only
 * appId.
 */
package com.cyvolio.predefine.config.sms;

import com.cyvolio.channel.config.annotation.Group;
import com.cyvolio.channel.config.annotation.Key;

/**
 * 云通讯对应的设置
 */
@Group
@Key(key = "yunTongXunConfig")
public class YunTongXunConfig
{

    private String appId;

}
