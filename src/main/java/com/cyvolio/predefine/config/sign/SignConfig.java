/*
 * Keeps an integer amount per product id in an etcd-backed config service under
 * "/com/cyvolio/channel/sign", with keys made of "productAmt/" and the id.
 */
package com.cyvolio.predefine.config.sign;

import com.cyvolio.channel.config.Config;
import com.cyvolio.channel.config.ConfigService;
import com.cyvolio.channel.config.core.IntKV;

/**
 * 签约关联的商品配置信息
 * @className    SignConfig
 */
public class SignConfig {
	public final static String PRODUCT_AMOUNT_PATH = "productAmt/";
    private ConfigService configService;

    public SignConfig()
    {
        configService = Config.etcd("/com/cyvolio/channel/sign");
    }
    
    public Integer getProductAmount(final Long productId){
    	// The Long joins as decimal text, e.g. productId 42 reads "productAmt/42", and intKV
    	// returns the value as an Integer.
    	return configService.intKV(PRODUCT_AMOUNT_PATH + productId).val();
    }
    
    public IntKV setProductAmount(final Long productId, final Integer amount){
    	// intValue() unboxes the amount, so a null amount throws NullPointerException before
    	// anything is written.
    	return configService.put(PRODUCT_AMOUNT_PATH + productId, amount.intValue());
    }
}
