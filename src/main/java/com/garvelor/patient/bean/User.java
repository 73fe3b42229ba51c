/*
 * Private code, message and Gson result fields, with no accessors or constructor.
 */
package com.garvelor.patient.bean;

import com.google.gson.JsonObject;

public class User{
    private int code;
    private String message;
    private JsonObject result;
}
