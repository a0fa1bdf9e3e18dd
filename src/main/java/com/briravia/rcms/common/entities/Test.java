/*
 * Shows that a TreeMap returns its keys sorted no matter the insertion order, printing "[1, 2,
 * 3]".
 */
package com.briravia.rcms.common.entities;

import java.util.TreeMap;

public class Test {
    
    public static void main (String[] args){
        TreeMap<String,String> tempMap=new TreeMap<String,String>();
        tempMap.put("2", "1");
        tempMap.put("1", "1");
        tempMap.put("3", "1");
        System.out.println(tempMap.keySet().toString());
    }
}
