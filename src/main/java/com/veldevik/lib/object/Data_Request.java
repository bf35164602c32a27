/*
 * Holds one named request part that carries either a text value or an Apache HttpMime file body;
 * each constructor leaves the other field null.
 */
package com.veldevik.lib.object;

import org.apache.http.entity.mime.content.ByteArrayBody;

public class Data_Request {
    public String name;
    public String value;
    public ByteArrayBody file = null;
    public Data_Request(String name, String value)
    {
        this.name  = name;
        this.value = value;
    }
    public Data_Request(String name, ByteArrayBody file)
    {
        this.name = name;
        this.value = null;
        this.file = file;
    }
}
