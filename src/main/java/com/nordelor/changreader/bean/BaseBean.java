/*
 * Root of the response beans: Serializable, with one public ok flag that every subclass inherits.
 */
package com.nordelor.changreader.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    
    public boolean ok;
}
