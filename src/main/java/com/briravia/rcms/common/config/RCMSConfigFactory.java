/*
 * Creates one RCMSConfigFile when the class initializes, loads it from the default file, and hands
 * that same instance to every caller of build.
 */
package com.briravia.rcms.common.config;

public class RCMSConfigFactory {
    public static IRCMSConfigService configService = null;
    static{
        if (configService == null) {
            configService = new RCMSConfigFile();            
            ((RCMSConfigFile)configService).init(null);
        }
    }
    public RCMSConfigFactory(){
        
    }
    public static IRCMSConfigService build(){
        return configService;
    }
        
    
}
