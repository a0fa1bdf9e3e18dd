/*
 * Wraps a Properties table loaded by init and reads values from it as trimmed strings, booleans,
 * ints or longs, each falling back to the caller's default when the key is absent or the value
 * does not parse. Before init has run, props is null and every getter returns its default, because
 * the exception from the lookup is caught.
 */
package com.briravia.rcms.common.config;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnhanceProperties {
	static Logger logger = LoggerFactory.getLogger("RCMS");
    protected Properties props;
    protected String osName;
    
    public EnhanceProperties(){

    }

    public String getStringVal(String key, String defaultVal){
        String result = null;
        try{
            result = props.getProperty(key);
        }catch(Exception e){
            
        }
        if(result == null){
            result = defaultVal;
        }else{
            result = result.trim();

        }
        return result;
    }

    public boolean getBooleanVal(String key, boolean defaultVal){
        Boolean result = null;
        try{
            // Any text other than true (in any case) gives false, not the default; only a missing
            // key falls back to defaultVal.
            result = Boolean.valueOf(props.getProperty(key).trim());
        }catch(Exception e){
            
        }

        if(result == null){
            result = defaultVal;
        }

        return result;
    }

    public int getIntVal(String key, int defaultVal){
        Integer result = null;
        try{
            // Reads through getStringVal, so surrounding spaces are trimmed: " 42 " gives 42,
            // while "4.5" or an empty value gives defaultVal.
            result = Integer.parseInt(getStringVal(key, null));
        }catch(Exception e){
            
        }

        if(result != null){
            return result;
        }
        else{
            return defaultVal;
        }

    }

    public long getLongVal(String key, long defaultVal){
        Long result = null;
        try{
            result = Long.parseLong(getStringVal(key, null));
        }catch(Exception e){
            
        }

        if(result != null){
            return result;
        }
        else{
            return defaultVal;
        }

    }

    public void init(String filePath) {
        if (filePath == null) {
            filePath = System.getenv("RCMS_HOME");
            if (filePath == null){
                filePath = "C:\\RCMS";
            }
            filePath = filePath + File.separator + "conf" + File.separator + "rcms.properties";
        }
        try {
            // An existing table is kept, so loading another file adds and overwrites keys but
            // never removes earlier ones.
            if (props == null){
                props = new Properties();
            }
            System.out.println("Loading the configuration parameters from file " + filePath);

            try (FileInputStream in = new FileInputStream(filePath)) {
                props.load(in);
            }
            System.out.println("Loaded config file");
                        
        } catch (Exception e) {
            // A missing or unreadable file is only logged; values loaded earlier stay in place.
            logger.warn("load config from file: " + filePath + " failed. Error message: " + e.getMessage());
        }
    }
}
